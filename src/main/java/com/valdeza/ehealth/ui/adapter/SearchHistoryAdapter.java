/*
 * Shows up to ten recent search strings followed by one clear row. getItemCount adds the extra
 * row, getItemViewType marks the last position as type 1, and getItem returns null for that row.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.View;

import com.valdeza.ehealth.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseRecyclerAdapter {
    private List<String> historyList;
    public void setData(List<String> historyList) {
        this.historyList = historyList;
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // the last row is the clear row
        return position==getItemCount()-1?1:2;
    }
    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        if (getItemViewType(position)==2){
            holder.setText(R.id.tv_history,getItem(position));
            holder.setOnClickListener(R.id.iv_clear, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clear icon reports the row position to itemClickListener with a null
                    // parent view.
                    if (itemClickListener!=null){
                        itemClickListener.onItemClick(null,v,position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Examples: null or empty gives 0 rows and no clear row, 3 entries give 4, and 15 entries
        // give 11 because only the first ten are shown.
        if (historyList ==null||historyList.size()==0){
            return 0;
        }else if (historyList.size()>=10){
            return 10+1;
        }else {
            return historyList.size()+1;
        }
    }

    public String getItem(int pos){
        // The last position is the clear row and has no string, so null is returned for it.
        if (pos<getItemCount()-1){
            return historyList.get(pos);
        }else{
            return null;
        }
    }
    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public int getItemLayoutRes(int itemType) {
        if (itemType==1){
            return R.layout.layout_news_search_clear;
        }else{
            return R.layout.layout_news_search_item;
        }
    }
}
