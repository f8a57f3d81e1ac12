/*
 * Lists family members as single-choice rows and marks the one whose familyId matches the id given
 * at construction. One extra row is always appended at the end, and it uses a separate add layout.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.util.ServiceUtils;

import java.util.List;

/**
 * 家庭成员适配器
 */
public class FamilyListAdapter extends BaseRecyclerAdapter {
    long selectedFamilyId;
    List<FamilyInfo> familyList;

    public FamilyListAdapter(List<FamilyInfo> familyList, long selectedFamilyId) {
        this.selectedFamilyId = selectedFamilyId;
        this.familyList = familyList;

    }


    /**
     * Because the view type equals the position, the last type is the trailing add row.
     */
    @Override
    public int getItemLayoutRes(int viewType) {
        if (viewType == getItemCount() - 1)
            return R.layout.list_item_family_add;
        else
            return R.layout.list_item_single_chose;
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public void bindItem(CommonViewHolder commonViewHolder, int position) {
        if (position != getItemCount() - 1) {
            FamilyInfo familyInfo = getFamily(position);
            commonViewHolder.setText(R.id.tv_item, ServiceUtils.describeFamilyMember(familyInfo));
            boolean selected = familyInfo.familyId == selectedFamilyId;
            commonViewHolder.setVisible(R.id.iv_chose, selected);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position
        // and the last row can be told apart by its type.
        return position;
    }

    @Override
    public int getItemCount() {
        // One more than the list size, for the trailing add row: 3 members give 4 rows, and a null
        // list gives only the add row.
        return familyList == null ? 1 : familyList.size() + 1;
    }

    public FamilyInfo getFamily(int position) {
        return familyList.get(position);
    }


}
