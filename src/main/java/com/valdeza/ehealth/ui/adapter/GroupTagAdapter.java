/*
 * Shows tags as selectable chips whose selection is stored in each TagInfo's check flag.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.contact.TagInfo;

public class GroupTagAdapter extends BaseQuickAdapter{

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items are cast to TagInfo, so the data list holds only TagInfo objects.
        bindTag(helper, (TagInfo) item);
    }

    /**
     * res is the row layout, which has to contain tv_tag_name.
     */
    public GroupTagAdapter(int res) {
        super(res);
    }

    protected void bindTag(final BaseViewHolder holder, final TagInfo tag){

        // Binding sets the background and the text colour from the check state.
        holder.setText(R.id.tv_tag_name, tag.tagName)
                .setTextColor(R.id.tv_tag_name, ISATApplication.getInstance().getResources()
                        .getColor(tag.isCheck()? R.color.colorPrimary : R.color.black))
                .setBackgroundRes(R.id.tv_tag_name,
                        tag.isCheck() ? R.drawable.bg_common_blue_tag_selector : R.drawable.bg_common_blue_tag_default);

        // A tap flips the flag and restyles only this chip without notifying the adapter. Binding
        // reads the same flag, so a rebound row shows the same state.
        holder.getView(R.id.tv_tag_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tag.setCheck(!tag.isCheck());
                holder.setTextColor(R.id.tv_tag_name, ISATApplication.getInstance().getResources()
                        .getColor(tag.isCheck()? R.color.colorPrimary : R.color.black))
                        .setBackgroundRes(R.id.tv_tag_name,
                                tag.isCheck() ? R.drawable.bg_common_blue_tag_selector : R.drawable.bg_common_blue_tag_default);
            }
        });
    }
}
