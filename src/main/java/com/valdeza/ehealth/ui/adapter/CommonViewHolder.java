/*
 * Wraps one inflated list row, stores itself as the row view's tag so a recycled convertView
 * yields the same holder, and caches child views by id. get and getWithPosition choose between
 * inflating a new row and reusing the tagged holder of an old one, and they update the position
 * either way. Every setter finds its child through findView and returns the holder, so calls can
 * be chained in a single bind.
 */
package com.valdeza.ehealth.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valdeza.ehealth.util.ui.ViewClickUtil;

public class CommonViewHolder {
	private final Context context;
	private final SparseArray<View> views;
	private View itemView;
	int position;

	protected CommonViewHolder(Context context, ViewGroup parent, int layoutId,
							   int position) {
		this.context = context;
		this.position = position;
		this.views = new SparseArray<>();
		// Inflating with attachToRoot false applies the parent's layout params without adding the
		// view, because the list adds it itself.
		itemView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// getWithPosition reads this tag back when the row is recycled.
		itemView.setTag(this);
	}

	public static CommonViewHolder get(Context context, View convertView,
									   ViewGroup parent, int layoutId) {
		// -1 marks a holder whose caller does not track positions.
		return getWithPosition(context, convertView, parent, layoutId, -1);
	}

	static CommonViewHolder getWithPosition(Context context,
											View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new CommonViewHolder(context, parent, layoutId, position);
		}
		// This assumes the convertView came from this class. Any other tag fails the cast or
		// yields null.
		CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
		holder.position = position;
		return holder;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		return (T) findView(viewId);
	}

	public CommonViewHolder setText(int viewId, CharSequence text) {
		TextView view = findView(viewId);
		view.setText(text);
		return this;
	}

	public CommonViewHolder setTextRes(int viewId, int resId){
		TextView view = findView(viewId);
		view.setText(resId);
		return this;
	}	

	public CommonViewHolder setImageResource(int viewId, int resId) {
		ImageView view = findView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public CommonViewHolder setBackgroundColor(int viewId, int color) {
		View view = findView(viewId);
		view.setBackgroundColor(color);
		return this;
	}

	public CommonViewHolder setBackgroundResource(int viewId, int backgroundRes) {
		View view = findView(viewId);
		view.setBackgroundResource(backgroundRes);
		return this;
	}

	public CommonViewHolder setTextColor(int viewId, int textColor) {
		TextView view = findView(viewId);
		view.setTextColor(textColor);
		return this;
	}

    public CommonViewHolder setTextColorRes(int viewId, int textColorRes){
        TextView view = findView(viewId);
        // The resource id is resolved to a colour through the holder's context before it is
        // applied.
        view.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }

	public CommonViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView view = findView(viewId);
		view.setImageBitmap(bitmap);
		return this;
	}

	public CommonViewHolder setVisible(int viewId, boolean visible) {
		// GONE frees the view's space in the layout, while setInvisible uses INVISIBLE and keeps
		// the space.
		findView(viewId).setVisibility(
				visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public CommonViewHolder setInvisible(int viewId, boolean visible) {
		findView(viewId).setVisibility(
				visible ? View.VISIBLE : View.INVISIBLE);
		return this;
	}

	public CommonViewHolder setRating(int viewId, float rating) {
		RatingBar view = findView(viewId);
		view.setRating(rating);
		return this;
	}

	public CommonViewHolder setOnClickListener(int viewId,
			View.OnClickListener listener) {
		// The click is wired through ViewClickUtil rather than set on the view directly.
		ViewClickUtil.setOnClickListener(findView(viewId), listener);
		return this;
	}

	public View getItemView() {
		return itemView;
	}

	/**
	 * 通过viewId获取控件，优先从内存中读取<br>
	 * 若本地没有一次findViewById，再将其缓存
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int viewId) {
		// A failed lookup stores null, so the next call with that id searches the row again.
		View view = views.get(viewId);
		if (null == view) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}
}
