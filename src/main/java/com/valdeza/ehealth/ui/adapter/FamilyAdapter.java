/*
 * Shows cached family members with avatar, name, relation and identity details. loadFamilies takes
 * the list from FamilyPresenter's cache and refreshes. bindItem checks each ID card to decide
 * whether the masked card and age are shown and which prompt the go button carries. Taps on the go
 * button and on the switch icon both go to itemClickListener with the row position. onItemRemoved
 * lets callers animate a removal after they change the list.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.util.HealthUtil;
import com.valdeza.ehealth.util.IdCardValidator;

import java.util.List;

/**
 * 家庭
 *
 */
public class FamilyAdapter extends BaseRecyclerAdapter {

    List<FamilyInfo> families;

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        FamilyInfo familyInfo = getFamily(position);
        ImageView ivAva = (ImageView) holder.getView(R.id.iv_ava);
        // The default avatar drawable is used both while loading and on load error.
        ImageLoaderFactory.getInstance().displayImageResized(holder.getItemView().getContext(),
                ivAva, Uri.parse(familyInfo.getPhotoUrl()),
                true,
                R.drawable.ic_default_ava,
                R.drawable.ic_default_ava);
        holder.setText(R.id.tv_name, familyInfo.name);
        holder.setText(R.id.tv_relation, familyInfo.familyRelationName);

        String identityCard = familyInfo.idCard;
        boolean hasIdCard = false;
        // A new validator is made for each bind, and getBirthday below reads the result of this
        // validate call, so the age depends on this order.
        IdCardValidator idCardValidator = new IdCardValidator();
        String status = idCardValidator.validate(identityCard);
        // Only the exact result "YES" counts as a valid card; any other result hides the card and
        // age.
        if (status.equals("YES")) {
            hasIdCard = true;
        }
        holder.setText(R.id.tv_idcard, familyInfo.getShowCard());
        holder.setVisible(R.id.tv_idcard, hasIdCard);
        holder.setVisible(R.id.tv_age, hasIdCard);
        // The go button shows whenever idCardVerifyStatus is not 1; its text is the auth prompt
        // for a valid card and the ID-input prompt otherwise.
        holder.setVisible(R.id.tv_go, familyInfo.idCardVerifyStatus != 1);
        if (hasIdCard) {
            holder.setText(R.id.tv_age, HealthUtil.getAgeFromBirthday(idCardValidator.getBirthday()) + "岁");
            if (familyInfo.idCardVerifyStatus != 1) {
                holder.setTextRes(R.id.tv_go, R.string.go_auth);
            }
        } else {
            holder.setTextRes(R.id.tv_go, R.string.go_input_idcard);
        }
        // The label and switch appear only for members with a non-zero userId.
        holder.setVisible(R.id.tv_text, familyInfo.userId != 0);
        holder.setVisible(R.id.iv_switch, familyInfo.userId != 0);

        ImageView ivSwitch = (ImageView) holder.getView(R.id.iv_switch);
        // The switch is selected only when dataEditStatus is 1.
        ivSwitch.setSelected(familyInfo.dataEditStatus == 1);
        holder.setOnClickListener(R.id.tv_go, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons call the same listener, which tells them apart by the view passed.
                itemClickListener.onItemClick(null, view, position);
            }
        });
        holder.setOnClickListener(R.id.iv_switch, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(null, view, position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return families == null ? 0 : families.size();
    }

    public FamilyInfo getFamily(int position) {
        return families.get(position);
    }


    public void onItemRemoved(int position) {
        // Expects the entry to be gone from the list already, so getItemCount is the new size.
        // Later rows get a range change so their captured positions are bound again: removing row
        // 1 of 4 leaves 3, and positions 1 and 2 are rebound. Removing the last row needs no range
        // update.
        notifyItemRemoved(position);
        if (position != getItemCount())
            notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void loadFamilies() {
        families = FamilyPresenter.getFamilyCache();
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_family;
    }
}
