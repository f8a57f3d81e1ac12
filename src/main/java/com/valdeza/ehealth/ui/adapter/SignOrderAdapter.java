/*
 * Lists sign orders as client cards with name, surname, avatar, sex and age, plus actions chosen
 * by status codes: a cancel/confirm menu when status is 2 and isEnd is 0, and a message button
 * when status is 3 and userId is non-zero. All three action views report to itemClickListener with
 * the row position through FocusClickListener.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.ui.widget.FocusClickListener;

import java.util.List;

public class SignOrderAdapter extends BaseRecyclerAdapter {
    List<SignInfo> signs;

    public void setSigns(List<SignInfo> signs) {
        this.signs = signs;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        SignInfo sign = getSign(position);
        // Runs on every bind, before showName and firstName are read.
        sign.initCardNumberAndName();
        holder.setText(R.id.tv_client_name, sign.showName);
        holder.setText(R.id.tv_surname, sign.firstName);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_user_ava);
        ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), imageView, Uri.parse(sign.getUserAva()), true, R.color.transparent, R.color.transparent);
        holder.setText(R.id.tv_client_sex, sign.clientSex);
        // Age is followed by a Chinese unit character.
        holder.setText(R.id.tv_client_age, sign.clientAge + "岁");
        // For example, status 2 with isEnd 1 hides the menu.
        holder.setVisible(R.id.ll_menu, sign.status == 2 && sign.isEnd == 0);
        holder.setOnClickListener(R.id.tv_cancel, new FocusClickListener(itemClickListener, position));
        holder.setOnClickListener(R.id.tv_confirm, new FocusClickListener(itemClickListener, position));
        // A userId of 0 hides the message button even at status 3.
        holder.setVisible(R.id.tv_msg, sign.status == 3 && sign.userId != 0);
        holder.setOnClickListener(R.id.tv_msg, new FocusClickListener(itemClickListener, position));
    }

    public SignInfo getSign(int position) {
        return signs.get(position);
    }

    @Override
    public int getItemCount() {
        return signs == null ? 0 : signs.size();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_sign_order;
    }
}
