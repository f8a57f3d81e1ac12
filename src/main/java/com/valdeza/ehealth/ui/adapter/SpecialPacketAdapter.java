/*
 * Lists special service packages: each row shows the provider's title, an image with a type-based
 * placeholder, name, description, current and struck-through original price, accepting party, a
 * colored type label and a row of colored tags split from a comma list. showTop toggles the top
 * section; showStatus, when set, greys out and marks any service whose status is not 1. Both flags
 * are fixed at construction, and setServices replaces the list and refreshes.
 */
package com.valdeza.ehealth.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.ServiceUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class SpecialPacketAdapter extends BaseRecyclerAdapter {
    List<SpecialService> services;
    private int itemPadding;
    /**
     * Defaults for the no-argument constructor; the one-argument constructor keeps showStatus
     * false.
     */
    private boolean showTop = true;
    private boolean showStatus = false;

    public SpecialPacketAdapter(){}

    public SpecialPacketAdapter(boolean showTop){this(showTop,false);}

    public SpecialPacketAdapter(boolean showTop, boolean showStatus){
        this.showTop = showTop;
        this.showStatus = showStatus;
    }

    public void setServices(List<SpecialService> services) {
        this.services = services;
        // 2dp side padding for tag views, computed when services are set rather than in a
        // constructor.
        itemPadding = DensityUtil.dip2px(ISATApplication.getInstance(), 2);
        notifyDataSetChanged();
    }


    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        holder.setVisible(R.id.ll_top,showTop);
        holder.setVisible(R.id.line_top,showTop);
        final Context context = holder.getItemView().getContext();
        SpecialService service = getService(position);
        UserInfo userInfo = service.basUserObj;
        // An empty title when the service has no user object.
        holder.setText(R.id.tv_titles, userInfo != null ? userInfo.titlesName : "");
        ImageView imageView = (ImageView) holder.getView(R.id.iv_img);

        // The placeholder image depends on the service type.
        int placeHolder = ServiceUtils.getPackIconRes(service.servType);
        ImageLoaderFactory.getInstance().displayImageResized(context,imageView,
                Uri.parse(service.getServImgUrl()), true, placeHolder, placeHolder);
        holder.setText(R.id.tv_name, service.servName);
        holder.setText(R.id.tv_desc, service.desp);
        holder.setText(R.id.tv_price, context.getString(R.string.price_symbol, service.price));
        holder.setText(R.id.tv_price_ori, context.getString(R.string.price_symbol, service.priceOri));
        holder.setText(R.id.tv_accept_name, service.acceptName);
        holder.setTextRes(R.id.tv_type_name, service.getTypeName());
        // The type label is always shown and the divider always hidden, and both receive the same
        // type background.
        holder.setVisible(R.id.tv_type_name, true);
        holder.setVisible(R.id.tv_divide, false);
        holder.setBackgroundResource(R.id.tv_type_name, service.getTypeBg());
        holder.setBackgroundResource(R.id.tv_divide, service.getTypeBg());
        TextView tv_price_ori = (TextView) holder.getView(R.id.tv_price_ori);
        // setFlags replaces all paint flags, so anti-aliasing is passed in alongside
        // strike-through.
        tv_price_ori.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
        String tags = service.tags;
        if (!TextUtils.isEmpty(tags)) {
            TagFlowLayout tagFlowLayout = (TagFlowLayout) holder.getView(R.id.tag_layout);
            // Full-width commas become ASCII commas before splitting, so "A，B,C" yields three
            // tags.
            tags = tags.replaceAll("，", ",");
            String[] tagArr = tags.split(",");
            // A new TagAdapter over this row's tags is set on every bind.
            tagFlowLayout.setAdapter(new TagAdapter(tagArr) {
                @Override
                public View getView(FlowLayout parent, int position, Object o) {
                    return buildTagView(parent, position, (String) o);
                }

               public View buildTagView(FlowLayout parent, int position, String tag) {
                    // Each tag is a TextView built in code with 2dp side padding, an outlined
                    // background, a 3dp right margin and 10sp text.
                    TextView tv_tag = new TextView(context);
                    tv_tag.setPadding(itemPadding, 0 , itemPadding, 0);
                    // mutate keeps the stroke change on this tag from altering other views that
                    // load the same drawable resource.
                    GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_general_frame_white).mutate();
                    // The color depends only on the tag's index, so the first tag in every row
                    // shares one color, and text and border use it.
                    String colorByIndex = ServiceUtils.getColorByIndex(position);
                    int color = Color.parseColor(colorByIndex);
                    drawable.setStroke(context.getResources().getDimensionPixelOffset(R.dimen.divider), color);
                    tv_tag.setBackgroundDrawable(drawable);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.rightMargin = DensityUtil.dip2px(context, 3);
                    tv_tag.setLayoutParams(lp);
                    tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tv_tag.setTextColor(color);
                    tv_tag.setText(tag);
                    return tv_tag;
                }
            });
        } else {
            ((TagFlowLayout) holder.getView(R.id.tag_layout)).removeAllViews();
        }
        if(showStatus){
            holder.setTextColorRes(R.id.tv_name,service.status == 1?R.color.black:R.color.gray_text);
            TextView tv_name = (TextView) holder.getView(R.id.tv_name);
            // Flags 0 for status 1 also drop anti-aliasing, which the next line restores.
            tv_name.getPaint().setFlags(service.status == 1?0:Paint.STRIKE_THRU_TEXT_FLAG);
            tv_name.getPaint().setAntiAlias(true);//抗锯齿
            // A service whose status is not 1 gets a Chinese suffix on its name and the mask view
            // over the row.
            tv_name.setText(service.status == 1?service.servName:service.servName+"(已下架)");
            holder.setVisible(R.id.view_mask,service.status == 1?false:true);
        }
    }

    @Override
    public int getItemCount() {
        return services == null ? 0 : services.size();
    }

    public SpecialService getService(int position) {
        return services.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_special_packet;
    }
}
