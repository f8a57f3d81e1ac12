/*
 * Lists Temp search results, passing each keyResult through KeywordHighlighter with the primary
 * color and the keyword from setData.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v4.content.ContextCompat;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.followup.Temp;
import com.valdeza.ehealth.util.KeywordHighlighter;

import java.util.List;

public class TempSearchAdapter extends BaseRecyclerAdapter {
    List<Temp> tempList;
    String keyword;
    int primaryColor=ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary);
    public void setData(List<Temp> tempList,String keyword) {
        this.tempList = tempList;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        Temp temp = getItem(position);
        holder.setText(R.id.tv_result, KeywordHighlighter.highlightKeyword(primaryColor,temp.keyResult,keyword));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return tempList==null?0: tempList.size();
    }
    public Temp getItem(int pos){
        return tempList.get(pos);
    }
    /**
     * Empties the same list object given to setData, so the caller's list is cleared too; when
     * there is nothing to clear, no refresh is sent.
     */
    public void clearList(){
        if (getItemCount()>0) {
            tempList.clear();
            notifyDataSetChanged();
        }
    }
    @Override
    public int getLayoutRes() {
        return R.layout.list_item_search_temp;
    }
}
