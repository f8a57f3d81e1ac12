/*
 * Shows a single-choice list of Dict entries, each row with its dictName and a check mark only
 * when that name equals the selected string given to the constructor.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.Dict;

import java.util.List;

public class DictAdapter extends BaseRecyclerAdapter {
    String selected;
    List<Dict> dicts;

    public DictAdapter(String selected, List<Dict> dicts) {
        this.selected = selected;
        this.dicts = dicts;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        final Dict dict = getDict(position);
        holder.setText(R.id.tv_item, dict.dictName);
        // The match is by name, so a null selection marks nothing and entries with duplicate names
        // are all marked.
        holder.setVisible(R.id.iv_chose, selected != null && selected.equals(dict.dictName));

    }

    @Override
    public int getItemCount() {
        return dicts == null ? 0 : dicts.size();
    }

    public Dict getDict(int position) {
        return dicts.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_single_chose;
    }
}
