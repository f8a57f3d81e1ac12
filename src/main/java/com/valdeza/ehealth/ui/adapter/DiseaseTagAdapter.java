/*
 * Feeds a flow layout of disease tags from a list of Sick entries, and adds one extra "add" tag
 * while fewer than six are listed. getCount reports that extra slot, and getItem returns null for
 * it through getSick. getView hands that null to getTagView, which then inflates the add layout
 * instead of a disease item. A long press on any disease tag turns on the shared editMode flag and
 * refreshes, so every disease tag then shows its delete icon. Tapping that icon removes the entry
 * from the list given to the constructor and refreshes again.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.Sick;
import com.valdeza.ehealth.util.DensityUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;

public class DiseaseTagAdapter extends TagAdapter {

    ArrayList<Sick> sicks;
    View.OnClickListener addListener;
    int tagMarginRight;
    int itemHeight;
    int tagMarginBottom;

    // One extra slot for the "add" tag until six diseases are listed
    @Override
    public int getCount() {
        if (sicks == null) {
            return 1;
        } else {
            int count = sicks.size();
            // With 5 entries this returns 6, and the last view is the add tag; with 6 or more
            // entries no add tag is counted.
            return count < 6 ? count + 1 : count;
        }
    }

    public Sick getSick(int position) {
        // Positions at or past the list size, such as the add slot, give null, which getTagView
        // treats as the add tag.
        if (sicks == null || sicks.size() <= position) {
            return null;
        }
        return sicks.get(position);
    }

    public ArrayList<Sick> getSicks() {
        return sicks;
    }

    public View getTagView(FlowLayout parent, final int position, Sick t) {
        View view;
        if (t == null) {
            view = inflater.inflate(R.layout.layout_disease_add, null);
            view.setOnClickListener(addListener);
        } else {
            view = inflater.inflate(R.layout.layout_disease_item, null);
            TextView tvFamilyTag = (TextView) view.findViewById(R.id.tv_channel);
            tvFamilyTag.setText(t.nameCn);
            final ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            // Visibility is read from editMode only when the view is built, so a change to the
            // flag shows only after notifyDataChanged rebuilds the tags.
            ivDelete.setVisibility(editMode ? View.VISIBLE : View.GONE);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    editMode = true;
                    notifyDataChanged();
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the view is built, and the list is changed in
                    // place, so a holder of the same ArrayList (see getSicks) sees the removal.
                    sicks.remove(position);
                    notifyDataChanged();
                }
            });
        }
        // Height is the fixed 36dp converted to pixels in the constructor, and width wraps the
        // tag's content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, itemHeight);
        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.rightMargin = tagMarginRight;
        lp.bottomMargin = tagMarginBottom;
        view.setLayoutParams(lp);
        return view;
    }

    boolean editMode = false;

    public DiseaseTagAdapter(ArrayList<Sick> sicks, View.OnClickListener addListener) {
        super(sicks);
        this.sicks = sicks;
        this.addListener = addListener;
        // All three dimensions are converted from dp to pixels once, with the application instance
        // as context.
        inflater = LayoutInflater.from(ISATApplication.getInstance());
        tagMarginRight = DensityUtil.dp2px(ISATApplication.getInstance(), 7.5f);
        itemHeight = DensityUtil.dp2px(ISATApplication.getInstance(), 36f);
        tagMarginBottom = DensityUtil.dp2px(ISATApplication.getInstance(), 15f);
    }

    LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getSick(position);
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        return getTagView(parent, position, (Sick) o);
    }

}
