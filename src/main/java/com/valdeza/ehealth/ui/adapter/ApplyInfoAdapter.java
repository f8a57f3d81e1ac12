/*
 * Binds application records into list rows, always showing the other party of each request.
 * bindItem checks whether the logged-in user made the request. If so, the audit user's photo,
 * name, phone, title and gender replace the applicant's. The audit status then decides whether a
 * status label or the agree and refuse buttons appear. setApplyList swaps the list and refreshes
 * every row.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.family.ApplyInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.AvatarRes;

import java.util.List;

public class ApplyInfoAdapter extends BaseRecyclerAdapter {

    List<ApplyInfo> applyList;

    public void setApplyList(List<ApplyInfo> applyList) {
        this.applyList = applyList;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(final CommonViewHolder holder, final int position) {
        ApplyInfo info = getApplyInfo(position);

        UserInfo applyUser = info.applyUser;
        // isOut is true when the applicant is the logged-in user, so the row describes an outgoing
        // request.
        boolean isOut = applyUser.userId == ISATApplication.getLoginUserId();
        UserInfo auditUser = info.auditUser;

        String name = applyUser.getDocName();
        String photoUrl = applyUser.getPhotoUrl();
        // 手机号
        String phone = info.applyPhone;
        // 职称
        String titlesName = applyUser.titlesName;
        int gender = applyUser.gender;
        boolean hasOrg = !TextUtils.isEmpty(applyUser.orgNames);
        // 机构和手机号，2者显示其1
        if (hasOrg) {
            // With an organisation, the phone slot shows getShowTitle(false) instead, and the same
            // rule is applied again to the audit user below.
            phone = applyUser.getShowTitle(false);
        }

        // 我发出的申请，显示审核对象的用户信息
        if (isOut) {
            photoUrl = auditUser.getPhotoUrl();
            name = auditUser.getDocName();
            phone = info.auditPhone;
            titlesName = auditUser.titlesName;
            gender = auditUser.gender;
            hasOrg = !TextUtils.isEmpty(auditUser.orgNames);
            if (hasOrg) {
                phone = auditUser.getShowTitle(false);
            }
        }

        // The default avatar depends on gender and on one of two type codes chosen by hasOrg; it
        // is also the placeholder and error image for the photo load.
        int resId = AvatarRes.getAvatarByType(gender, hasOrg ? 1003105L : 1003104L);

        holder.setVisible(R.id.tv_titles, hasOrg);
        // 设置职称
        holder.setText(R.id.tv_titles, titlesName);
        // 设置关系（申请）
        holder.setVisible(R.id.tv_relation , info.applyType == 1);

        ImageView ivHead = (ImageView) holder.getView(R.id.iv_ava);
        ImageLoaderFactory.getInstance().displayImageResized(holder.getItemView().getContext(), ivHead,
                Uri.parse(photoUrl), true, resId, resId);

        holder.setText(R.id.tv_name, name);
        holder.setText(R.id.tv_mobile, phone);
        holder.setText(R.id.tv_relation, info.familyRelationName);

        // 验证
        holder.setVisible(R.id.tv_desp, !TextUtils.isEmpty(info.applyDesp) || !TextUtils.isEmpty(info.auditDesp));
        long auditStatus = info.auditStatus;
        holder.setText(R.id.tv_desp, buildAuditText(info.applyDesp, info.auditDesp, auditStatus));

        // 2状态
        String statusText = buildStatusText(isOut, auditStatus);
        holder.setText(R.id.tv_status, statusText);
        // Outgoing requests always show a status. Incoming ones show a status only when it is not
        // 0; at 0 they show the agree and refuse buttons instead.
        holder.setVisible(R.id.tv_status, isOut || auditStatus != 0);
        holder.setVisible(R.id.tv_agree, !isOut && auditStatus == 0);
        holder.setVisible(R.id.tv_refuse, !isOut && auditStatus == 0);

        holder.setOnClickListener(R.id.tv_agree, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons make the same call with a null parent, so the listener tells them
                // apart by the clicked view.
                itemClickListener.onItemClick(null, v, position);
            }
        });
        holder.setOnClickListener(R.id.tv_refuse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, v, position);
            }
        });

        // Only an outgoing request whose status is neither -1 nor 1 yields the auditing text, so
        // only those rows use the primary colour; all others are grey.
        if(statusText.equals(ISATApplication.getInstance().getString(R.string.user_aduitting))){
            holder.setTextColorRes(R.id.tv_status, R.color.colorPrimary);
        }else{
            holder.setTextColorRes(R.id.tv_status, R.color.gray);
        }
    }

    /**
     * Status -1 shows the refusal reason, and a null reason becomes empty; any other status shows
     * the applicant's verification message.
     */
    private String buildAuditText(String applyDesp, String auditDesp, long auditStatus) {
        String auditText;
        if (auditStatus == -1) {
            auditText = "拒绝原因:" + (auditDesp == null ? "" : auditDesp);
        } else {
            auditText = "验证消息:" + applyDesp;
        }
        return auditText;
    }

    /**
     * Outgoing rows map -1 to refused, 1 to agreed and anything else to auditing. Incoming rows
     * map -1 and 1 to refused and agreed, and give an empty string otherwise.
     */
    private String buildStatusText(boolean isOut, long auditStatus) {
        String statusText;
        if (isOut) {
            if (auditStatus == -1) {
                statusText = ISATApplication.getInstance().getString(R.string.user_refuse);
            } else if (auditStatus == 1) {
                statusText = ISATApplication.getInstance().getString(R.string.user_agree);
            } else {
                statusText = ISATApplication.getInstance().getString(R.string.user_aduitting);
            }
        } else {
            if (auditStatus == -1) {
                statusText = ISATApplication.getInstance().getString(R.string.refused);
            } else if (auditStatus == 1) {
                statusText = ISATApplication.getInstance().getString(R.string.agreed);
            } else {
                statusText = "";
            }
        }
        return statusText;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_apply;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the adapter can be attached before its
        // data arrives.
        return applyList == null ? 0 : applyList.size();
    }

    public ApplyInfo getApplyInfo(int position) {
        return applyList.get(position);
    }
}
