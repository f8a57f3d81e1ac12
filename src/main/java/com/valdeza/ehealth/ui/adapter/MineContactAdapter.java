/*
 * Lists phone contacts with an action button whose style depends on whether the contact maps to an
 * app account and whether it is already linked. A contact without userInfo gets the invite style,
 * one with userInfo and familyId 0 gets the blue add button, and one with a non-zero familyId gets
 * a grey added label. Both the button and the whole row call itemClickListener with a null parent,
 * the clicked view and the position, so the listener can tell the two apart by the view.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.PhoneContact;

import java.util.List;

public class MineContactAdapter extends BaseRecyclerAdapter {
    public List<PhoneContact> contacts;

    public void setContacts(List<PhoneContact> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {

        PhoneContact phoneContact = getItem(position);
        holder.setText(R.id.tv_phone_name, phoneContact.name);
        // The account line shows only when the contact has a matching user, and the text below is
        // set only then.
        holder.setVisible(R.id.tv_account_name, phoneContact.userInfo != null);
        if (phoneContact.userInfo != null) {
            holder.setText(R.id.tv_account_name, ISATApplication.getInstance().getString(R.string.account_user_name, phoneContact.userInfo.getDocName()));
            // familyId 0 means not yet added, so the add button is active; any other value shows
            // the already added state.
            if (phoneContact.familyId == 0) {
                holder.setBackgroundResource(R.id.tv_submit, R.drawable.bg_general_frame_blue_big_selector);
                holder.setTextColorRes(R.id.tv_submit, R.color.white);
                holder.setTextRes(R.id.tv_submit, R.string.addition);
            } else {
                holder.setBackgroundResource(R.id.tv_submit, R.color.transparent);
                holder.setTextColorRes(R.id.tv_submit, R.color.gray);
                holder.setTextRes(R.id.tv_submit, R.string.added);
            }
        } else {
            holder.setTextRes(R.id.tv_submit, R.string.summary_group_invite);
            holder.setTextColorRes(R.id.tv_submit, R.color.colorPrimary);
            holder.setBackgroundResource(R.id.tv_submit, R.drawable.btn_general_blue_border_big_selector);
        }


        // itemClickListener is read at click time, so it must be set before the first click;
        // position is captured at bind, and listeners are replaced on every bind.
        holder.setOnClickListener(R.id.tv_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, v, position);
            }
        });
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, v, position);
            }
        });

    }

    public PhoneContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_mine_contact;
    }
}
