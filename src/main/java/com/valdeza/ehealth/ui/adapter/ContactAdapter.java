/*
 * Shows a list of contacts with name, trimmed description and photo, and can work as a
 * multi-select list. Selection state lives in selectedMap, keyed by row position. Tapping a row
 * flips the entry and rebinds the list. When the adapter is not selectable, a tap is forwarded to
 * the item click listener instead. getSelectedAccounts reads the map back to return the accounts
 * of the rows that are checked.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.ui.widget.recycleview.ContactItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactAdapter extends BaseRecyclerAdapter {

    public List<? extends ContactItem> items;
    /**
     * Keyed by position, not by contact, so the map is only valid for the list it was built
     * against.
     */
    private Map<Integer,Boolean> selectedMap = new HashMap<>();
    private boolean selectable;

    public ContactAdapter(boolean selectable){
        this.selectable = selectable;
    }

    public void setItems(List<? extends ContactItem> items) {
        this.items = items;
        // Cleared because the old positions would otherwise mark the wrong contacts in the new
        // list.
        selectedMap.clear();
        notifyDataSetChanged();
    }

    public List<? extends ContactItem> getItems(){
        return items;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        holder.setVisible(R.id.iv_chose,selectable);
        // A row with no entry counts as unselected.
        boolean selected = selectedMap.containsKey(position)&&selectedMap.get(position);
        holder.getView(R.id.iv_chose).setSelected(selected);
        ContactItem contactItem = getItem(position);
        String name = contactItem.getIMName();
        String intro = contactItem.getIMDesc();
        String photoUrl = contactItem.getIMPhoto();
        int defaultResId = contactItem.getDefaultRes();
        // The description is trimmed only when it has content. A description that is all spaces
        // trims to empty and hides the description view on the next line.
        if(!TextUtils.isEmpty(intro)){
            intro=intro.trim();
        }
        holder.setVisible(R.id.tv_desp,!TextUtils.isEmpty(intro));
        holder.setText(R.id.tv_name,name);
        holder.setText(R.id.tv_desp,intro);
        holder.setOnClickListener(R.id.civ_photo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo taps pass a null holder, so listeners must not rely on the holder
                // argument.
                itemClickListener.onItemClick(null,v,position);
            }
        });
        // The state seen at bind time is captured here. notifyDataSetChanged after each toggle
        // rebinds the row, so this captured value is refreshed before the next tap.
        final boolean selectedCopy = selected;
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectable){
                    boolean newState = !selectedCopy;
                    // A row toggled back off stays in the map mapped to false, and
                    // getSelectedAccounts skips it.
                    selectedMap.put(position,newState);
                    notifyDataSetChanged();
                }else {
                    itemClickListener.onItemClick(null,v,position);
                }
            }
        });
        ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(),(ImageView) holder.getView(R.id.civ_photo),
                Uri.parse(photoUrl),true,defaultResId,defaultResId);
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    public ContactItem getItem(int position){
        return items.get(position);
    }

    /**
     * Results follow HashMap key order, not row order. Rows checked then unchecked leave false
     * entries, which are skipped here.
     */
    public List<String> getSelectedAccounts(){
        Set<Integer> keys = selectedMap.keySet();
        List<String> accounts = new ArrayList<>();
        for (Integer key : keys) {
            boolean selected = selectedMap.get(key);
            ContactItem item = getItem(key);
            if(selected){
                accounts.add(item.getIMAccount());
            }
        }
        return accounts;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.list_item_contact_person;
    }

}
