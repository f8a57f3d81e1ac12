/*
 * Shows department groups as rows with a background image and the department name, every row
 * forced to the same height, which is computed once in the constructor.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.org.OrgGroup;
import com.valdeza.ehealth.util.LayoutSizes;

import java.util.List;

public class OrgGroupAdapter extends BaseRecyclerAdapter {
    private List<OrgGroup> groups;
    private int imageHeight;
    public OrgGroupAdapter(List<OrgGroup> groups) {
        this.groups = groups;
        // Computed once from LayoutSizes.getGridItemWidth(32) and reused as each row's height, so
        // rows are sized from that width and not from the image.
        imageHeight = LayoutSizes.getGridItemWidth(32);
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        OrgGroup group = getGroup(position);
        // Sets the height of the whole row, not only the image view.
        holder.getItemView().getLayoutParams().height = imageHeight;
        ImageView imageView = (ImageView) holder.getView(R.id.iv_bg);
        ((TextView) holder.getView(R.id.tv_group_name)).setText(group.deptName);
        // ic_org_bg is passed for both drawable arguments of the resized image load.
        ImageLoaderFactory.getInstance().displayImageResized(holder.getItemView().getContext(), imageView, Uri.parse(group.getDeptImgUrl()),true, R.drawable.ic_org_bg, R.drawable.ic_org_bg);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public OrgGroup getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_special_dept;
    }
}
