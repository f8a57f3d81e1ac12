/*
 * Shows PreRegistBase records in list_item_doc_report rows with name, visit date, an audit status
 * label, an avatar and an action button. bindItem first hides the action button and star, then
 * picks the label from auditStatus. It shows the action again only for auditStatus 2 when status
 * is not 3. Clicks on the action are passed to itemClickListener with the row position. setReports
 * stores the list without notifying, so the caller must refresh the view.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.PreRegistBase;
import com.valdeza.ehealth.ui.widget.CircleImageView;
import com.valdeza.ehealth.util.AvatarRes;

import java.util.List;
import java.util.Locale;

public class DocReportAdapter extends BaseRecyclerAdapter {

    public List<PreRegistBase> reports;

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_doc_report;
    }

    public void setReports(List<PreRegistBase> reports) {
        this.reports = reports;
    }


    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        PreRegistBase report = getReport(position);
        holder.setText(R.id.tv_name, report.serverName).
                setText(R.id.tv_time, String.format(Locale.CHINA, "就诊日期:%s", report.serverTime.substring(0, 10)));
        // Rows are recycled, so the action and star are hidden first and shown again only by the
        // branches below.
        holder.setVisible(R.id.tv_action, false);
        holder.setVisible(R.id.iv_mind_star, false);
        holder.setTextColor(R.id.tv_status, ISATApplication.getInstance().getResources().getColor(R.color.text_gray));
        holder.setTextColor(R.id.tv_status, ISATApplication.getInstance().getResources().getColor(R.color.text_color_gray));
        // auditStatus -1, 2 and any other value each pick one of three labels, and each label gets
        // the bracketed suffix when status is 3.
        if (report.auditStatus == -1) {
            holder.setText(R.id.tv_status, "已拒绝" + (report.status == 3 ? "（已过期）" : ""));
        } else {
            if (report.auditStatus == 2) {
                holder.setText(R.id.tv_status, "已同意" + (report.status == 3 ? "（已过期）" : ""));
                holder.setVisible(R.id.tv_action, true);
            } else {
                holder.setTextColor(R.id.tv_status, ISATApplication.getInstance().getResources().getColor(R.color.colorPrimary));
                holder.setText(R.id.tv_status, "待确认" + (report.status == 3 ? "（已过期）" : ""));
                holder.setTextColor(R.id.tv_status, ISATApplication.getInstance().getResources().getColor(R.color.red));
            }
        }
        // Status 3 hides the action even after the auditStatus 2 branch has shown it.
        if (report.status == 3) {
            holder.setVisible(R.id.tv_action, false);
        }
        // The avatar shown while loading and on error is the one AvatarRes gives for gender 0.
        int docRes = AvatarRes.getDocAvatar(0, false);
        ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), (CircleImageView) holder.getView(R.id.civ_photo), Uri.parse(report.photoUrl), true, true, docRes, docRes);
        holder.setOnClickListener(R.id.tv_action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view passed is the action button, so the listener can tell this click apart
                // by its id.
                itemClickListener.onItemClick(null, view, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return reports == null ? 0 : reports.size();
    }

    public PreRegistBase getReport(int position) {
        return reports.get(position);
    }
}
