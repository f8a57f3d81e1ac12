/*
 * Lets the user pick at most one pack from a list by keeping the chosen position and its name
 * view. Each pick or unpick posts PersonListEvent(2) on the default EventBus, and getSelectedPack
 * returns the chosen pack or null.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PersonListEvent;
import com.valdeza.ehealth.model.entity.sign.PackInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PackSelectAdapter extends BaseRecyclerAdapter {

    private List<PackInfo> packs;
    TextView selectedView;
    /**
     * Starts at 0 by Java default, so the first pack binds as selected; -1 means nothing is
     * chosen.
     */
    private int selectedPosition;

    public void setPacks(List<PackInfo> packs) {
        this.packs = packs;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(final CommonViewHolder holder, final int position) {
        final PackInfo pack = getPack(position);
        final TextView nameView = (TextView) holder.getView(R.id.tv_name);
        holder.setText(R.id.tv_name, pack.packName);
        ISATApplication app = ISATApplication.getInstance();
        holder.setText(R.id.tv_price, app.getString(R.string.sign_pack_price, String.valueOf(pack.price)));
        holder.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSelected holds the state the tapped view will have after this tap.
                boolean isSelected = !v.isSelected();

                if(isSelected) {
                    selectedPosition = position;
                    // Choosing a different name clears the previous one, so only one stays
                    // highlighted.
                    if(selectedView != null && selectedView != v) {
                        selectedView.setSelected(false);
                    }
                    selectedView = nameView;
                } else {
                    // Unselecting resets the stored choice only when the tapped view is the
                    // recorded one.
                    if(selectedView != null && selectedView == v) {
                        selectedPosition = -1;
                        selectedView = null;
                    }
                }

                v.setSelected(isSelected);
                EventBus.getDefault().post(new PersonListEvent(2));
            }
        });

        // Because views are recycled, rebinding attaches selectedView to whichever holder now
        // shows the chosen position.
        if(selectedPosition == position) {
            selectedView = nameView;
        }

        nameView.setSelected(selectedPosition == position);
        if(nameView.isSelected()) {
            // An event is also posted each time the selected row is bound, not only when a name is
            // tapped.
            EventBus.getDefault().post(new PersonListEvent(2));
        }
    }

    @Override
    public int getItemCount() {
        return packs == null ? 0 : packs.size();
    }

    public PackInfo getPack(int i) {
        return packs.get(i);
    }

    public PackInfo getSelectedPack() {
        // The bounds check covers -1 and a list that has shrunk since the choice was made.
        if (selectedPosition >= 0 && getItemCount() > selectedPosition) {
            return packs.get(selectedPosition);
        }
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_pack_child;
    }
}
