/*
 * Shows an editable list of appointment items followed by one extra row at the end, the add row.
 * setItems keeps at least one item, and getItemCount counts one more than the list, so the last
 * position always gets view type 1 and the add layout. Each item row fills its fields from an
 * AppointItem and attaches text watchers that write edits back into that same item. Clicks on the
 * time, question and delete views go to itemClickListener with the row position. addItem and
 * removeItem change the list and redraw every row.
 */
package com.valdeza.ehealth.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.appointment.AppointItem;
import com.valdeza.ehealth.ui.widget.DutyCalendarView;
import com.valdeza.ehealth.ui.widget.FocusClickListener;

import java.util.ArrayList;
import java.util.List;

public class AppointSetAdapter extends BaseRecyclerAdapter {
    /**
     * Holds the list passed to setItems itself, not a copy, so addItem and removeItem change the
     * caller's list and getItems hands back that same list.
     */
    List<AppointItem> items = new ArrayList<>();

    public void setItems(List<AppointItem> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // An empty list gets one blank AppointItem, so the screen always has at least one item
        // row; with null, a new list is made first. Example: setItems(empty) gives 1 item and
        // getItemCount 2, with the item at position 0 and the add row at 1. The blank item goes
        // into the caller's list.
        if (this.items.size() == 0) {
            this.items.add(new AppointItem());
        }
        notifyDataSetChanged();
    }

    public List<AppointItem> getItems() {
        return items;
    }

    public void reset() {

    }

    @Override
    public int getItemViewType(int position) {
        // The last position is items.size(), one past the list, and is the add row; every other
        // position indexes items.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            holder.getItemView().setOnClickListener(new FocusClickListener(itemClickListener, position));
        } else {
            // Only item rows after the first show the delete view.
            holder.getView(R.id.tv_delete).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            DutyCalendarView calendarView = (DutyCalendarView) holder.getView(R.id.duty_calendar_view);
            AppointItem item = getItem(position);
            calendarView.setAppointItem(item);
            EditText etHos = (EditText) holder.getView(R.id.et_hospital);
            EditText etMoney = (EditText) holder.getView(R.id.et_money);
            EditText etMoringNum = (EditText) holder.getView(R.id.et_morning_number);
            EditText etAfterNum = (EditText) holder.getView(R.id.et_afternoon_number);

            // Watchers are attached before the setText calls below, and each is active only while
            // its field has focus, so filling an unfocused field here does not write the text back
            // into the item.
            attachTextWatcher(etHos, item);
            attachTextWatcher(etMoney, item);
            attachTextWatcher(etMoringNum, item);
            attachTextWatcher(etAfterNum, item);

            holder.setText(R.id.et_hospital, item.HOSPITAL);

            holder.setText(R.id.tv_morning_start, item.MORN_STAR);
            holder.setText(R.id.tv_morning_end, item.MORN_END);

            holder.setText(R.id.tv_afternoon_start, item.AFTER_STAR);

            holder.setText(R.id.tv_afternoon_end, item.AFTER_END);
            // A negative number shows as an empty field. Example: PRICE -1 gives no text, and
            // PRICE 12.5 gives "12.5".
            holder.setText(R.id.et_money, item.PRICE >= 0 ? String.valueOf(item.PRICE) : null);

            holder.setText(R.id.et_morning_number, item.MORN_NUM >= 0 ? String.valueOf(item.MORN_NUM) : null);

            holder.setText(R.id.et_afternoon_number, item.AFTER_NUM >= 0 ? String.valueOf(item.AFTER_NUM) : null);

            // All six views get the same kind of listener with this row's position.
            holder.setOnClickListener(R.id.tv_morning_start, new FocusClickListener(itemClickListener, position));
            holder.setOnClickListener(R.id.tv_morning_end, new FocusClickListener(itemClickListener, position));

            holder.setOnClickListener(R.id.tv_afternoon_start, new FocusClickListener(itemClickListener, position));
            holder.setOnClickListener(R.id.tv_afternoon_end, new FocusClickListener(itemClickListener, position));
            holder.setOnClickListener(R.id.iv_question, new FocusClickListener(itemClickListener, position));
            holder.setOnClickListener(R.id.tv_delete, new FocusClickListener(itemClickListener, position));
        }
    }

    // the watcher is only attached while the field has focus, and an old item's watcher is
    // removed, so binding text does not write into another item
    private void attachTextWatcher(EditText editText, AppointItem appointItem) {
        int viewId = editText.getId();
        TextWatcher watcher = new AppointTextWatcher(appointItem, viewId);
        TextWatcher oldWatcher = (TextWatcher) editText.getTag(viewId);
        if (oldWatcher != null) {
            editText.removeTextChangedListener(oldWatcher);
        }
        // The EditText's own id is the tag key, so each field keeps one watcher under its id, and
        // the next bind finds and removes it.
        editText.setTag(viewId, watcher);
        if (editText.hasFocus()) {
            editText.addTextChangedListener(watcher);
        }
        // The focus listener is replaced on each bind and holds only the newest watcher, so focus
        // changes add or remove the watcher of the item now shown.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editText.addTextChangedListener(watcher);
                } else {
                    editText.removeTextChangedListener(watcher);
                }
            }
        });

    }

    /**
     * position must index items; the add row's position, items.size(), is out of range and throws.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public AppointItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    public void addItem() {
        reset();
        items.add(new AppointItem());
        notifyDataSetChanged();
    }

    /**
     * Writes one edited field back into its AppointItem; viewId picks which field, and the before
     * and during callbacks do nothing.
     */
    public static class AppointTextWatcher implements TextWatcher {
        AppointItem item;
        int viewId;

        AppointTextWatcher(AppointItem item, int viewId) {
            this.item = item;
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // If parsing fails, for example on an empty field, the number goes back to -1, the
            // value that the save check asks to be filled in.
            if (viewId == R.id.et_hospital) {
                item.HOSPITAL = s.toString();
            } else if (viewId == R.id.et_money) {
                try {
                    // Example: "12.5" sets PRICE to 12.5, while "" or "abc" throws
                    // NumberFormatException and lands in the catch.
                    item.PRICE = Float.valueOf(s.toString());
                } catch (Exception e) {
                    item.PRICE = -1;
                }
            } else if (viewId == R.id.et_morning_number) {
                try {
                    item.MORN_NUM = Integer.valueOf(s.toString());
                } catch (Exception e) {
                    item.MORN_NUM = -1;
                }
            } else if (viewId == R.id.et_afternoon_number) {
                try {
                    item.AFTER_NUM = Integer.valueOf(s.toString());
                } catch (Exception e) {
                    item.AFTER_NUM = -1;
                }
            }
        }
    }

    @Override
    public int getLayoutRes() {
        // Returns 0; getItemLayoutRes maps type 1 to the add layout and every other type to the
        // item layout.
        return 0;
    }

    @Override
    public int getItemLayoutRes(int type) {
        if (type == 1) {
            return R.layout.layout_appointment_add;
        }
        return R.layout.list_item_appoin_set_item;
    }
}
