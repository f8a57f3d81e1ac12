/*
 * Lists sign records as cards with client name, surname, avatar, registering doctor,
 * organisations, status text and color, package names, price and a sex icon. ServiceStatusUtils
 * turns status, isEnd and the user and leader ids into whether the left confirm and right pay
 * buttons appear and what they say. The bottom menu shows only when the adapter was built with
 * menuEnabled and at least one of the buttons is visible. The org name and both buttons report
 * clicks to itemClickListener through FocusClickListener, carrying the row position.
 */
package com.valdeza.ehealth.ui.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.ui.widget.FocusClickListener;
import com.valdeza.ehealth.util.ServiceStatusUtils;

import java.util.List;

public class SignListAdapter extends BaseRecyclerAdapter {
    List<SignInfo> signs;
    /**
     * The only constructor assigns this, so the initializer never decides the value.
     */
    private boolean menuEnabled = true;
    public SignListAdapter(boolean menuEnabled){
        this.menuEnabled = menuEnabled;
    }

    public void setSigns(List<SignInfo> signs) {
        this.signs = signs;
        notifyDataSetChanged();
    }


    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        final SignInfo sign = getSign(position);
        // Runs on every bind, before showName and firstName are read.
        sign.initCardNumberAndName();
        holder.setText(R.id.tv_client_name, sign.showName);
        holder.setText(R.id.tv_surname, sign.firstName);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_user_ava);
        // The doctor name follows a fixed Chinese label.
        holder.setText(R.id.tv_regist_doc, "登记医生：" + sign.getRegistUser());
        ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), imageView, Uri.parse(sign.getUserAva()), true, R.color.transparent, R.color.transparent);
        holder.setVisible(R.id.iv_arrow, true);
        holder.setText(R.id.tv_orgName, sign.orgNames);
        holder.setText(R.id.tv_sign_status, ServiceStatusUtils.getSignStatusText(sign.status, sign.isEnd));
        // The package line is shown only for non-empty names; the next line turns commas into
        // slashes, so "A,B" shows as "A/B", and null shows empty text.
        holder.setVisible(R.id.tv_sign_pt, !TextUtils.isEmpty(sign.contPackName));
        holder.setText(R.id.tv_sign_pt, sign.contPackName == null ? "" : sign.contPackName.replaceAll(",", "/"));
        holder.setTextColorRes(R.id.tv_sign_status, ServiceStatusUtils.getSignStatusColorRes(sign.status, sign.isEnd));
        // clientSex is compared with the localized male and female strings and must not be null
        // here; any other value sets a null bitmap so a recycled row drops its old icon.
        if(sign.clientSex.equals(ISATApplication.getInstance().getString(R.string.male))){
            holder.setImageResource(R.id.iv_sex, R.drawable.ic_male);
        }else if(sign.clientSex.equals(ISATApplication.getInstance().getString(R.string.female))){
            holder.setImageResource(R.id.iv_sex, R.drawable.ic_female);
        }else{
            holder.setImageBitmap(R.id.iv_sex, (Bitmap) null);
        }

        // Both flags are computed once per bind and used for button visibility and the menu.
        boolean confirmable=ServiceStatusUtils.isConfirmable(sign.status, sign.isEnd, sign.leaderId);
        boolean payable=ServiceStatusUtils.isPayable(sign.status, sign.isEnd, sign.userId, sign.leaderId);
        // Each clickable view gets a new listener that carries this row's position.
        holder.setOnClickListener(R.id.tv_orgName, new FocusClickListener(itemClickListener, position));
        holder.setOnClickListener(R.id.btn_left, new FocusClickListener(itemClickListener, position));
        holder.setOnClickListener(R.id.btn_right, new FocusClickListener(itemClickListener, position));
        // money goes through String.valueOf into the price_symbol string resource.
        holder.setText(R.id.tv_price, ISATApplication.getInstance().getString(R.string.price_symbol, String.valueOf(sign.money)));
        //底部菜单
        holder.setVisible(R.id.btn_left, confirmable);
        holder.setVisible(R.id.btn_right, payable);
        holder.setTextRes(R.id.btn_left, ServiceStatusUtils.getSignCancelTextRes(sign.status, sign.isEnd));
        holder.setTextRes(R.id.btn_right, ServiceStatusUtils.getSignActionTextRes(sign.status, sign.isEnd));
        // For example, with menuEnabled false the menu stays hidden even when the sign is payable.
        holder.setVisible(R.id.ll_menu, menuEnabled&&(confirmable||payable));

    }

    @Override
    public int getItemCount() {
        return signs == null ? 0 : signs.size();
    }

    public SignInfo getSign(int position) {
        return signs.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_sign;
    }

}
