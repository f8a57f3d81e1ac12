/*
 * Runs an invite-and-reward page with share buttons, a QR code page, a rules web page, a reward
 * detail page and a lucky-draw page. ShareHelper is created in onCreate with the share title,
 * message, register URL and prize image. Each share button passes its target to that helper.
 * RewardPresenter loads the latest reward data, and a matching RewardEvent fills in the invite
 * count and points. The draw page opens only for a user with a name and a valid or verified ID;
 * otherwise a dialog offers the profile page.
 */
package com.valdeza.ehealth.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.socialize.share.core.SocializeMedia;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.RewardEvent;
import com.valdeza.ehealth.model.entity.ShareCallback;
import com.valdeza.ehealth.model.entity.org.AdvPic;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.activity.WebActivity;
import com.valdeza.ehealth.ui.doctor.QrCodeFragment;
import com.valdeza.ehealth.ui.doctor.UserInfoFragment;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.RewardPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.IdCardValidator;
import com.valdeza.ehealth.util.ShareHelper;
import com.valdeza.ehealth.util.ShareUtil;

import org.greenrobot.eventbus.Subscribe;

public class RecommendFragment extends BaseFragment implements View.OnClickListener {
    TextView qrCodeButton;
    TextView wechatButton;
    TextView wechatFriendButton;
    TextView sinaButton;
    TextView qqButton;
    TextView qzoneButton;
    LinearLayout ruleLayout;
    TextView drawButton;
    TextView inviteNumberText;
    TextView pointsText;
    TextView rewardDetailButton;
    /**
     * Set in onCreate, which runs before the fragment's views are created, so the share buttons
     * find it ready.
     */
    ShareHelper shareHelper;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareHelper = ShareHelper.create(getActivity(),
                new ShareCallback(ShareUtil.getShareTitle(false),
                        ShareUtil.getShareMessage(),
                        ShareUtil.getRegisterUrl(),
                        ShareUtil.getPrizeImageResId()));
    }

    @Override
    public String getTitle() {
        return getString(R.string.recommend_prize);
    }

    public RewardPresenter buildPresenter() {
        return new RewardPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void initViews() {
        qrCodeButton = rootView.findViewById(R.id.tv_qr_code);
        qrCodeButton.setOnClickListener(this);
        wechatButton = rootView.findViewById(R.id.tv_wechat);
        wechatFriendButton = rootView.findViewById(R.id.tv_wechat_friend);
        sinaButton = rootView.findViewById(R.id.tv_sina);
        qqButton = rootView.findViewById(R.id.tv_qq);
        qzoneButton = rootView.findViewById(R.id.tv_qzone);
        ruleLayout = rootView.findViewById(R.id.ll_rule);
        ruleLayout.setOnClickListener(this);
        inviteNumberText = rootView.findViewById(R.id.tv_invite_number);
        pointsText = rootView.findViewById(R.id.tv_points);
        rewardDetailButton = rootView.findViewById(R.id.tv_reward_detail);
        rewardDetailButton.setOnClickListener(this);
        drawButton = rootView.findViewById(R.id.tv_draw);
        drawButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        wechatFriendButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        ((RewardPresenter) presenter).loadLatestReward();
    }

    /**
     * WebActivity gets the page URL wrapped in an AdvPic under the ad extra, with the title as a
     * separate extra. Only url is set on the AdvPic.
     */
    public Intent buildWebIntent(String url, String title) {
        Intent intent = new Intent(getContext(), WebActivity.class);
        AdvPic advPic = new AdvPic();
        advPic.url = url;
        intent.putExtra("title", title);
        intent.putExtra("ad", advPic);
        return intent;
    }

    @Override
    public void onClick(View v) {
        // Each share button maps to one share target constant. The rules and draw items open web
        // pages through buildWebIntent, and the remaining items open common pages. Unknown ids
        // fall through with no action.
        switch (v.getId()) {
            case R.id.tv_qr_code:
                ActivityLauncher.startCommonPage(getContext(), QrCodeFragment.class.getName());
                break;
            case R.id.tv_wechat:
                share(SocializeMedia.WEIXIN);
                break;
            case R.id.tv_wechat_friend:
                share(SocializeMedia.WEIXIN_MONMENT);
                break;
            case R.id.tv_sina:
                share(SocializeMedia.SINA);
                break;
            case R.id.tv_qq:
                share(SocializeMedia.QQ);
                break;
            case R.id.tv_qzone:
                share(SocializeMedia.QZONE);
                break;
            case R.id.ll_rule:
                startActivity(buildWebIntent("http://portal.example/m/htm/award_user.html", getResources().getString(R.string.reward_rules)));
                break;
            case R.id.tv_draw:
                //抽奖须填写姓名，且身份证号校验通过或已实名认证
                final UserInfo userInfo = ISATApplication.getUserInfo();

                // The draw needs a non-empty userName and, in addition, either an idCard for which
                // validate returns YES or a non-empty idCardAuth; a null userInfo fails the check.
                // For example, a named user whose idCard the validator rejects still passes if
                // idCardAuth is set.
                IdCardValidator iv = new IdCardValidator();
                boolean hasIdInfo = false;
                if (userInfo != null &&
                        !TextUtils.isEmpty(userInfo.userName))
                    if ((!TextUtils.isEmpty(userInfo.idCard) && iv.validate(userInfo.idCard).equals("YES")) || !TextUtils.isEmpty(userInfo.idCardAuth))
                        hasIdInfo = true;

                if (hasIdInfo) {
                    // The draw page URL carries the login user id as its userid query parameter.
                    startActivity(buildWebIntent("http://portal.example/m/rotor.aspx?from=android&userid=" + ISATApplication.getLoginUserId(), getResources().getString(R.string.lucky_draw)));
                } else {
                    showInfoDialog();
                }
                break;
            case R.id.tv_reward_detail:
                ActivityLauncher.startCommonPage(getContext(), RewardDetailFragment.class.getName());
                break;
        }
    }

    /**
     * Shows a two-button prompt. Cancel only dismisses it; the right button dismisses it and then
     * opens UserInfoFragment.
     */
    private void showInfoDialog() {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();

        dialog.setTexts(getString(R.string.need_to_full_info), null);

        dialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setRightButton(getString(R.string.go_perfect), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityLauncher.startCommonPage(getContext(), UserInfoFragment.class.getName());
            }
        });

    }

    @Subscribe
    public void onEvent(RewardEvent event) {
        // Events from other presenters are ignored. Type 1000 formats totalUser and score into the
        // invite and points texts, and other types change nothing.
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                inviteNumberText.setText(getString(R.string.invite_number, event.totalUser));
                pointsText.setText(getString(R.string.current_points, event.score));
                break;
        }
    }

    /**
     * Delegates to the helper built in onCreate with fixed share content, so every target gets the
     * same title, message, link and image.
     */
    public void share(SocializeMedia target) {
        shareHelper.share(target);
    }
}
