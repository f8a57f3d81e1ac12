/*
 * Shows one service package and lets the user rate and review it for a given order. loadData asks
 * EvaPresenter for the service by servId, and a successful ServInfoEvent fills in the header, the
 * prices and the colored tag chips. Commit sends the review text and the star rating. A successful
 * EvaEvent shows a toast, broadcasts a ServiceOrderOpEvent carrying the order and the new
 * evaluation id, and closes the page. Both handlers ignore events from other presenters.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.EvaEvent;
import com.valdeza.ehealth.event.ServInfoEvent;
import com.valdeza.ehealth.event.ServiceOrderOpEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.EvaPresenter;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.ServiceUtils;
import com.valdeza.lib.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServiceEvaFragment extends BaseFragment implements View.OnClickListener {

    /**
     * servId and orderId come from the arguments and stay 0 when none are given; servId drives the
     * lookup, and both are sent with the review.
     */
    long servId;
    long orderId;

    TextView acceptNameText, titlesText, typeNameText;
    ImageView imageView;
    TextView nameText, priceText, descText, priceOriText;
    TagFlowLayout tagLayout;
    EditText tipEdit;
    TextView commitText;
    RatingBar ratingBar;

    /**
     * Horizontal tag padding: 2dp converted to pixels once, at creation.
     */
    int padding;
    SpecialService service;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            servId = bundle.getLong("servId");
            orderId = bundle.getLong("orderId");
        }
        padding = DensityUtil.dp2px(ISATApplication.getInstance(), 2F);
    }

    @Override
    public String getTitle() {
        return getString(R.string.eva);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service_eva;
    }

    @Override
    public EvaPresenter createPresenter() {
        return new EvaPresenter();
    }

    @Override
    public void loadData() {
        ((EvaPresenter) presenter).loadService(servId);
    }

    @Override
    public void initViews() {
        acceptNameText = (TextView) rootView.findViewById(R.id.tv_accept_name);
        titlesText = (TextView) rootView.findViewById(R.id.tv_titles);
        typeNameText = (TextView) rootView.findViewById(R.id.tv_type_name);
        imageView = (ImageView) rootView.findViewById(R.id.iv_img);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);
        priceOriText = (TextView) rootView.findViewById(R.id.tv_price_ori);
        tagLayout = (TagFlowLayout) rootView.findViewById(R.id.tag_layout);
        tipEdit = (EditText) rootView.findViewById(R.id.et_tip);
        commitText = (TextView) rootView.findViewById(R.id.tv_commit);
        commitText.setOnClickListener(this);
        ratingBar = (RatingBar) rootView.findViewById(R.id.rb_type);

        super.initViews();
    }

    private void showService(SpecialService service) {
        this.service = service;

        UserInfo userInfo = service.basUserObj;
        String titles = "";
        // The titles line stays blank when the service has no user object.
        if (userInfo != null) {
            titles = userInfo.titlesName;
        }
        titlesText.setText(titles);

        int res = ServiceUtils.getPackIconRes(service.servType);
        // The type-specific icon serves as both the placeholder and the error image while the
        // service image loads.
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), imageView, Uri.parse(service.getServImgUrl()), true, res, res);

        nameText.setText(service.servName);
        descText.setText(service.desp);
        priceText.setText(getString(R.string.price_symbol, service.price));
        priceOriText.setText(getString(R.string.price_symbol, service.priceOri));
        acceptNameText.setText(service.acceptName);
        typeNameText.setText(service.getTypeName());
        typeNameText.setBackgroundResource(service.getTypeBg());

        // setFlags replaces all of the paint's flags, keeping anti-aliasing and adding a
        // strike-through on the original price.
        priceOriText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

        String tags = service.tags;
        if (!TextUtils.isEmpty(tags)) {
            // Full-width commas become ASCII ones first, so "a，b,c" splits into three tags "a",
            // "b" and "c". With null or empty tags no adapter is set.
            String[] arr = tags.replaceAll("，", ",").split(",");
            tagLayout.setAdapter(new TagAdapter(arr) {
                @Override
                public View getView(FlowLayout parent, int position, Object o) {
                    return createTagView(parent, position, (String) o);
                }

                public View createTagView(FlowLayout parent, int position, String o) {
                    TextView tv = new TextView(ServiceEvaFragment.this.getContext());
                    tv.setPadding(padding, 0, padding, 0);

                    // mutate gives this chip its own drawable state, so setting its stroke does
                    // not change other drawables loaded from the same resource.
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_general_frame_white).mutate();
                    // Each chip's border and text share a color chosen by its position;
                    // Color.parseColor throws IllegalArgumentException if the returned string is
                    // not a valid color.
                    int color = Color.parseColor(ServiceUtils.getColorByIndex(position));
                    drawable.setStroke(getResources().getDimensionPixelOffset(R.dimen.divider), color);
                    tv.setBackgroundDrawable(drawable);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.rightMargin = DensityUtil.dp2px(getContext(), 3);
                    tv.setLayoutParams(lp);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tv.setTextColor(color);
                    tv.setText(o);
                    return tv;
                }
            });
        }
    }

    @Subscribe
    public void onEvent(ServInfoEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                showService(event.servObj);
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        String content = tipEdit.getText().toString();
        // An empty review is rejected with a toast before any request is made.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getContext(), R.string.please_input_eva_content);
            return;
        }

        showLoading();
        ((EvaPresenter) presenter).submitEva(orderId, servId, content, (int) ratingBar.getRating());
    }

    /**
     * Tells other subscribers that this order now has an evaluation; the type is set to 2, and the
     * id comes from the success event.
     */
    public void postEvaluated(long evaId) {
        ServiceOrderOpEvent event = new ServiceOrderOpEvent();
        event.eventType = 2;
        event.orderId = orderId;
        event.evaId = evaId;
        EventBus.getDefault().post(event);
    }

    @Subscribe
    public void onEvent(EvaEvent event) {
        if (event.presenter != presenter) return;
        // Clears the loading state started in onClick, for both outcomes.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.eva_success);
                // The broadcast is posted before the page closes.
                postEvaluated(event.evaId);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

}
