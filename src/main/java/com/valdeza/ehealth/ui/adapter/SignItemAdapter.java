/*
 * Shows sign items under a two-tab header. Position 0 binds the tab row with counts for both
 * lists, and every later position binds an entry, offset by one, from the list the selected tab
 * names. The adapter handles tab clicks itself: onClick flips isRecordSelected and redraws, so
 * getItemCount and getItem switch lists.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.model.entity.sign.SignItemInfo;
import com.valdeza.ehealth.model.entity.sign.UserSignItemInfo;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SignItemAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    List<UserSignItemInfo> planList = new ArrayList<>();
    List<UserSignItemInfo> recordList = new ArrayList<>();
    /**
     * False at start, so the plan tab is selected first.
     */
    boolean isRecordSelected = false;
    TextView planTab;
    TextView recordTab;
    /**
     * 10dp converted to pixels once and used as the gap between the value text and its arrow
     * drawable.
     */
    int padding= DensityUtil.dpToPx(ISATApplication.getInstance(), 10);
    public void setData(List<UserSignItemInfo> planList,List<UserSignItemInfo> recordList){
        // Null lists become empty so the header counts and getItemCount never see null.
        if (planList==null){
            planList = new ArrayList<>();
        }
        if (recordList==null){
            recordList=new ArrayList<>();
        }
        this.planList = planList;
        this.recordList = recordList;
        notifyDataSetChanged();
    }
    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case 1:
                // The tab views are kept so onClick can compare the clicked view against
                // recordTab.
                planTab = holder.getView(R.id.tv_plan);
                recordTab = holder.getView(R.id.tv_record);
                // Both counts come from the full lists, whichever tab is selected.
                planTab.setText("待完成("+planList.size()+")");
                recordTab.setText("已完成("+recordList.size()+")");
                holder.setOnClickListener(R.id.tv_plan,this);
                holder.setOnClickListener(R.id.tv_record,this);
                recordTab.setSelected(isRecordSelected);
                planTab.setSelected(!isRecordSelected);
                break;
            case 2:
                // the tab header takes position 0
                UserSignItemInfo userSignItemInfo = getItem(position - 1);
                SignInfo signInfo = userSignItemInfo.basSignObj;
                SignItemInfo signItemInfo = userSignItemInfo.signItemObj;
                holder.setText(R.id.tv_left_name, signInfo.clientName);
                holder.setText(R.id.tv_value, signItemInfo.itemName);
                TextView tv = holder.getView(R.id.tv_value);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_userinfo_more, 0);
                tv.setCompoundDrawablePadding(padding);
                break;
        }
    }

    @Override
    public int getItemCount() {
        int size = isRecordSelected ?recordList.size(): planList.size();
        // Plus one for the tab row, e.g. five records with the record tab selected give six rows.
        return size+1;
    }
    public UserSignItemInfo getItem(int pos){
        return isRecordSelected ?recordList.get(pos): planList.get(pos);
    }
    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public int getItemLayoutRes(int itemType) {
        if (itemType==2){
            return R.layout.layout_user_info_item;
        }else {
            return R.layout.layout_schedule_tab;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position==0){
            return 1;
        }else {
            return 2;
        }
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on recordTab, that is a click on the plan tab, selects the plan
        // list.
        isRecordSelected = v==recordTab;
        notifyDataSetChanged();
    }
}
