/*
 * Shows an expandable contact list of group rows (type 0) and member rows (type 1), each with an
 * optional check icon. Checking a group gives every member of it the same state. Toggling a member
 * sets the group's check to whether all of its members are checked. Each change calls
 * notifyDataSetChanged, so the rows rebind from the flags on the model objects.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.im.ChildItem;
import com.valdeza.ehealth.model.entity.im.GroupItem;
import com.valdeza.ehealth.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactServiceAdapter extends BaseMultiItemQuickAdapter{

    /**
     * Must be the same list the adapter displays, because member clicks index it with their parent
     * group's position.
     */
    private List<MultiItemEntity> items = new ArrayList<>(); //显示列表

    private boolean showCheck;//显示组和成员前的check

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        MultiItemEntity multiItemEntity = (MultiItemEntity) item;
        bindItem(helper, multiItemEntity);
    }

    public ContactServiceAdapter(List<MultiItemEntity> data, boolean showCheck) {
        super(data);
        this.items = data;
        this.showCheck = showCheck;
        // These type numbers are the values bindItem switches on to tell groups from members.
        addItemType(0, R.layout.list_expand_group_org);
        addItemType(1, R.layout.list_expand_child_org);
    }

    @Override
    public void setNewData(@Nullable List data) {
        super.setNewData(data);
        // Re-pointing items here keeps it matched to the adapter's data after the data is
        // replaced.
        this.items = (List<MultiItemEntity>) data;
    }

    protected void bindItem(BaseViewHolder helper, final MultiItemEntity entity){
        switch (entity.getItemType()){
            case 0:
                final GroupItem group = (GroupItem) entity;
                // The arrow and divider follow the expanded state, and the member count is shown
                // in parentheses. Taps on the group name go to the adapter's child-click listener.
                helper.setBackgroundRes(R.id.iv_arrow, group.isExpanded() ? R.drawable.ic_arrow_down : R.drawable.ic_userinfo_more)
                        .setText(R.id.tv_depart_name, group.getGroupName())
                        .setText(R.id.tv_depart_num, String.format("(%s)", group.childCount()))
                        .setVisible(R.id.group_line, !group.isExpanded())
                        .setVisible(R.id.iv_group, showCheck)
                        .addOnClickListener( R.id.tv_depart_name );
                final ImageView icon = helper.getView(R.id.iv_group);
                icon.setBackgroundResource(group.isCheck() ? R.drawable.ic_contact_chose : R.drawable.ic_contact_unchose);

                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: tapping an unchecked group of three members checks the group
                        // and all three members, and notifyDataSetChanged then redraws their
                        // icons.
                        group.setCheck(!group.isCheck());
                        icon.setBackgroundResource(group.isCheck() ? R.drawable.ic_contact_chose : R.drawable.ic_contact_unchose);

                        //组的check控制组内的成员
                        for(ChildItem item : group.getSubItems()){
                            item.setCheck(group.isCheck());
                        }
                        notifyDataSetChanged();
                    }
                });

                break;
            case 1:
                final ChildItem child = (ChildItem) entity;
                helper.setText(R.id.tv_doc_name, child.getShowName());
                helper.setVisible(R.id.iv_child, showCheck);

                int defaultRes = child.getDefaultRes();
                // The child's default resource serves as both placeholder and error image.
                ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), (RoundedImageView) helper.getView(R.id.civ_photo),
                        Uri.parse(child.getPhotoUrl()),true,defaultRes,defaultRes);

                final ImageView icon2 = helper.getView(R.id.iv_child);
                icon2.setBackgroundResource(child.isCheck() ? R.drawable.ic_contact_chose : R.drawable.ic_contact_unchose);
                icon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        child.setCheck(!child.isCheck());
                        icon2.setBackgroundResource(child.isCheck() ? R.drawable.ic_contact_chose : R.drawable.ic_contact_unchose);

                        //成员都选上，选中组
                        boolean allCheck = true;
                        // Every tap rescans all members, so checking the last unchecked member
                        // checks the group and unchecking any member clears it.
                        int pos = getParentPosition(entity);
                        GroupItem group = (GroupItem)items.get(pos);
                        for(ChildItem item : group.getSubItems()){
                            if(!item.isCheck()){
                                allCheck = false;
                            }
                        }
                        group.setCheck(allCheck);
                        notifyDataSetChanged();
                    }
                });

                break;
            default:
                break;
        }
    }

}
