/*
 * Shows plan cards with a title, a description, organization names and an optional first image.
 * When a plan has images, the organization text is aligned to the bottom of the image. When it has
 * none, the image and status views are hidden and the text goes below the description with a 12 dp
 * top margin. A plan with planStatus 2 and status 1 shows the tv_off view and gray title and
 * content text.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.document.PlanInfo;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.List;

/**
 * 套餐列表adapter
 */
public class PlanAdapter extends BaseRecyclerAdapter {

    List<PlanInfo> plans;
    /**
     * Converted from 12 dp to pixels once, when the adapter is created.
     */
    int marginTop = DensityUtil.dpToPx(ISATApplication.getInstance(), 12);

    public void setPlans(List<PlanInfo> plans) {
        this.plans = plans;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        PlanInfo planInfo = getPlan(position);
        holder.setText(R.id.tv_title, planInfo.planName);
        holder.setText(R.id.tv_content, planInfo.planDesp);
        holder.setText(R.id.tv_orgName, planInfo.orgNames);
        holder.setVisible(R.id.tv_cream, planInfo.isOk == 1L);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_img);
        TextView tvOrgName = (TextView) holder.getView(R.id.tv_orgName);

        // New params are built on each bind, so rules added for a row with an image do not carry
        // over when the view is reused for a row without one. Rules added after setLayoutParams
        // still take effect because the view keeps this same params object.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.LEFT_OF, R.id.iv_img);
        tvOrgName.setLayoutParams(params);
        List<String> images = planInfo.imgList;
        boolean hasImage = false;
        if (images != null && images.size() > 0) {
            hasImage = true;
        }

        holder.setVisible(R.id.tv_cream, planInfo.isOk == 1L);
        holder.setVisible(R.id.tv_off, planInfo.planStatus == 2L && planInfo.status == 1L);
        holder.setVisible(R.id.iv_img, hasImage);
        holder.setVisible(R.id.lin_status, hasImage);
        // Only the first image URL is loaded.
        if (hasImage) {
            String imgUrl = images.get(0);
            ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), imageView, Uri.parse(imgUrl), true, R.color.common_bg, R.color.common_bg);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_img);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.tv_content);
            params.topMargin = marginTop;
        }
        // Both colors are set on every bind, so a reused view never keeps the gray of an earlier
        // row.
        if (planInfo.planStatus == 2L && planInfo.status == 1L) {
            holder.setTextColorRes(R.id.tv_title, R.color.gray_text);
            holder.setTextColorRes(R.id.tv_content, R.color.gray_text);
        } else {
            holder.setTextColorRes(R.id.tv_title, R.color.black);
            holder.setTextColorRes(R.id.tv_content, R.color.black);
        }
    }

    @Override
    public int getItemCount() {
        return plans == null ? 0 : plans.size();
    }

    public PlanInfo getPlan(int position) {
        return plans.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_plan;
    }
}
