/*
 * Shows one rating row per evaluation type, each with a name and a RatingBar bound to an Eva.
 * loadEvaTypes builds new Eva entries from Dict types with a default score of 5. Rating changes
 * are written straight back into the Eva, so getEvas returns the scores the user chose. A non-zero
 * readOnly makes every bar an indicator that cannot be changed.
 */
package com.valdeza.ehealth.ui.adapter;

import android.widget.RatingBar;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.order.Eva;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价
 *
 */

public class EvaAdapter extends BaseRecyclerAdapter {

    List<Eva> evas;
    long readOnly;

    public EvaAdapter(long readOnly) {
        this.readOnly = readOnly;
    }

    public void setEvas(List<Eva> evas) {
        this.evas = evas;
        notifyDataSetChanged();
    }

    public void loadEvaTypes(List<Dict> evaTypes) {
        // A null or empty type list keeps the current evas but still refreshes.
        if (evaTypes != null && evaTypes.size() > 0) {
            evas = new ArrayList<>();
            for (Dict type : evaTypes) {
                Eva eva = new Eva(type.dictId, 0L);
                eva.evaTypeName = type.dictName;
                eva.score = 5;
                evas.add(eva);
            }
        }
        notifyDataSetChanged();
    }


    public List<Eva> getEvas() {
        return evas;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        final Eva eva = getEva(position);
        holder.setText(R.id.tv_type_name, eva.evaTypeName);
        int rating = (int) eva.score;
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.rb_type);
        // The listener is attached before setRating, so the programmatic rating writes the same
        // value back to this row's Eva. Each bind replaces the listener, so a recycled bar never
        // updates the previous row's entry.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The cast to long drops any fraction, so 3.5 stars is stored as 3.
                eva.score = (long) v;
            }
        });
        ratingBar.setRating(rating);
        // Any non-zero readOnly value locks the bar, not only 1.
        ratingBar.setIsIndicator(readOnly != 0);
    }


    @Override
    public int getItemCount() {
        return evas == null ? 0 : evas.size();
    }

    public Eva getEva(int position) {
        return evas.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_eva_type;
    }


}
