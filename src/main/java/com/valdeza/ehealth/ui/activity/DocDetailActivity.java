/*
 * Shows a doctor detail screen. It reads a DoctorDetail, a tab name and a type from the launching
 * intent, fills the header from that doctor at once, then asks DoctorDetailPresenter for fresh
 * detail and user data keyed by the doctor's userId. Results come back through EventBus: a
 * successful DoctorDetailEvent replaces the doctor, builds the tabs and redraws the header, while
 * IMApplyAddEvent results for this screen's presenter show a toast. Focus changes return through
 * the BusiEventCallback methods. Taps are dispatched by view id in onClick.
 */
package com.valdeza.ehealth.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.BusiEvent;
import com.valdeza.ehealth.event.DoctorDetailEvent;
import com.valdeza.ehealth.event.IMApplyAddEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.doctor.ExpertStat;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.network.callback.BusiEventCallback;
import com.valdeza.ehealth.ui.fragment.gift.GiftFragment;
import com.valdeza.ehealth.ui.fragment.doctor.DynamicFragment;
import com.valdeza.ehealth.ui.fragment.doctor.IntroduceFragment;
import com.valdeza.ehealth.ui.fragment.doctor.ServiceFragment;
import com.valdeza.ehealth.ui.news.PublisherFragment;
import com.valdeza.ehealth.ui.fragment.consult.AskDoctorFragment;
import com.valdeza.ehealth.ui.adapter.TabFragmentAdapter;
import com.valdeza.ehealth.ui.presenter.FocusPresenter;
import com.valdeza.ehealth.ui.presenter.DoctorDetailPresenter;
import com.valdeza.ehealth.ui.widget.viewpaper.PagerSlidingTabStrip1;
import com.valdeza.ehealth.util.StatusBarUtil;
import com.valdeza.ehealth.util.RouteUtil;
import com.valdeza.ehealth.util.GenderUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @desp 医生详情
 */
public class DocDetailActivity extends BaseActivity implements View.OnClickListener, BusiEventCallback {

    /**
     * Starts as the intent's "doctor" extra and is replaced by the first expert of a successful
     * DoctorDetailEvent; when it is null, every guarded action does nothing.
     */
    DoctorDetail doctor;
    /**
     * Stays 0 unless the intent supplies "type"; the value 4 turns the ask button into a
     * presenter.applyAdd request instead of opening the ask page.
     */
    long type;
    ImageView backButton;
    TextView nameView;
    TextView infoView;
    ImageView avatarView;
    TextView authenticationView;
    TextView healthNumberSymbolView;
    ImageView giftView;
    TextView goodsRateView;
    TextView numConsultView;
    TextView numHotView;
    TextView numFocusView;
    TextView focusView;
    TextView askView;
    LinearLayout censusLayout;
    PagerSlidingTabStrip1 tabStrip;
    ViewPager viewPager;
    TabFragmentAdapter tabAdapter;
    /**
     * Besides sending requests, its identity is what onEvent(IMApplyAddEvent) compares against to
     * accept only this screen's results.
     */
    DoctorDetailPresenter presenter;
    /**
     * When it equals DynamicFragment's class name, the pager opens on the dynamic tab (index 1).
     */
    String tabName;
    LinearLayout bottomLayout;
    FrameLayout photoLayout;
    RelativeLayout topLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before loadDoctorData sends requests, so their result events can reach the
        // onEvent methods; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setTranslucentStatus();
        presenter = new DoctorDetailPresenter();
        Intent intent = getIntent();
        doctor = intent.getParcelableExtra("doctor");
        tabName = intent.getStringExtra("tabName");
        // The default is the field's current value, which is 0 here, so a missing extra leaves
        // type at 0.
        type = intent.getLongExtra("type", type);

        // The layout must be set before initViews, because findViewById finds nothing until then.
        setContentView(R.layout.activity_doctor_detail);
        initViews();
        loadDoctorData();
    }

    private void initViews() {
        photoLayout = (FrameLayout) findViewById(R.id.fl_photo);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        nameView = (TextView) findViewById(R.id.tv_doc_name);
        infoView = (TextView) findViewById(R.id.tv_info);
        avatarView = (ImageView) findViewById(R.id.iv_doc_ava);
        authenticationView = (TextView) findViewById(R.id.tv_authentication);
        healthNumberSymbolView = (TextView) findViewById(R.id.tv_health_number_symbol);
        healthNumberSymbolView.setOnClickListener(this);
        giftView = (ImageView) findViewById(R.id.iv_gift);
        giftView.setOnClickListener(this);
        goodsRateView = (TextView) findViewById(R.id.tv_goods_rate);
        numConsultView = (TextView) findViewById(R.id.tv_num_consult);
        numFocusView = (TextView) findViewById(R.id.tv_num_focus);
        numHotView = (TextView) findViewById(R.id.tv_num_hot);
        focusView = (TextView) findViewById(R.id.tv_focus);
        focusView.setOnClickListener(this);
        askView = (TextView) findViewById(R.id.tv_ask);
        askView.setOnClickListener(this);
        tabStrip = (PagerSlidingTabStrip1) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        bottomLayout = (LinearLayout) findViewById(R.id.lin_bottom);

        giftView.setVisibility(View.VISIBLE);
        // Fills the header from the intent's doctor before any network result arrives; it does
        // nothing if the extra was absent.
        refreshDoctorInfo();

        censusLayout = (LinearLayout) findViewById(R.id.lin_census);
        topLayout = (RelativeLayout) findViewById(R.id.re_top);
        //获取censusLayout和累计就诊量布局
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the photo height is computed only on the first layout pass,
                // when getBottom and getMeasuredHeight first hold real values.
                topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int layoutBottom = topLayout.getBottom();
                int censusLayoutHeight = censusLayout.getMeasuredHeight();
                // Makes the photo area end halfway down the census row. For example, a top bottom
                // of 600 and a census height of 121 give 600 - 60 = 540, because integer division
                // drops the half pixel.
                photoLayout.getLayoutParams().height = layoutBottom - censusLayoutHeight / 2;
            }
        });
        ((FrameLayout.LayoutParams) topLayout.getLayoutParams()).topMargin = StatusBarUtil.getStatusBarHeight(this);
    }

    /**
     * Builds three tabs in a fixed order: service (0), dynamic (1) and introduce (2). onClick
     * relies on index 0 being the ServiceFragment, and tabName relies on index 1 being the dynamic
     * tab. It runs on each successful DoctorDetailEvent, so the tabs and tabAdapter exist only
     * after the first detail result.
     */
    public void initTabs() {
        List<Category> categoryList = new ArrayList<>();
        categoryList.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.service), "service", doctor, ServiceFragment.class.getName()));
        categoryList.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.dynamic), "message", doctor, DynamicFragment.class.getName()));
        categoryList.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.introduce), "home", doctor, IntroduceFragment.class.getName()));

        tabAdapter = new TabFragmentAdapter(getSupportFragmentManager(), categoryList);
        viewPager.setAdapter(tabAdapter);

        // Any other or missing tabName leaves the pager on the first tab.
        if (tabName != null && tabName.equals(DynamicFragment.class.getName())) {
            viewPager.setCurrentItem(1);
        }
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Both requests use doctor.userId, and nothing is requested when no doctor was passed. The
     * detail result arrives in onEvent(DoctorDetailEvent).
     */
    private void loadDoctorData() {
        if (doctor != null) {
            presenter.queryDoctorDetail(new long[]{doctor.userId});
            presenter.queryUser(doctor.userId);
        }
    }

    public void refreshDoctorInfo() {
        if (doctor != null) {
            // The value returned for this gender is passed as both the target width and the target
            // height of the resized avatar.
            int size = GenderUtil.getAvatarRes(doctor.gender, true);
            ImageLoaderFactory.getInstance().displayImageResized(this, avatarView, Uri.parse(doctor.getPhotoUrl()), true, size, size);
            nameView.setText(doctor.userName);
            ExpertStat expertStat = doctor.expertStatObj;
            // Falls back to "100", so a missing stat object or an empty rate is shown as "100%".
            String rate = "100";
            if (expertStat != null) {
                if (!TextUtils.isEmpty(expertStat.rate)) {
                    rate = expertStat.rate;
                }
                // The counts are written only when expertStat is present; otherwise the views keep
                // their previous text.
                numConsultView.setText(expertStat.getNumConsult());
                numHotView.setText(expertStat.getNumHot());
                numFocusView.setText(expertStat.getNumFans());
            }
            goodsRateView.setText(rate + "%");
            // Only isFav == 1 shows has_focus; any other value shows add_focus. onClick later
            // reads this text to decide which status to send.
            focusView.setText(doctor.isFav == 1? R.string.has_focus : R.string.add_focus);

            infoView.setText(doctor.getShowTitle());
            // The badge appears only for a positive authorId; tapping it opens the publisher page
            // for that author.
            boolean hasHealthNumber = doctor.authorId > 0;
            healthNumberSymbolView.setVisibility(hasHealthNumber? View.VISIBLE : View.GONE);
            boolean isAuthentication = doctor.statusCheck == 1;
            authenticationView.setText(R.string.has_authentication);
            authenticationView.setSelected(true);
            authenticationView.setVisibility(isAuthentication? View.VISIBLE : View.GONE);
            // When both badges are visible they get the left-corner and right-corner backgrounds
            // so they sit as one pair; otherwise each gets its own full-corner background.
            if(hasHealthNumber && isAuthentication) {
                authenticationView.setBackgroundResource(R.drawable.bg_general_green_red_left_corner_selector);
                healthNumberSymbolView.setBackgroundResource(R.drawable.bg_general_yellow_right_corner);
            } else {
                authenticationView.setBackgroundResource(R.drawable.bg_general_green_red_selector);
                healthNumberSymbolView.setBackgroundResource(R.drawable.bg_general_yellow_corner);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Built for every tap and carries the doctor, possibly null, under "doctorDetail" for the
        // gift and ask pages.
        Bundle bundle = new Bundle();
        bundle.putParcelable("doctorDetail", doctor);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_gift:
                RouteUtil.startFragment(this, GiftFragment.class.getName(), bundle);
                break;
            case R.id.tv_ask:
                // With type 4 the tap sends an applyAdd request whose outcome arrives as an
                // IMApplyAddEvent. Otherwise it opens the ask page, but only once the tabs exist;
                // before the first detail result the tap does nothing.
                if (type == 4L) {
                    if (doctor != null) {
                        presenter.applyAdd(String.valueOf(doctor.userId));
                    }
                } else {
                    if (tabAdapter != null) {
                        // instantiateItem returns the fragment for position 0, which initTabs
                        // makes the service tab, so its goods list can be forwarded; if the
                        // fragment is not a ServiceFragment, null is stored instead.
                        Object serviceFragment = tabAdapter.instantiateItem(viewPager, 0);
                        bundle.putParcelableArrayList("goodsSnapInfos", serviceFragment != null && serviceFragment instanceof ServiceFragment ? ((ServiceFragment) serviceFragment).getGoodsSnapInfos() : null);
                        RouteUtil.startFragment(this, AskDoctorFragment.class.getName(), bundle);
                    }
                }
                break;
            case R.id.tv_focus:
                if (doctor != null) {
                    // The direction comes from the displayed text: add_focus sends status 1, and
                    // any other text sends 0. The new status comes back through
                    // onFocusStatusChanged.
                    if (focusView.getText().toString().equals(getString(R.string.add_focus))) {
                        new FocusPresenter(this).updateStatus(1014102L, 1000100105L, doctor.userId, 1L);
                    } else {
                        new FocusPresenter(this).updateStatus(1014102L, 1000100105L, doctor.userId, 0L);
                    }
                }
                break;
            case R.id.tv_health_number_symbol:
                if (doctor != null) {
                    // Only authorId carries data; the name and description are empty strings, and
                    // the info is passed under "publisher".
                    AuthorInfo info = new AuthorInfo();
                    info.authorId = doctor.authorId;
                    info.authorName = "";
                    info.desp = "";
                    Bundle bd = new Bundle();
                    bd.putParcelable("publisher", info);
                    RouteUtil.startFragment(this, PublisherFragment.class.getName(), bd);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(DoctorDetailEvent event) {
        // Only type 1000 with a non-empty list is handled: its first element replaces doctor, then
        // the tabs are rebuilt and the header is redrawn. Other types are ignored.
        switch (event.eventType) {
            case 1000:
                if (event.expertList != null && event.expertList.size() > 0) {
                    doctor = event.expertList.get(0);
                    initTabs();
                    refreshDoctorInfo();
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(IMApplyAddEvent event) {
        // Identity comparison, so applyAdd results from other presenters are ignored.
        if (event.presenter == presenter) {
            switch (event.eventType) {
                // 1000 shows a success toast and closes the screen; 1001 shows the error message
                // derived from the event and keeps the screen open.
                case 1000:
                    com.valdeza.lib.util.ToastUtil.show(this, R.string.request_success);
                    finish();
                    break;
                case 1001:
                    com.valdeza.lib.util.ToastUtil.show(ISATApplication.getInstance(), RouteUtil.getErrorMessage(ISATApplication.getInstance(), event));
                    break;
            }
        }
    }



    @Override
    public void onFocusStatusChanged(BaseEvent event) {
        // Assumes the event is a BusiEvent. Its status is copied into doctor.isFav so that later
        // header refreshes keep it.
        long isFav = ((BusiEvent) event).currentStatus;

        if (doctor != null) {
            doctor.isFav = isFav;
        }
        // This text is what the next focus tap compares against add_focus to choose between status
        // 1 and 0.
        focusView.setText(doctor.isFav == 1? R.string.has_focus : R.string.add_focus);
    }

    @Override
    public void onRequestFailed(BaseEvent event) {
        // Any failed request is reported as a toast built from the event's error message.
        com.valdeza.lib.util.ToastUtil.show(ISATApplication.getInstance(), RouteUtil.getErrorMessage(ISATApplication.getInstance(), event));
    }
}
