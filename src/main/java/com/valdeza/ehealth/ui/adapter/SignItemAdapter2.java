/*
 * Shows sign items grouped under date headers by overriding MultiTypeAdapter's holder-creation and
 * bind hooks. Those hooks receive each entry as an Object: header entries are cast to String dates
 * and item entries to SignItemInfo, so the data must pair each kind with the matching holder.
 * showType, fixed at construction, chooses both the header divider color and which doctor name
 * each item shows.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.sign.SignItemInfo;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.Calendar;

/**
 * Sign items listed under date headers.
 */

public class SignItemAdapter2 extends MultiTypeAdapter {
    /**
     * 10dp in pixels, used as the top margin of every header except the first.
     */
    int itemMargin;
    BaseRecyclerAdapter.OnItemClickListener listener;
    private int showType;

    public SignItemAdapter2(BaseRecyclerAdapter.OnItemClickListener listener, int showType ) {
        this.listener = listener;
        this.showType = showType;
        itemMargin =  DensityUtil.dip2px(ISATApplication.getInstance(), 10);
    }


    @Override
    public RecyclerView.ViewHolder createTextHolder(ViewGroup parent) {
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sign_item_text, parent, false);
        // showType goes to the holder so the divider is colored once at creation, not on each
        // bind.
        return new TextItemHolder(holderView, showType);
    }

    @Override
    public RecyclerView.ViewHolder createSignHolder(ViewGroup parent) {
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sign_item_item, parent, false);
        return new SignItemHolder(holderView);
    }

    @Override
    public void onBindTextItem(RecyclerView.ViewHolder holder, Object entry) {
        bindTextItem(holder, (String)entry);
    }

    @Override
    public void onBindSignItem(RecyclerView.ViewHolder holder, Object entry) {
        bindSignItem(holder, (SignItemInfo) entry);
    }

    public void bindTextItem(RecyclerView.ViewHolder holder, String date) {
        // Both branches assign the margin because recycled holders can move between positions;
        // only the header at adapter position 0 sits flush at the top.
        int position = holder.getAdapterPosition();
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if(position == 0 ){
            layoutParams.topMargin = 0;
        }else{
            layoutParams.topMargin = itemMargin;
        }
        // Parses the stored date-time into a Calendar, then renders its epoch millis through
        // DateUtil2.formatDate.
        Calendar calendar = DateUtil2.parseDateTimeToCalendar(date);
        ((TextItemHolder)holder).textView.setText(DateUtil2.formatDate(calendar.getTimeInMillis()));
    }

    public void bindSignItem(RecyclerView.ViewHolder holder, SignItemInfo signItemInfo) {
        ((SignItemHolder)holder).nameView.setText(signItemInfo.itemName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives a null parent and position 0; handlers get the item from
                // the clicked view's tag, which is set just below.
                listener.onItemClick(null, v, 0);
            }
        });
        ((SignItemHolder)holder).itemView.setTag(signItemInfo);
        // showType 1 shows the planning doctor's name; any other value shows the executing
        // doctor's name.
        if (showType == 1) {
            ((SignItemHolder)holder).docNameView.setText(signItemInfo.planDrName);
        } else {
            ((SignItemHolder)holder).docNameView.setText(signItemInfo.exeDrName);
        }
    }

    private static class SignItemHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView docNameView;

        SignItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
            docNameView = (TextView) itemView.findViewById(R.id.tv_doc_name);
        }
    }

    private static class TextItemHolder extends RecyclerView.ViewHolder {

        TextView textView;
        View dividerView;

        TextItemHolder(View itemView, int showType) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
            dividerView = itemView.findViewById(R.id.view);
            // Green divider for showType 1, primary color for all others.
            if (showType == 1) {
                dividerView.setBackgroundResource(R.color.green);
            } else {
                dividerView.setBackgroundResource(R.color.colorPrimary);
            }
        }
    }


}
