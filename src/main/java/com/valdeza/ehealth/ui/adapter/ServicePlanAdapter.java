/*
 * Lists service plan entries kept in their natural sort order. setData and addOrUpdate sort after
 * each change, removeAt drops one entry, and every change ends in notifyDataSetChanged. Rows whose
 * exeUser is 0 show enabled text and no icon. Other rows show disabled text and get a record icon
 * when they have an exeDesp or exeRecList entries; that icon is wired to the constructor's click
 * listener.
 */
package com.valdeza.ehealth.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.order.ServicePlanInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServicePlanAdapter extends BaseRecyclerAdapter {
    List<ServicePlanInfo> planList;
    View.OnClickListener clickListener;

    public ServicePlanAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(List<ServicePlanInfo> planList) {
       this.planList = planList;
        if (planList!=null){
            // Sorts the caller's list in place, because the adapter keeps that same reference.
            Collections.sort(planList);
        }
            notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        ServicePlanInfo planInfo = getItem(position);
        // A positive exeUser gives view type 0; zero or negative gives -1.
        if (planInfo.exeUser > 0)
            return 0;
        else
            return -1;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        ServicePlanInfo servicePlanInfo = getItem(position);
        holder.setText(R.id.tv_date, servicePlanInfo.getPlanTime());
        holder.setText(R.id.tv_content, servicePlanInfo.planDesp);
        TextView tvDate=holder.getView(R.id.tv_date);
        TextView tvContent=holder.getView(R.id.tv_content);
        // Text is enabled only while exeUser is 0; any other value disables it.
        tvDate.setEnabled(servicePlanInfo.exeUser==0);
        tvContent.setEnabled(servicePlanInfo.exeUser==0);
        ImageView iv = holder.getView(R.id.iv_img);
        // The icon carries its plan in the tag so the shared clickListener can tell which plan was
        // tapped.
        iv.setTag(servicePlanInfo);
        if (servicePlanInfo.exeUser == 0) {
            iv.setVisibility(View.INVISIBLE);
        } else if (TextUtils.isEmpty(servicePlanInfo.exeDesp)&&(servicePlanInfo.exeRecList==null||servicePlanInfo.exeRecList.size()<=0)) {
            iv.setVisibility(View.INVISIBLE);
        } else {
            iv.setVisibility(View.VISIBLE);
            holder.setImageResource(R.id.iv_img, R.drawable.ic_plan_record);
            holder.setOnClickListener(R.id.iv_img, clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return planList == null ? 0 : planList.size();
    }

    public ServicePlanInfo getItem(int pos) {
        return planList.get(pos);
    }

    public void removeAt(int index) {
        // Indices at or past the count are ignored.
        if (getItemCount() > index) {
            planList.remove(index);
            notifyDataSetChanged();
        }
    }

    public void addOrUpdate(ServicePlanInfo planInfo) {
        if (getItemCount() > 0) {
            boolean updated = false;
            // Linear scan by planId: a match is replaced at the same index, otherwise the plan is
            // appended; the sort below then restores the order either way.
            for (int i = 0; i < planList.size(); i++) {
                ServicePlanInfo temp = planList.get(i);
                if (temp.planId == planInfo.planId) {
                    planList.remove(i);
                    planList.add(i, planInfo);
                    updated = true;
                    break;
                }
            }
            if (!updated) {
                planList.add(planInfo);
            }
        } else {
            // An empty list may still be null when setData was never called or was given null.
            if (planList == null) {
                planList = new ArrayList<>();
            }
            planList.add(planInfo);
        }
        if (planList!=null){
            Collections.sort(planList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_service_plan;
    }
}
