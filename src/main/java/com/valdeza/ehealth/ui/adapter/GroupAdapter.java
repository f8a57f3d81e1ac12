/*
 * Shows chat groups with keyword-highlighted names and a default image chosen by group type. In
 * single-select mode, a tap goes to the item click listener; in multi-select mode, a tap toggles a
 * check mark. Check state is kept by row position, so any change to the list must reset or shift
 * it. setGroupsWithKeyword clears it, removeGroup renumbers it, and getSelectedGroupIds turns it
 * back into group ids.
 */
package com.valdeza.ehealth.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.im.Group;
import com.valdeza.ehealth.util.KeywordHighlighter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupAdapter extends BaseRecyclerAdapter {

    private List<Group> groups;
    private boolean multiSelect;
    private String keyword;
    int primaryColor;

    public GroupAdapter(boolean multiSelect) {
        this.multiSelect = multiSelect;
        primaryColor = ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary);
    }

    public void setGroups(List<Group> groups) {
        setGroupsWithKeyword(groups, null);
    }

    /**
     * Replacing the list clears all check marks. They are keyed by position and would otherwise
     * land on different groups.
     */
    public void setGroupsWithKeyword(List<Group> groups, String keyword) {
        this.groups = groups;
        this.keyword = keyword;
        checkedStates.clear();
        notifyDataSetChanged();
    }

    public List<Group> getGroups() {
        return groups;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_group;
    }

    /**
     * Maps a row position to its checked flag; a missing key means unchecked.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<>();

    @Override
    public void bindItem(CommonViewHolder commonViewHolder, final int i) {
        final Context ctx = commonViewHolder.getItemView().getContext();
        Group group = getGroup(i);
        commonViewHolder.getItemView().setTag(group);
        commonViewHolder.setVisible(R.id.iv_chose, multiSelect);
        boolean checked = checkedStates.containsKey(i) && checkedStates.get(i);
        commonViewHolder.getView(R.id.iv_chose).setSelected(checked);
        String nameText = ISATApplication.getInstance().getString(R.string.group_name_format, group.groupName, group.numUser);
        // The name text combines the group name and member count through a string resource, and
        // matches of keyword are coloured with primaryColor.
        commonViewHolder.setText(R.id.tv_name, KeywordHighlighter.highlightKeyword(primaryColor, nameText, keyword));
        int defaultImg = R.drawable.ic_group_user;
        // Group types 2 and 3 get their own fallback images; any other type uses the user group
        // image.
        if (group.groupType == 2) {
            defaultImg = R.drawable.ic_group_doc;
        } else if (group.groupType == 3) {
            defaultImg = R.drawable.ic_group_doc_patient;
        }
        // The flag is captured at bind time. A toggle stores its opposite and refreshes every row,
        // so the next bind captures the new value.
        final boolean finalChecked = checked;

        ImageView imageView = (ImageView) commonViewHolder.getView(R.id.iv_img);
        ImageLoaderFactory.getInstance().displayImageResized(ctx, imageView, Uri.parse(group.getFaceUrl()), true, defaultImg, defaultImg);
        commonViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiSelect) {
                    checkedStates.put(i, !finalChecked);
                    notifyDataSetChanged();
                } else {
                    itemClickListener.onItemClick(null, v, i);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public Group getGroup(int position) {
        return groups.get(position);
    }

    /**
     * Removes the first group with this id and renumbers the check marks. Keys below the removed
     * index stay, the removed index is dropped, and higher keys move down by one. For example,
     * checks at {0, 2, 5} with removal at index 2 leave {0, 4}. The loop breaks right after
     * removing, so the for-each iterator is never advanced over the changed list.
     */
    public void removeGroup(String groupId) {
        if (getItemCount() > 0) {
            int index = 0;
            for (Group group : groups) {
                if (group.groupId.equals(groupId)) {
                    groups.remove(index);
                    Map<Integer, Boolean> shifted = new HashMap<>();
                    for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
                        int position = entry.getKey();
                        if (position < index) {
                            shifted.put(position, entry.getValue());
                        } else if (position > index) {
                            shifted.put(position - 1, entry.getValue());
                        }
                    }
                    checkedStates = shifted;
                    notifyDataSetChanged();
                    break;
                }
                index++;
            }
        }
    }

    /**
     * Copies the name, face URL, notice and member count into the first group with the same id, in
     * place; groupId and groupType stay as they were.
     */
    public void updateGroup(Group targetGroup) {
        if (getItemCount() > 0) {
            for (Group group : groups) {
                if (group.groupId.equals(targetGroup.groupId)) {
                    group.groupName = targetGroup.groupName;
                    group.faceUrl = targetGroup.faceUrl;
                    group.notice = targetGroup.notice;
                    group.numUser = targetGroup.numUser;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Returns the ids of positions whose flag is true. Entries toggled off stay in the map as
     * false and are skipped. The order follows the HashMap's iteration, not the list order.
     */
    public List<String> getSelectedGroupIds() {
        Set<Integer> positions = checkedStates.keySet();
        List<String> groupIds = new ArrayList<String>();
        boolean checked = false;
        Group group;
        for (Integer position : positions) {
            checked = checkedStates.get(position);
            group = getGroup(position);
            if (checked) {
                groupIds.add(group.groupId);
            }
        }
        return groupIds;
    }
}
