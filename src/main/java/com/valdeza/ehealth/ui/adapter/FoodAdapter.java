/*
 * Shows one day's food log entries, each with the meal name, short time, first photo and text.
 * FoodDayAdapter creates one of these for each day row.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.document.Food;
import com.valdeza.ehealth.util.HealthUtil;

import java.util.List;

public class FoodAdapter extends BaseRecyclerAdapter {
    List<Food> foods;

    /**
     * Replaces the list without a refresh. This works for callers that set the list before
     * attaching the adapter, as FoodDayAdapter does.
     */
    public void setFoods(List<Food> foods) {
        this.foods = foods;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_food;
    }

    @Override
    public void bindItem(CommonViewHolder commonViewHolder, int i) {
        Food food = getFood(i);
        // The Food record is stored as the item view's tag, so click handling can read it back
        // from the view.
        commonViewHolder.getItemView().setTag(food);
        commonViewHolder.setText(R.id.tv_type_name, HealthUtil.getMealName(food.eatType));
        commonViewHolder.setText(R.id.tv_time, food.getShortTime());
        List<String> imgUrls = food.imgList;
        // Only the first photo is used. A null or empty list leaves imgUrl at its initial value.
        String imgUrl = "";
        if (imgUrls!=null&&imgUrls.size()>0){
            imgUrl = imgUrls.get(0);
        }
        ImageView imageView = (ImageView) commonViewHolder.getView(R.id.iv_img);
        ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), imageView, Uri.parse(imgUrl), true, R.drawable.ic_food_default, R.drawable.ic_food_default);
        commonViewHolder.setText(R.id.tv_content, food.content);
    }


    @Override
    public int getItemCount() {
        return foods == null ? 0 : foods.size();
    }

    public Food getFood(int position) {
        return foods.get(position);
    }
}
