/*
 * Single-choice list of family members, with a check mark on the selected one. The choice is held
 * in selected and compared by familyId. Tapping a row makes it the choice and refreshes all rows,
 * and getSelected returns the current choice.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;

import java.util.List;

/**
 * 家庭选择
 *
 */

public class FamilyChoseAdapter extends BaseRecyclerAdapter {

    List<FamilyInfo> families;
    FamilyInfo selected;

    public FamilyChoseAdapter(List<FamilyInfo> families, FamilyInfo defSelect) {
        this.families = families;
        this.selected = defSelect;
    }

    public FamilyInfo getSelected() {
        return selected;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        final FamilyInfo family = getFamily(position);
        holder.setText(R.id.tv_name, family.name);
        holder.setText(R.id.tv_relation, family.familyRelationName);
        // Matching is by familyId, so a different object with the same id still shows as chosen.
        holder.setVisible(R.id.iv_chose, family.familyId == selected.familyId);
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A full refresh moves the check mark from the old row to this one.
                selected = family;
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return families == null ? 0 : families.size();
    }

    public FamilyInfo getFamily(int position) {
        return families.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_family_chose;
    }
}
