/*
 * Shows one family member's header (avatar, name, relation, ID-card badges) above a tabbed pager
 * of detail pages, and lets the user switch member from the cached family list. familyInfo starts
 * from the launching intent and is replaced by the switch dialog or by a FamilyInfoGetEvent after
 * the detail request. Each replacement refreshes the header and rebuilds the pager while keeping
 * the current page. The pages receive the member's id, ID card number and an editable flag through
 * one Bundle.
 */
package com.valdeza.ehealth.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FamilyInfoGetEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.ui.adapter.FragmentTabAdapter;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.ui.widget.dialog.FamilyListDialog;
import com.valdeza.ehealth.util.IdCardValidator;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 家庭成员详情
 */
public class FamilyDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    TextView titleView;
    ImageView avatarView;
    TextView nameView;
    TextView relationView;
    ImageView switchButton;
    ImageView authButton;
    ImageView infoButton;

    TabLayout tabLayout;
    ViewPager viewPager;
    FragmentTabAdapter pagerAdapter;

    /**
     * Cached family list from FamilyPresenter, read again whenever the switch dialog opens.
     */
    List<FamilyInfo> families;
    /**
     * The member on screen; it must be non-null, as onCreate dereferences it while building views
     * and the request.
     */
    FamilyInfo familyInfo;
    /**
     * Initial page; the "position" extra falls back to the field's own value, which is 0 at that
     * point.
     */
    int position;

    FamilyPresenter familyPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before requestFamilyDetail so the FamilyInfoGetEvent reply has a subscriber.
        EventBus.getDefault().register(this);
        familyPresenter = new FamilyPresenter();

        Intent intent = getIntent();
        families = FamilyPresenter.getFamilyCache();
        familyInfo = intent.getParcelableExtra("familyInfo");
        position = intent.getIntExtra("position", position);
        // The layout must be set before initViews looks up views, and initViews runs before
        // refreshViews uses them.
        setContentView(R.layout.activity_family_detail);

        initViews();
        refreshViews();
        requestFamilyDetail();
    }

    public void requestFamilyDetail() {
        familyPresenter.loadFamilyInfo(familyInfo.familyId);
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        avatarView = findViewById(R.id.iv_user_ava);
        nameView = findViewById(R.id.tv_name);
        relationView = findViewById(R.id.tv_relation);
        switchButton = findViewById(R.id.iv_switch);
        authButton = findViewById(R.id.iv_auth);
        infoButton = findViewById(R.id.iv_info);
        backButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        authButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        setupViewPager();
        // Applied after the adapter is set, since the pager has no pages before that.
        viewPager.setCurrentItem(position);
    }

    public void setupViewPager() {
        Bundle bundle = new Bundle();
        bundle.putLong("familyId", familyInfo.familyId);
        bundle.putString("idcard", familyInfo.idCard);
        long userId = familyInfo.userId;
        // Editable when the member has no linked user (userId 0 or less) or the edit status is 1;
        // e.g. userId 0 gives true, userId 42 with status 0 gives false.
        bundle.putBoolean("editable", userId <= 0 || familyInfo.userDataEditStatus == 1);

        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(),
                isIdCardVerified(), familyInfo.idCardVerifyStatus, bundle);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
    }

    public void refreshViews() {
        titleView.setText(R.string.mine_family);
        ImageLoaderFactory.getInstance().displayImageResized(
                this, avatarView,
                Uri.parse(familyInfo.getPhotoUrl()),
                true,
                R.drawable.ic_default_ava,
                R.drawable.ic_default_ava);
        if (!TextUtils.isEmpty(familyInfo.name)) {
            nameView.setText(familyInfo.name);
        }
        if (!TextUtils.isEmpty(familyInfo.familyRelationName)) {
            relationView.setText(familyInfo.familyRelationName);
        }

        boolean isIdCardVerified = isIdCardVerified();// 身份证号码是否合法
        // The auth badge shows only for a valid ID card number and is selected only when the
        // verify status is 1; the info button is selected for any valid number.
        authButton.setVisibility(isIdCardVerified ? View.VISIBLE : View.GONE);
        authButton.setSelected(familyInfo.idCardVerifyStatus == 1);
        infoButton.setSelected(isIdCardVerified);
    }

    //身份证号码是否合法
    public boolean isIdCardVerified() {
        String idcard = familyInfo.idCard;
        IdCardValidator idcard2 = new IdCardValidator();
        String flag = idcard2.validate(idcard);
        // Valid only when the validator returns exactly "YES".
        return flag.equals("YES");
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.iv_switch) {
            showSwitchDialog();
        }
    }

    private void showSwitchDialog() {
        families = FamilyPresenter.getFamilyCache();
        FamilyListDialog familyListDialog = new FamilyListDialog(
                this, families, familyInfo, new FamilyListDialog.OnFamilyConfirmListener() {
            @Override
            public void onFamilyConfirmed(FamilyInfo familyInfo) {
                FamilyDetailActivity.this.familyInfo = familyInfo;
                refreshViews();

                // The pager is rebuilt for the new member, so the current page index is saved
                // first and restored after.
                int index = viewPager.getCurrentItem();
                setupViewPager();
                viewPager.setCurrentItem(index);
            }
        });
        familyListDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(FamilyInfoGetEvent event) {
        // eventType 1000 is a successful load; the loaded member replaces the current one.
        if (event.eventType == 1000) {
            setFamilyInfo(event.familyObj);
        }
    }

    private void setFamilyInfo(FamilyInfo obj) {
        this.familyInfo = obj;
        refreshViews();

        int index = viewPager.getCurrentItem();
        setupViewPager();
        viewPager.setCurrentItem(index);
    }

    public void setCurrentPage(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * Ignores msg and reloads the current member, whose result arrives through onEvent.
     */
    public void onFamilyDetailLoaded(String msg){
        familyPresenter.loadFamilyInfo(familyInfo.familyId);
    }
}
