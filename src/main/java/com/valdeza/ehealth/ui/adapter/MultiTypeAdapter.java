package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups, each a text header (such as a date) followed by its items:
 * setData(["d1", "d2"], [[a, b], [c]]) gives the rows d1, a, b, d2, c. Subclasses make and fill
 * the two kinds of rows.
 */
public abstract class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_SIGN = 1;

    private final List<Object> entries = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();

    /** Headers and groups pair up by index; a header without a group gets no items. */
    public void setData(List<String> headers, List<? extends List<?>> groups) {
        entries.clear();
        types.clear();
        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                entries.add(headers.get(i));
                types.add(TYPE_TEXT);
                List<?> group = groups != null && i < groups.size() ? groups.get(i) : null;
                if (group != null) {
                    for (Object item : group) {
                        entries.add(item);
                        types.add(TYPE_SIGN);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public Object getEntry(int position) {
        return entries.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_TEXT ? createTextHolder(parent) : createSignHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TEXT) {
            onBindTextItem(holder, entries.get(position));
        } else {
            onBindSignItem(holder, entries.get(position));
        }
    }

    public abstract RecyclerView.ViewHolder createTextHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createSignHolder(ViewGroup parent);

    public abstract void onBindTextItem(RecyclerView.ViewHolder holder, Object entry);

    public abstract void onBindSignItem(RecyclerView.ViewHolder holder, Object entry);
}
