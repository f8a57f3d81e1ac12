/*
 * Lets the user pick a gift for one doctor, add a message and start payment for it, while showing
 * the doctor's card and the paged list of gifts that doctor has received. The doctor id and an
 * optional preset gift type and amount come from the fragment arguments. initViews turns the type
 * into a checked radio button, and the radio group, the custom-amount dialog and the send button
 * keep giftType and money current. Requests go through MindPresenter and answers come back as
 * EventBus events, each ignored unless it carries this fragment's presenter. A successful add
 * opens PayFragment with a PayRequest built from the same giftType, money, drId and orgId.
 */
package com.valdeza.ehealth.ui.mindgift;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.event.DoctorDetailEvent;
import com.valdeza.ehealth.event.MindAddEvent;
import com.valdeza.ehealth.event.MindListEvent;
import com.valdeza.ehealth.model.entity.PerMindInfo;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.param.PayRequest;
import com.valdeza.ehealth.ui.fragment2.PayFragment;
import com.valdeza.ehealth.ui.adapter.PerMindAdapter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.MindPresenter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.widget.dialog.GiftDialog;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.lib.util.ToastUtil;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

// 送心意
public class GiftSendFragment extends BaseFragment implements View.OnClickListener {

    // views
    ImageView backButton;
    ImageView doctorAvatar;
    EditText messageInput;
    TextView doctorNameText;
    TextView doctorRecommendText;
    TextView sendButton;
    TextView giftMoneyText;
    RadioGroup giftGroup;
    RadioButton fiveRadio;
    CommonSwipeRefreshLayout refreshLayout;
    PerMindAdapter adapter;
    TextView giftNumberText;
    LinearLayout wallLayout;

    // data
    long drId;
    /**
     * Gift type code sent with the gift and reused as the payment business type; 0 means none was
     * passed in, which initViews maps to the first radio button.
     */
    long giftType = 0;
    /**
     * Amount as a decimal string; it is parsed with BigDecimal on send and copied into the
     * PayRequest.
     */
    String money = "";
    /**
     * Taken from the doctor detail in bindDoctor; until that event arrives it keeps its default of
     * 0.
     */
    long orgId;
    /**
     * Passed to loadMindList: true for loadData and pull-to-refresh, false for load-more.
     */
    boolean isRefresh = true;
    /**
     * Gift count from the last successful list event; drives updateGiftNumber.
     */
    int total = 0; // 送的礼物

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys match the bundle MindListFragment builds when a gift picture is tapped; with
        // no arguments drId stays 0 and initViews selects the first gift.
        Bundle bundle = getArguments();
        if (bundle != null) {
            drId = bundle.getLong("drId");
            giftType = bundle.getLong("mindType");
            money = bundle.getString("mindMoney");
        }
    }

    public MindPresenter newPresenter() {
        return new MindPresenter();
    }

    @Override
    public void loadData() {
        // At first load total is still 0, so the counter starts hidden until a list event reports
        // a count.
        updateGiftNumber();
        isRefresh = true;
        requestGiftList();
    }

    public void updateGiftNumber() {
        giftNumberText.setText(getString(R.string.gift_number, total));
        // With total 3 the counter shows and the wall gets a white background; with 0 it is hidden
        // and the wall uses the common background.
        boolean hasGiftNumber = total > 0;
        giftNumberText.setVisibility(hasGiftNumber ? View.VISIBLE : View.GONE);
        wallLayout.setBackgroundResource(hasGiftNumber ? R.color.white : R.color.common_bg);
    }

    /**
     * Each refresh or load-more requests the doctor detail again as well as a page of the gift
     * list; both answers come back through the onEvent methods.
     */
    public void requestGiftList() {
        ((MindPresenter)presenter).getDoctorDetail(new long[]{drId});
        ((MindPresenter)presenter).loadMindList(drId, isRefresh);
    }

    @Override
    public void initViews() {

        wallLayout = (LinearLayout) rootView.findViewById(R.id.lin_wall);
        adapter = new PerMindAdapter();
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        doctorAvatar = (ImageView) rootView.findViewById(R.id.iv_doc_ava);
        messageInput = (EditText) rootView.findViewById(R.id.et_gift_msg);
        doctorNameText = (TextView) rootView.findViewById(R.id.tv_doc_name);
        doctorRecommendText = (TextView) rootView.findViewById(R.id.tv_doc_recommend);
        sendButton = (TextView) rootView.findViewById(R.id.tv_send_gift);
        giftMoneyText = (TextView) rootView.findViewById(R.id.tv_gift_money);
        giftGroup = (RadioGroup) rootView.findViewById(R.id.rg_group);
        fiveRadio = (RadioButton) rootView.findViewById(R.id.rb_gift_five);
        giftNumberText = (TextView) rootView.findViewById(R.id.tv_gift_number);

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        fiveRadio.setOnClickListener(this);

        // Checking one of the four fixed buttons sets both the gift code and its amount, e.g. the
        // second button gives 4004102 and "5". The custom-amount button matches no case, so its
        // values come from showMoneyDialog or the arguments instead.
        giftGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_gift_one:
                        giftType = 4004101L;
                        money = "2";
                        break;
                    case R.id.rb_gift_two:
                        giftType = 4004102L;
                        money = "5";
                        break;
                    case R.id.rb_gift_three:
                        giftType = 4004103L;
                        money = "10";
                        break;
                    case R.id.rb_gift_four:
                        giftType = 4004104L;
                        money = "20";
                        break;
                }
               // Runs on every check change, the custom button included, so the label always shows
               // the current money.
               refreshMoneyText();
            }
        });

        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                requestGiftList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                requestGiftList();
            }
        });

        // The load-more adapter wraps the gift adapter and is given the refresh layout, whose
        // load-more listener above asks for the next page.
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16));

        // RadioGroup.check fires the listener set above. So a preset type 4004103 checks the third
        // button and resets money to "10". For 4004105 no case matches, so the amount from the
        // arguments stays. Any other value, 0 included, falls back to the first button, giving
        // 4004101 and "2".
        if (giftType == 4004101)
            giftGroup.check(R.id.rb_gift_one);
        else if (giftType == 4004102)
            giftGroup.check(R.id.rb_gift_two);
        else if (giftType == 4004103)
            giftGroup.check(R.id.rb_gift_three);
        else if (giftType == 4004104)
            giftGroup.check(R.id.rb_gift_four);
        else if (giftType == 4004105)
            giftGroup.check(R.id.rb_gift_five);
        else giftGroup.check(R.id.rb_gift_one);

        super.initViews();
    }


    /**
     * Reached by a click on the custom-amount button.
     */
    private void showMoneyDialog() {

        // Money is zeroed first, so if the dialog is closed without confirming, send is refused
        // because the amount is not above 0.
        money = "0";
        refreshMoneyText();
        giftType = 4004105L;

        // The confirmed string becomes money as is; it is only checked when send is pressed.
        new GiftDialog(getActivity(), new GiftDialog.OnGiftConfirmListener() {
            @Override
            public void onGiftConfirm(String arg) {

                money = arg;
                refreshMoneyText();
            }
        }).show();
    }

    public void refreshMoneyText() {
        giftMoneyText.setText(Html.fromHtml("" + money + "元</font></b>"));
    }

    /**
     * Handles the back arrow, the custom-amount button and the send button; any other view reaches
     * the default branch and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onNavigationClick();
                break;
            case R.id.rb_gift_five:
                showMoneyDialog();
                break;
            case R.id.tv_send_gift:
                // An amount of zero or below, such as the "0" left by an unconfirmed custom
                // dialog, stops here with a toast and no request.
                BigDecimal decimal = new BigDecimal(money);
                if (decimal.compareTo(new BigDecimal(0)) <= 0) {
                    ToastUtil.showToast(getActivity(), "");
                    return;
                }
                // The loading indicator stays until a MindAddEvent from this presenter calls
                // hideLoading.
                showLoading();
                String text = messageInput.getText().toString();
                String message = "";
                // An empty input is sent as an empty string.
                if (!TextUtils.isEmpty(text))
                    message = text;

                ((MindPresenter)presenter).addMind(drId, orgId, giftType, message, money);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(DoctorDetailEvent event) {
        // Another screen with its own MindPresenter may post the same event type, so events from
        // other presenters are ignored.
        if (event.presenter != presenter)
            return;
        switch (event.eventType) {
            case 1000:
                // Only one id is requested, so the first entry is this doctor.
                bindDoctor(event.expertList.get(0));
                break;
            case 1001:
                // Without the doctor there is nothing to show, so the screen closes after the
                // error.
                showError(event);
                onNavigationClick();
                break;
        }
    }

    private void bindDoctor(DoctorDetail doctorDetail) {
        // orgId is later sent with addMind and in the PayRequest, so send relies on this event
        // having arrived first.
        orgId = doctorDetail.orgId;

        int placeHolder = AvatarRes.getDocAvatar(doctorDetail.gender, true);
        ImageLoaderFactory.getInstance().displayImageResized(getActivity(), doctorAvatar, Uri.parse(doctorDetail.getPhotoUrl()),
                true, placeHolder, placeHolder);
        doctorNameText.setText(doctorDetail.userName);
        doctorRecommendText.setText(doctorDetail.getGiftShowTitle());
    }

    // 新增心意结果
    @Subscribe
    public void onEvent(MindAddEvent event) {
        // The close type is checked before the presenter filter, so every instance of this screen
        // closes on it, not only the one that sent the gift.
        if (event.eventType == 1) { // 关闭
            onNavigationClick();
            return;
        }
        if (event.presenter != presenter)
            return;
        // Matches the showLoading call in onClick.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                Bundle bundle = new Bundle();

                PayRequest request = new PayRequest();
                request.userId = ISATApplication.getLoginUserId();
                request.money = money;
                request.orgId = orgId;

                // The id of the gift just created links the payment to it, and busiType carries
                // the same gift code.
                request.busiId = event.mindId;
                request.busiType = giftType;
                request.drId = drId;
                request.desp = getString(R.string.send_gift);
                bundle.putParcelable("request", request);
                bundle.putInt("type", 4);
                ActivityLauncher.startCommonPageWithBundle(getContext(), PayFragment.class.getName(), bundle);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(MindListEvent event) {
        if (event.presenter != presenter)
            return;
        // Stops the pull-to-refresh spinner whether the page loaded or failed.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // total is updated before the list so the counter and background match the new
                // data.
                total = event.total;
                updateGiftNumber();
                showGiftList(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    /**
     * Even an empty list shows the content view, and updateGiftNumber hides the counter when total
     * is 0. end switches the footer to its no-more-data state; otherwise the current load-more is
     * marked complete.
     */
    public void showGiftList(List<PerMindInfo> dataList, boolean end) {
        pageStateLayout.showContent();
        adapter.setData(dataList);
        if (end)
            refreshLayout.loadMoreEnd();
        else
            refreshLayout.loadMoreComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_send_gift;
    }
}
