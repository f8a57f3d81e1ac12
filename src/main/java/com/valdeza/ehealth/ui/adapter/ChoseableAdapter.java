/*
 * Shows a selectable list of groups, keeping each row's check state in a map from row position to
 * flag, apart from the items themselves. Tapping a row flips that flag and redraws all rows.
 * getCheckedAccounts then gathers the accounts of every checked row. Replacing the items clears
 * all checks, because the old positions would no longer match.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.im.Choseable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChoseableAdapter extends BaseRecyclerAdapter{

    private List<Choseable> choses;

    /**
     * Keyed by row position, not by item; a missing key counts as unchecked.
     */
    private Map<Integer,Boolean> checkedMap = new HashMap<>();

    public void setItems(List<Choseable> choses) {
        this.choses = choses;
        checkedMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(final CommonViewHolder holder, final int position) {
        boolean wasChecked = checkedMap.containsKey(position)
                && checkedMap.get(position);
        holder.getView(R.id.iv_chose).setSelected(wasChecked);
        Choseable choseable = getItem(position);
        String name = choseable.getName();
        int num = choseable.getUserNum();
        // A positive user count is appended in parentheses, so name "A" with 3 becomes "A(3人)";
        // zero or less shows the bare name.
        holder.setText(R.id.tv_name, name + (num > 0? "(" + num +"人)" :""));
        final boolean finalWasChecked = wasChecked;
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the state captured at bind time; the full refresh rebinds the row, so the
                // next click captures the new state.
                boolean newChecked = !finalWasChecked;
                checkedMap.put(position, newChecked);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return choses == null ? 0 : choses.size();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_mark_group;
    }

    public Choseable getItem(int position) {
        return choses.get(position);
    }

    public List<String> getCheckedAccounts() {
        Set<Integer> indexs = checkedMap.keySet();
        List<String> checkedList = new ArrayList<>();
        // Order follows the map's key order, not row order, and an account shared by two checked
        // rows is added twice.
        for (int index : indexs) {
            boolean isChecked = checkedMap.get(index);
            Choseable choseable = getItem(index);
            if (isChecked && choseable.getAccounts() != null) {
                checkedList.addAll(choseable.getAccounts());
            }
        }
        return checkedList;
    }
}
