/*
 * Builds the "me" tab: a header with avatar, name and bound phone, a list of entries that each
 * open another page, and a box image that pulses while the tab is visible. initViews looks up
 * every view and registers this fragment as the one click listener, and onClick dispatches on the
 * view id to an ActivityLauncher call. The header is filled from two sources, both through
 * updateUserInfo: loadData reads the cached user from ISATApplication, and onEvent repaints on a
 * MyInfoEvent of type 1000. onResume asks the UserPresenter for the logged-in user and restarts
 * the box animation, which onStop cancels.
 */
package com.valdeza.ehealth.ui.doctor;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.bloodpressure.HealthDocumentFragment;
import com.valdeza.ehealth.ui.bloodpressure.HealthReportFragment;
import com.valdeza.ehealth.ui.coupon.RecommendFragment;
import com.valdeza.ehealth.ui.family.ApplyListFragment;
import com.valdeza.ehealth.ui.family.FamilyListFragment;
import com.valdeza.ehealth.ui.followup.VisitRecordListFragment;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.mindgift.MindListFragment;
import com.valdeza.ehealth.ui.preregist.MyReportListFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.settings.SettingFragment;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.StatusBarUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * 我的
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Delegates to newPresenter so the presenter is a UserPresenter; onResume casts presenter to
     * that type, so the two must stay in step.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public UserPresenter newPresenter() {
        return new UserPresenter();
    }

    ImageView avatarImage;

    TextView nameView;

    TextView phoneView;

    LinearLayout walletLayout;

    ImageView setImage;

    LinearLayout recommendLayout;

    LinearLayout couponLayout;

    TextView signListView;

    TextView preRegistView;

    TextView inquiryView;

    TextView healthDocumentView;

    TextView medicalRecordView;

    TextView healthPlanView;

    TextView mindView;

    TextView focusCollectView;

    TextView mineFamilyView;

    TextView friendView;

    TextView followUpView;

    TextView packetView;

    ImageView boxImage;


    /**
     * Holds the current endless box animation; startAnimation replaces it and onStop cancels it.
     */
    AnimatorSet animatorSet;

    @Override
    public void initViews() {
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_ava);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
        walletLayout = (LinearLayout) rootView.findViewById(R.id.ll_wallet);
        walletLayout.setOnClickListener(this); // 财富钱包
        setImage = (ImageView) rootView.findViewById(R.id.iv_set);
        avatarImage.setOnClickListener(this); // 头像
        setImage.setOnClickListener(this); // 设置
        recommendLayout = (LinearLayout) rootView.findViewById(R.id.ll_recommend);
        recommendLayout.setOnClickListener(this); //推荐有奖
        couponLayout = (LinearLayout) rootView.findViewById(R.id.ll_coupon);
        couponLayout.setOnClickListener(this); //优惠券
        signListView = (TextView) rootView.findViewById(R.id.tv_sign_list);
        signListView.setOnClickListener(this); //我的签约
        preRegistView = (TextView) rootView.findViewById(R.id.tv_pre_regist);
        preRegistView.setOnClickListener(this); //我的预约
        inquiryView = (TextView) rootView.findViewById(R.id.tv_inquiry);
        inquiryView.setOnClickListener(this); // 在线问诊
        healthDocumentView = (TextView) rootView.findViewById(R.id.tv_health_document);
        healthDocumentView.setOnClickListener(this); // 健康档案
        medicalRecordView = (TextView) rootView.findViewById(R.id.tv_medical_record);
        medicalRecordView.setOnClickListener(this); // 门诊病历
        healthPlanView = (TextView) rootView.findViewById(R.id.tv_health_plan);
        healthPlanView.setOnClickListener(this); // 健康计划
        mindView = (TextView) rootView.findViewById(R.id.tv_mind);
        mindView.setOnClickListener(this);
        focusCollectView = (TextView) rootView.findViewById(R.id.tv_focus_collect);
        focusCollectView.setOnClickListener(this);// 收藏

        mineFamilyView = (TextView) rootView.findViewById(R.id.tv_mine_family);
        mineFamilyView.setOnClickListener(this);// 我的家人
        friendView = (TextView) rootView.findViewById(R.id.tv_friend);
        friendView.setOnClickListener(this);// 朋友
        // Pushes the avatar down by the status bar height; the cast needs the avatar's parent to
        // be a RelativeLayout or it throws.
        int statusHeight = StatusBarUtil.getStatusBarHeight(getContext());//获取状态栏高度
        ((RelativeLayout.LayoutParams) avatarImage.getLayoutParams()).topMargin = statusHeight;

        followUpView = (TextView) rootView.findViewById(R.id.tv_follow_up);
        followUpView.setOnClickListener(this);
        packetView = (TextView) rootView.findViewById(R.id.tv_packet);
        packetView.setOnClickListener(this);
        boxImage = (ImageView) rootView.findViewById(R.id.iv_box);
        super.initViews();
    }

    /**
     * Last user handed to the header; onClick puts it, possibly null, into every bundle it builds.
     */
    UserInfo userInfo;

    @Override
    public void loadData() {
        // The field is assigned before updateUserInfo, so an empty cache also clears it, while a
        // null passed from onEvent leaves the old value in place.
        userInfo = ISATApplication.getUserInfo();
        updateUserInfo(userInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((UserPresenter) presenter).getUserInfo(ISATApplication.getLoginUserId());
        // Restarted on each resume because onStop cancels it.
        startAnimation();
    }

    private void startAnimation() {
        // Cancelling the old set first keeps repeated resumes from leaving two endless animations
        // driving the same view.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(boxImage, "scaleX", 1f, 0.88f, 1f, 0.88f, 1f);
        // A repeat count of -1 repeats the animator forever; all three animators use it.
        scaleX.setRepeatCount(-1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(boxImage, "scaleY", 1f, 0.88f, 1f, 0.88f, 1f);
        scaleY.setRepeatCount(-1);

        ObjectAnimator rotate = ObjectAnimator.ofFloat(boxImage, "rotation", 0, 6, 0, -6, 0);
        rotate.setRepeatCount(-1);

        // The set's duration and interpolator are applied to each child, so one 2166 ms cycle
        // holds two shrinks to 0.88 scale and a tilt to 6 degrees then to -6, each cycle
        // decelerating.
        animatorSet.setDuration(2166);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        // play().with().with() starts all three together, so scaling and rotation stay in phase.
        animatorSet.play(scaleX).with(scaleY).with(rotate);
        animatorSet.start();

    }

    @Override
    public void onStop() {
        // Only a running set is cancelled; the next onResume builds a new one either way.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        super.onStop();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public boolean isShowBackIcon() {
        return false;
    }

    @Subscribe
    public void onEvent(MyInfoEvent event) {
        // Only type 1000 carries a user to show; other types fall through the switch and change
        // nothing.
        switch (event.eventType) {
            case 1000:
                updateUserInfo(event.userObj);
                break;
        }
    }

    /**
     * A null user resets the header to a login prompt, default avatar and empty phone, and returns
     * before the field assignment. Otherwise the avatar is loaded from the photo URL with the
     * default avatar passed for both drawable arguments, and name and bound phone fill the text
     * views.
     */
    private void updateUserInfo(UserInfo userObj) {
        if (userObj == null) {
            nameView.setText(R.string.login);
            avatarImage.setImageResource(R.drawable.ic_default_ava);
            phoneView.setText("");
            return;
        }
        userInfo = userObj;
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), avatarImage, Uri.parse(userObj.getPhotoUrl()), true, R.drawable.ic_default_ava, R.drawable.ic_default_ava);
        nameView.setText(userObj.getName());
        phoneView.setText(userObj.getBindPhone());
    }


    @Override
    public void onClick(View v) {
        // A fresh bundle is built on every click with the user and the family id, but only the
        // avatar, health document, medical record and follow-up targets pass it on.
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", userInfo);
            bundle .putLong("familyId", ISATApplication.getFamilyId());

        switch (v.getId()) {
            //个人中心
            case R.id.iv_ava:
                ActivityLauncher.startCommonPageWithBundle(getContext(), UserInfoFragment2.class.getName(), bundle);
                break;
            // 设置
            case R.id.iv_set:
                ActivityLauncher.startCommonPage(getContext(), SettingFragment.class.getName());
                break;
            //推荐有奖
            case R.id.ll_recommend:
                ActivityLauncher.startCommonPage(getContext(), RecommendFragment.class.getName());
                break;
            //优惠券
            case R.id.ll_coupon:
                ActivityLauncher.openCouponList(getContext());
                break;
            //财富钱包
            case R.id.ll_wallet:
                ActivityLauncher.startCommonPage(getContext(), WalletFragment.class.getName());
                break;
            //我的签约
            case R.id.tv_sign_list:
                ActivityLauncher.openSignList(getContext(), 0);
                break;
            //我的预约
            case R.id.tv_pre_regist:
                ActivityLauncher.startCommonPage(getContext(), MyReportListFragment.class.getName());
                break;
            //在线问诊
            case R.id.tv_inquiry:
                ActivityLauncher.openOrderCategories(getContext(), 2000104L);
                break;
            //健康档案
            case R.id.tv_health_document:
                ActivityLauncher.startCommonPageWithBundle(getContext(), HealthDocumentFragment.class.getName(), bundle);
                break;
            // 门诊病历
            case R.id.tv_medical_record:
                ActivityLauncher.startCommonPageWithBundle(getContext(), HealthReportFragment.class.getName(), bundle);
                break;
            //健康计划
            case R.id.tv_health_plan:
                ActivityLauncher.openMinePlan(getContext());
                break;
            case R.id.tv_mind:
                ActivityLauncher.startCommonPage(getContext(), MindListFragment.class.getName());
                break;
            //收藏 
            case R.id.tv_focus_collect:
                ActivityLauncher.openCollectList(getContext(), null);
                break;

            //我的家人
            case R.id.tv_mine_family:
                ActivityLauncher.startCommonPage(getContext(), FamilyListFragment.class.getName());
                break;
            //朋友
            case R.id.tv_friend:
                ActivityLauncher.startCommonPage(getContext(), ApplyListFragment.class.getName());
                break;
            case R.id.tv_follow_up:
                // The follow-up list is the only target that also gets the user's id, when a user
                // is known, on top of the shared bundle.
                if (userInfo != null) {
                    bundle.putLong("userId", userInfo.userId);
                }
                ActivityLauncher.startCommonPageWithBundle(getContext(), VisitRecordListFragment.class.getName(), bundle);
                break;
            case R.id.tv_packet:
                ActivityLauncher.openOrderStatusList(getContext());
                break;

        }
    }
}
