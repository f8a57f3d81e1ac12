/*
 * Keeps an editable list of check items, each with a name, a value and a unit, and shows an extra
 * "add" row after the last item. Tapping the add row appends a blank item, and each item row's
 * delete button removes that item. Edits reach the DetectionIndex objects through one
 * DetectionIndexWatcher per field. The EditText's tag holds the watcher so that rebinding can swap
 * it out, and the watcher is attached only while the field has focus.
 */
package com.valdeza.ehealth.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.appointment.DetectionIndex;

import java.util.ArrayList;

public class DetectionIndexAdapter extends BaseRecyclerAdapter {

    ArrayList<DetectionIndex> indexes;

    public ArrayList<DetectionIndex> getIndexes() {
        return indexes;
    }

    public DetectionIndexAdapter(ArrayList<DetectionIndex> indexes){
        // A null list is replaced with three default entries, each with a preset title and unit.
        if(indexes==null){
            indexes = new ArrayList<>();
            DetectionIndex fever = new DetectionIndex("体温","度");
            DetectionIndex weight = new DetectionIndex("体重","kg");
            DetectionIndex heartRate = new DetectionIndex("心率","bpm");
            indexes.add(fever);
            indexes.add(weight);
            indexes.add(heartRate);
        }
        this.indexes = indexes;
    }

    @Override
    public int getItemViewType(int position) {

        // The last position is always the add row (type 1) and all others are items (type 2). For
        // example, with 3 items the count is 4, positions 0–2 are items and position 3 is the add
        // row.
        return position==getItemCount()-1?1:2;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        int itemType = getItemViewType(position);
        // The type decides both the layout, through getItemLayoutRes, and which branch binds the
        // row.
        if(itemType==1){
            //添加项目
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addIndex();
                }
            });
            holder.getItemView().setBackgroundResource(R.color.gray_bg);
            holder.setText(R.id.tv_text,"添加检查项目");
        }else {
            DetectionIndex index = getIndex(position);
            EditText etName = (EditText) holder.getView(R.id.et_name);
            EditText etValue = (EditText) holder.getView(R.id.et_value);
            EditText etUnit = (EditText) holder.getView(R.id.et_unit);
            // Watchers are rebound before the setText calls below. An unfocused field has no
            // watcher attached, so filling in the bound values does not write back into the item.
            bindWatcher(etName,index);
            bindWatcher(etValue,index);
            bindWatcher(etUnit,index);
            holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeIndex(position);
                }
            });
            holder.setText(R.id.et_name,index.title);
            holder.setText(R.id.et_value,index.content);
            holder.setText(R.id.et_unit,index.unit);

        }
    }

    private void addIndex(){
        indexes.add(new DetectionIndex());
        notifyDataSetChanged();
    }

    private void removeIndex(int position){
        indexes.remove(position);
        notifyDataSetChanged();
    }

    private void bindWatcher(final EditText editText, DetectionIndex index){
        Object oldWatcher = editText.getTag();
        // Without removing the old watcher, a recycled EditText could keep writing into the
        // DetectionIndex of the row it showed before.
        if(oldWatcher instanceof DetectionIndexWatcher){
            editText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        final TextWatcher watcher = new DetectionIndexWatcher(index,editText.getId());
        // The tag remembers which watcher belongs to this field, so the next bind can find it and
        // remove it.
        editText.setTag(watcher);
        // If the field is focused while it is rebound, no focus change will fire, so the watcher
        // is attached right away.
        if(editText.hasFocus()){
            editText.addTextChangedListener(watcher);
        }
        // Replaces any earlier focus listener, so only the newest watcher is added or removed on
        // focus changes.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    editText.addTextChangedListener(watcher);
                }else {
                    editText.removeTextChangedListener(watcher);
                }
            }
        });
    }

    public DetectionIndex getIndex(int position){
        return indexes.get(position);
    }

    @Override
    public int getItemCount() {
        // One more than the number of items, for the trailing add row. A null list still yields
        // the add row alone.
        return indexes !=null?indexes.size()+1:1;
    }

    @Override
    public int getLayoutRes() {
        // Returning 0 makes the base class use getItemLayoutRes for each view type.
        return 0;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        if(viewType==1){
            return R.layout.layout_appointment_add;
        }
        return R.layout.list_item_detection_index;
    }

    /**
     * Static and tied to one DetectionIndex and one field id. afterTextChanged picks the field to
     * overwrite from that id, and an id that matches none of the three fields changes nothing.
     */
    public static class DetectionIndexWatcher implements TextWatcher{

        DetectionIndex index;
        int fieldId;

        DetectionIndexWatcher(DetectionIndex index,int fieldId){
            this.index = index;
            this.fieldId = fieldId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(fieldId== R.id.et_name){
                index.title = s.toString();
            }else if(fieldId==R.id.et_value){
                index.content = s.toString();
            }else if(fieldId==R.id.et_unit){
                index.unit = s.toString();
            }
        }
    }

}
