/*
 * Displays a shared service package in a chat message and opens its detail page on tap. bind
 * stores the SpecialService and a user id string and computes the tag padding. updateViews then
 * fills the titles of the service's user, the image, name, description, current and struck-through
 * original price, type badge and a row of colored tags. Both bind and onFinishInflate call
 * updateViews, which waits until data and views both exist. A tap needs a numeric, non-zero
 * userId; a long press opens the chat list's context menu.
 */
package com.valdeza.ehealth.ui.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.service.ServiceDetailFragment;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.ServiceUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

public class PacketMessageView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener{

    SpecialService service;

    TextView titlesView;

    TextView typeNameView;

    ImageView imageView;

    TextView nameView;

    TextView priceView;

    TextView descView;

    TextView acceptNameView;

    TextView oriPriceView;

    TagFlowLayout tagLayout;

    String userId;

    /**
     * 2dp converted to pixels in bind, before updateViews builds any tag that uses it.
     */
    int padding;

    public void bind(SpecialService service, String userId) {
        this.service = service;
        this.userId = userId;
        padding = DensityUtil.dip2px(ISATApplication.getInstance(), 2.0F);
        updateViews();
    }

    public PacketMessageView(Context context) {
        super(context);
    }

    public PacketMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PacketMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        acceptNameView = (TextView) findViewById(R.id.tv_accept_name);
        titlesView = (TextView) findViewById(R.id.tv_titles);
        imageView = (ImageView) findViewById(R.id.iv_img);
        nameView = (TextView) findViewById(R.id.tv_name);
        typeNameView = (TextView) findViewById(R.id.tv_type_name);
        priceView = (TextView) findViewById(R.id.tv_price);
        descView = (TextView) findViewById(R.id.tv_desc);
        oriPriceView = (TextView) findViewById(R.id.tv_price_ori);
        tagLayout = (TagFlowLayout) findViewById(R.id.tag_layout);
        setOnClickListener(this);
        setOnLongClickListener(this);
        updateViews();
    }

    public void updateViews() {
        if(service == null) return;
        // A non-null acceptNameView is taken to mean onFinishInflate has run and all views are
        // found.
        if(acceptNameView==null) return;
        UserInfo basUserObj = service.basUserObj;
        // With no basUserObj the titles line is set to an empty string rather than keeping old
        // text.
        String titles = basUserObj != null ? basUserObj.titlesName : "";
        titlesView.setText(titles);
        // The icon for servType is given for both trailing resource arguments of the image load;
        // the picture itself comes from getServImgUrl.
        int servTypeImgResId = ServiceUtils.getPackIconRes(service.servType);
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), imageView, Uri.parse(service.getServImgUrl()),
                true, servTypeImgResId, servTypeImgResId);
        nameView.setText(service.servName);
        descView.setText(service.desp);
        priceView.setText(getContext().getString(R.string.price_symbol, service.price));
        oriPriceView.setText(getContext().getString(R.string.price_symbol, service.priceOri));
        acceptNameView.setText(service.acceptName);
        typeNameView.setText(service.getTypeName());
        typeNameView.setBackgroundResource(service.getTypeBg());
        // setFlags replaces the paint's flags with exactly strike-through plus anti-aliasing, so
        // the original price shows crossed out.
        oriPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        String tags = service.tags;
        if(!TextUtils.isEmpty(tags)){
            // Full-width commas become ASCII commas so either separator splits: "A，B,C" gives [A,
            // B, C]. split drops trailing empty pieces, so "A,B," gives two tags, while "A,,B"
            // yields an empty middle tag. An empty or null tags string skips this block and leaves
            // any previous adapter in place.
            tags= tags.replaceAll("，",",");
            String[] tagArray = tags.split(",");
            tagLayout.setAdapter(new TagAdapter(tagArray){
                @Override
                public View getView(FlowLayout parent, int position, Object o) {
                    return createTagView(parent, position, (String) o);
                }

                // Each tag is a TextView whose border and text share one color chosen by its
                // position through ServiceUtils.getColorByIndex, with 10sp text and a 3dp right
                // margin. mutate() gives this tag its own copy of the frame drawable, so setting
                // its stroke does not recolor other views using that resource.
                public View createTagView(FlowLayout parent, int position, String o) {
                    final TextView tv = new TextView(getContext());
                    tv.setPadding(padding,0,padding,0);
                    GradientDrawable gradientDrawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.bg_general_frame_white).mutate();
                    int borderColor = Color.parseColor(ServiceUtils.getColorByIndex(position));
                    gradientDrawable.setStroke(getContext().getResources().getDimensionPixelOffset(R.dimen.divider),borderColor);
                    tv.setBackgroundDrawable(gradientDrawable);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin =  DensityUtil.dip2px(getContext(), 3.0F);
                    tv.setLayoutParams(layoutParams);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tv.setTextColor(borderColor);
                    tv.setText(o);
                    return tv;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // A null or non-numeric userId is caught and leaves 0, and 0 ends the tap with nothing
        // opened. For "1024" the service goes under "service" and 1024 under "referrUserId" to the
        // detail fragment.
        long userIdValue = 0;
        try{
            userIdValue = Long.valueOf(userId);
        } catch (Exception e) {}
        if(userIdValue==0) return;
        Bundle bundle = new Bundle();
        bundle.putParcelable("service", service);
        bundle.putLong("referrUserId", userIdValue);
        ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceDetailFragment.class.getName(), bundle);
    }

    @Override
    public boolean onLongClick(View v) {
        // Registers the ChatActivity list only long enough to open its context menu and consumes
        // the press; elsewhere returns false.
        Context context = getContext();
        if(context instanceof ChatActivity) {
            ChatActivity activity = (ChatActivity) context;
            ListView view = (ListView) activity.findViewById(R.id.list);
            activity.registerForContextMenu(view);
            activity.openContextMenu(view);
            activity.unregisterForContextMenu(view);
            return true;
        }
        return false;
    }
}
