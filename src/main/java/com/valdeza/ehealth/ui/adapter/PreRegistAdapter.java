/*
 * Displays pre-registration entries with name, content, short time, title, status label and
 * avatar. The label and its color come from auditStatus: -1 shows rejected, 2 shows agreed with a
 * send-message button, and anything else shows pending in red. Status 3 adds an expired suffix and
 * hides the send button, and taps on that button go to the inherited itemClickListener with the
 * row position.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.PreRegistBase;
import com.valdeza.ehealth.util.AvatarRes;

import java.util.List;

/**
 * 预登记
 */
public class PreRegistAdapter extends BaseRecyclerAdapter {


    public List<PreRegistBase> preRegists;

    /**
     * The list is stored without calling notifyDataSetChanged, so the caller must refresh the view
     * after setting it.
     */
    public void setPreRegists(List<PreRegistBase> preRegists) {
        this.preRegists = preRegists;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        PreRegistBase info = getPreRegist(position);
        // Gray text and a hidden send button are set first as defaults, so a recycled row does not
        // keep a previous entry's state; the branches below override them.
        holder.setText(R.id.tv_name, info.name)
                .setText(R.id.tv_desp, info.getShowContent())
                .setText(R.id.tv_time, info.getShortTime())
                .setText(R.id.tv_titles_name, TextUtils.isEmpty(info.titlesName) ? "" : info.titlesName)
                .setVisible(R.id.tv_send_msg, false)
                .setTextColor(R.id.tv_status, ISATApplication.getInstance().getResources().getColor(R.color.text_color_gray));

        if (info.auditStatus == -1) {
            holder.setText(R.id.tv_status, "已拒绝" + (info.status == 3 ? "（已过期）" : "") );
        } else if (info.auditStatus == 2) {
            holder.setText(R.id.tv_status, "已同意" + (info.status == 3 ? "（已过期）" : ""));
            holder.setVisible(R.id.tv_send_msg, true);
            // This second call decides visibility: the button shows for agreed entries unless
            // status is 3.
            holder.setVisible(R.id.tv_send_msg, info.status != 3);
        } else {
            holder.setTextColor(R.id.tv_status, ISATApplication.getInstance().getResources().getColor(R.color.red));
            holder.setText(R.id.tv_status, "待确认" + (info.status == 3 ? "（已过期）" : ""));
        }
        holder.setVisible(R.id.iv_mind_star, false);

        // 头像
        int avaId = AvatarRes.getDefaultAvatar(info.gender);
        ImageView avaView = (ImageView) holder.getView(R.id.civ_photo);
        ISATApplication app = ISATApplication.getInstance();
        ImageLoaderFactory.getInstance().displayImageFull(app, avaView, Uri.parse(info.photoUrl), true, true, avaId, avaId);
        holder.setOnClickListener(R.id.tv_send_msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return preRegists == null ? 0 : preRegists.size();
    }

    public PreRegistBase getPreRegist(int i) {
        return preRegists.get(i);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_patient_report;
    }
}
