/*
 * Shows family members found by a search as a RecyclerView list. setData stores the results and
 * the search keyword, and bindItem fills each row with a photo, a name and a relation. The name is
 * passed through KeywordHighlighter with the primary color.
 */
package com.valdeza.ehealth.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.util.KeywordHighlighter;

import java.util.List;

public class FamilySearchAdapter extends BaseRecyclerAdapter {
    List<FamilyInfo> familyList;
    String keyword;
    /**
     * Resolved once per adapter from the application context, so every row uses the same color
     * value.
     */
    int primaryColor=ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary);

    public void setData(List<FamilyInfo> familyList,String keyword) {
        this.familyList = familyList;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        Context context = holder.getItemView().getContext();
        FamilyInfo familyInfo=getItem(position);
        // Stores the FamilyInfo on the row view so code holding only the view can read the bound
        // entry.
        holder.getItemView().setTag(familyInfo);
        ImageView iv = holder.getView(R.id.civ_photo);
        ImageLoaderFactory.getInstance().displayImageResized(context,iv, Uri.parse(familyInfo.getPhotoUrl()),true,R.drawable.ic_im_default_user,R.drawable.ic_im_default_user);
        holder.setText(R.id.tv_name,KeywordHighlighter.highlightKeyword(primaryColor,familyInfo.name,keyword));
        holder.setText(R.id.tv_relation,familyInfo.familyRelationName);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; getItem reads the list directly, so it relies on positions
        // staying below this count.
        return familyList==null?0:familyList.size();
    }
    public FamilyInfo getItem(int pos){
        return familyList.get(pos);
    }
    @Override
    public int getLayoutRes() {
        return R.layout.list_item_search_family;
    }


}
