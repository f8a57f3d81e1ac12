/*
 * Lists follow-up sub-items as one formatted line of type name and description, in gray when
 * finished. With showActions on, items that are neither finished nor out of date get a delete
 * icon. Tapping it removes the item from the list given to the constructor and then calls
 * itemClickListener with a null holder, leaving the enclosing adapter to refresh. With showActions
 * off, the row loses its padding, the text is 12 sp and the icon is hidden.
 */
package com.valdeza.ehealth.ui.adapter;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.followup.BaseItem;

import java.util.List;

public class TempItemAdapter extends BaseRecyclerAdapter {
    List<? extends BaseItem> items;
    boolean showActions = true;

    /**
     * This constructor keeps showActions at its default of true.
     */
    TempItemAdapter(List<? extends BaseItem> items) {
        this.items = items;
    }

    public TempItemAdapter(List<? extends BaseItem> items, boolean showActions) {
        this.items = items;
        this.showActions = showActions;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        BaseItem item = getItem(position);

        holder.setText(R.id.tv_notice, ISATApplication.getInstance().getString(R.string.temp_type_desc, item.getTypeName(), item.getDesp()));

        int colorId = R.color.black;
        if (item.isFinished()) {
            colorId = R.color.gray_text;
        } else {
            item.isOutOfDate();
        }

        holder.setTextColorRes(R.id.tv_notice, colorId);

        holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list field is the one passed in, so the removal also shows in the caller's
                // data, such as a step's tempDetailList. The position was captured when the row
                // was bound.
                removeItem(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, view, position);
                }
            }
        });

        // Visibility is first set from showActions and then narrowed by item state in the else
        // branch.
        holder.setVisible(R.id.iv_delete, showActions);
        if (!showActions) {
            holder.getItemView().setPadding(0, 0, 0, 0);
            TextView textView = holder.getView(R.id.tv_notice);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            holder.setVisible(R.id.iv_delete, item.isFinished() || item.isOutOfDate() ? false : true);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public BaseItem getItem(int position) {
        return items.get(position);
    }

    public void removeItem(int position) {
        // This does not notify this adapter, so the listener's owner must refresh.
        items.remove(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_temp_item;
    }
}
