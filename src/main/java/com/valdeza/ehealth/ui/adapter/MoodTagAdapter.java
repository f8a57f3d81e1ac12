/*
 * Builds flow-layout tag views from MotionInfo items: each tag is a TextView inflated from
 * layout_motion_tag, showing moodName and holding its MotionInfo as the view tag, so code with the
 * view can read the item back through getTag. getView casts every element, so the constructor list
 * must hold only MotionInfo objects.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.document.MotionInfo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class MoodTagAdapter extends TagAdapter {

    LayoutInflater inflater = LayoutInflater.from(ISATApplication.getInstance());

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        return createTagView(parent, position, (MotionInfo) o);
    }

    public MoodTagAdapter(List datas) {
        super(datas);
    }

    public View createTagView(FlowLayout parent, int position, MotionInfo motionTag) {

        TextView tvTag = (TextView) inflater.inflate(R.layout.layout_motion_tag, parent, false);
        tvTag.setText(motionTag.moodName);
        tvTag.setTag(motionTag);
        return tvTag;
    }
}
