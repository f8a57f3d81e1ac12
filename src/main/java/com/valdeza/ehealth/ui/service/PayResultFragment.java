/*
 * Shows the details of a service just paid for. onCreate reads the service, order and organisation
 * ids from the arguments, and initViews binds the views and both buttons. loadData asks the
 * EvaPresenter for the service by servId. The matching ServInfoEvent either fills every view
 * through showService or shows the error. Each button opens a follow-up page, the organisation
 * home at a tab or the order detail for orderId, and then calls onNavigationClick.
 */
package com.valdeza.ehealth.ui.service;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ServInfoEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.EvaPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.ServiceUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.greenrobot.eventbus.Subscribe;

public class PayResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * servId, orderId and orgId come from the arguments under the same key names, and stay 0 when
     * there are no arguments or a key is missing, since Bundle.getLong defaults to 0.
     */
    long servId;

    long orderId;

    long orgId;

    /**
     * Horizontal padding for each tag view, 2dp converted to pixels once in onCreate so
     * buildTagView does not recompute it per tag.
     */
    int padding;

    TextView acceptNameView;

    TextView titlesView;

    TextView typeNameView;

    ImageView imageView;

    TextView nameView;

    TextView priceView;

    TextView descView;

    TextView priceOriView;

    TagFlowLayout tagLayout;

    TextView price1View;

    TextView againView;

    TextView detailView;

    @Override
    public BasePresenter createPresenter() {
        return createServPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments all three ids stay 0, so loadData then requests service 0.
        if (bundle != null) {
            servId = bundle.getLong("servId");
            orderId = bundle.getLong("orderId");
            orgId = bundle.getLong("orgId");
        }
        padding = DensityUtil.dp2px(ISATApplication.getInstance(), 2);
    }

    @Override
    public String getTitle() {
        return getString(R.string.pay_success);
    }

    public EvaPresenter createServPresenter() {
        return new EvaPresenter();
    }

    @Override
    public void initViews() {
        acceptNameView = (TextView) rootView.findViewById(R.id.tv_accept_name);
        titlesView = (TextView) rootView.findViewById(R.id.tv_titles);
        typeNameView = (TextView) rootView.findViewById(R.id.tv_type_name);
        imageView = (ImageView) rootView.findViewById(R.id.iv_img);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        priceView = (TextView) rootView.findViewById(R.id.tv_price);
        descView = (TextView) rootView.findViewById(R.id.tv_desc);
        priceOriView = (TextView) rootView.findViewById(R.id.tv_price_ori);
        tagLayout = (TagFlowLayout) rootView.findViewById(R.id.tag_layout);
        price1View = (TextView) rootView.findViewById(R.id.tv_price_1);
        againView = (TextView) rootView.findViewById(R.id.tv_again);
        detailView = (TextView) rootView.findViewById(R.id.tv_detail);
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        againView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service_pay_success;
    }

    /**
     * Fills the page from one SpecialService; the titles line is left blank when the service
     * carries no basUserObj.
     */
    private void showService(SpecialService service) {
        String titlesName = "";
        UserInfo userInfo = service.basUserObj;
        if (userInfo != null) {
            titlesName = userInfo.titlesName;
        }
        titlesView.setText(titlesName);
        int defaultRes = ServiceUtils.getPackIconRes(service.servType);
        // The icon chosen by servType is passed for both fallback arguments, so every service type
        // keeps its own icon when the image URL cannot be shown.
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), imageView, Uri.parse(service.getServImgUrl()),
                true, defaultRes, defaultRes);
        nameView.setText(service.servName);
        descView.setText(service.desp);
        // The paid price appears twice, in priceView and price1View, while priceOriView holds the
        // original price.
        priceView.setText(getString(R.string.price_symbol, service.price));
        price1View.setText(getString(R.string.price_symbol, service.price));
        priceOriView.setText(getString(R.string.price_symbol, service.priceOri));
        acceptNameView.setText(service.acceptName);
        typeNameView.setText(service.getTypeName());
        typeNameView.setBackgroundResource(service.getTypeBg());
        // Paint.setFlags replaces all paint flags, so only anti-aliasing and strike-through remain
        // on the original price.
        priceOriView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

        String tags = service.tags;
        // A null or empty tags string leaves tagLayout without an adapter, so no tags are drawn.
        if (!TextUtils.isEmpty(tags)) {
            // 去掉中文，
            tags = tags.replaceAll("，",",");
            final String[] tagArray = tags.split(",");
            tagLayout.setAdapter(new com.zhy.view.flowlayout.TagAdapter(tagArray) {
                @Override
                public View getView(FlowLayout parent, int position, Object o) {
                    return buildTagView(parent, position, (String) o);
                }

                public View buildTagView(FlowLayout parent, int position, String tag) {
                    TextView tv = new TextView(getContext());
                    tv.setPadding(padding, 0, padding, 0);
                    // mutate() gives this tag its own drawable state, so setting its stroke colour
                    // does not recolour other views using the same drawable resource.
                    GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.bg_general_frame_white).mutate();
                    // The colour depends only on the tag's position, and the same colour is used
                    // for the border and the text.
                    int color = Color.parseColor(ServiceUtils.getColorByIndex(position));
                    background.setStroke(getResources().getDimensionPixelOffset(R.dimen.divider), color);
                    tv.setBackgroundDrawable(background);
                    // A 3dp right margin spaces the tags apart.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = DensityUtil.dp2px(getContext(), 3);
                    tv.setLayoutParams(params);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tv.setTextColor(color);
                    tv.setText(tag);
                    return tv;
                }
            });
        }
    }

    @Override
    public void loadData() {
        ((EvaPresenter) presenter).loadServInfo(servId);
    }

    @Subscribe
    public void onEvent(ServInfoEvent event) {
        // EventBus delivers each ServInfoEvent to every registered subscriber, so events from
        // other fragments' presenters are dropped here.
        if (event.presenter != presenter) {
            return;
        }
        // Event type 1000 fills the page and 1001 shows the error; any other type is ignored.
        switch (event.eventType) {
            case 1000:
                showService(event.servObj);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_again:
                ActivityLauncher.openOrgHomeAtTab(getContext(), orgId, 2);
                break;
            case R.id.tv_detail:
                Bundle bundle = new Bundle();
                bundle.putLong("orderId", orderId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceOrderDetailFragment.class.getName(), bundle);
                break;
        }
        // Runs after either button, once the next page has been started.
        onNavigationClick();
    }
}
