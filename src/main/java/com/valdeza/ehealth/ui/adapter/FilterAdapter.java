/*
 * Renders Filter items as text rows. A row's selected state comes from either the single
 * selectedIndex or the set of selectedPositions. Rows can also show a check mark and a custom
 * background. indexOfId maps a Filter id to its row position.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.Filter;

import java.util.List;
import java.util.Set;

public class FilterAdapter extends BaseRecyclerAdapter {
    /**
     * The single selected row, or -1 for none. It is read on every bind, so a change appears only
     * after the rows are rebound.
     */
    public int selectedIndex = -1;
    private List<Filter> filters;
    private boolean showCheck = false;
    private Set<Integer> selectedPositions;
    private int backgroundRes;

    public FilterAdapter(boolean showCheck, int backgroundRes) {
        this.showCheck = showCheck;
        this.backgroundRes = backgroundRes;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * Rows in this set also count as selected. The set is kept by reference and no refresh happens
     * here, so changes appear at the next bind.
     */
    public void setSelectedPositions(Set<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_filter_text;
    }

    @Override
    public void bindItem(CommonViewHolder commonViewHolder, int i) {
        Filter filter = getFilter(i);
        ((TextView) commonViewHolder.getView(R.id.tv_text)).setText(filter.getName());
        boolean selected = false;
        View itemView = commonViewHolder.getItemView();
        if (selectedPositions != null && selectedPositions.contains(i)) {
            selected = true;
        }
        // A row is selected if it equals selectedIndex or is in the set; the two sources combine.
        itemView.setSelected(selectedIndex == i || selected);
        // Without showCheck, the check icon stays hidden even on selected rows.
        if (showCheck) {
            if (selectedIndex == i || selected) {
                commonViewHolder.setVisible(R.id.iv_chose, true);
            } else {
                commonViewHolder.setVisible(R.id.iv_chose, false);
            }
        } else {
            commonViewHolder.setVisible(R.id.iv_chose, false);
        }
        // A value of 0 keeps the layout's own background.
        if (backgroundRes != 0) {
            itemView.setBackgroundResource(backgroundRes);
        }
    }

    public Filter getFilter(int position) {
        return filters.get(position);
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    /**
     * Returns the first row whose Filter id equals targetId. It returns -1 when the list is null
     * or empty, when the id is 0, or when no row matches. For example, ids [5, 9, 9] with target 9
     * give 1.
     */
    public int indexOfId(long targetId) {
        if (getItemCount() == 0) {
            return -1;
        }
        if (targetId == 0||filters==null||filters.size()<=0) {
            return -1;
        }
        long currentId = 0;
        for (int i = 0; i < filters.size(); i++) {
            currentId = filters.get(i).getId();
            if (currentId == targetId) {
                return i;
            }
        }
        return -1;
    }
}
