/*
 * Shows one signing record in detail and offers actions that depend on its status. onCreate reads
 * the record and an authority flag from the arguments, loadData asks SignAddPresenter for fresh
 * details by signId, and the SignDetailEvent reply fills every view through showSignInfo.
 * showSignInfo chooses the labels of the two action buttons from status and isEnd, and for an open
 * unpaid record it starts a countdown that marks the record ended when it runs out. Clicks on
 * those buttons are dispatched by the label text they currently show, so showSignInfo decides
 * which action a click triggers. SignOpEvent replies change the local record and redraw it without
 * another load.
 */
package com.valdeza.ehealth.ui.sign;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.event.SignDetailEvent;
import com.valdeza.ehealth.event.SignOpEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.sign.PackInfo;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import com.valdeza.ehealth.model.param.PayRequest;
import com.valdeza.ehealth.model.param.SignOpRequest;
import com.valdeza.ehealth.ui.adapter.PackPriceAdapter;
import com.valdeza.ehealth.ui.bloodpressure.HealthDocumentFragment;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.fragment2.PayFragment;
import com.valdeza.ehealth.ui.home.OrgListFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SignAddPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil;
import com.valdeza.ehealth.util.ServiceStatusUtils;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

public class SignDetailFragment extends BaseFragment implements View.OnClickListener {

    ImageView avatarView;
    TextView surnameView;
    TextView contUrlView;
    TextView packsView;
    TextView clientNameView;
    ImageView sexView;
    TextView linkView;
    ImageView userArrowView;
    TextView priceView;
    LinearLayout userInfoLayout;
    LinearLayout orderInfoLayout;
    LinearLayout statusLayout;
    TextView menu1View;
    TextView menu2View;
    RecyclerView recyclerView;
    TextView orgNameView;
    TextView orgTelView;
    ImageView orgLogoView;
    TextView orderNumView;
    TextView signTeamView;
    TextView registDocView;
    TextView signTimeView;
    ImageView orgArrowView;

    /**
     * Starts as the record passed in the arguments and is replaced by the server copy in
     * showSignInfo. getTitle and loadSignDetail dereference it, so the arguments must carry
     * "signInfo".
     */
    SignInfo signInfo;
    PackPriceAdapter packAdapter;
    /**
     * Only one timer is kept: startCountDown cancels the previous one before creating another, and
     * onDestroy cancels the last.
     */
    CountDownTimer countDownTimer;
    /**
     * totalMillis is set once per countdown as deadline minus now; remainingMillis follows each
     * tick and becomes 0 on finish.
     */
    long remainingMillis, totalMillis;
    /**
     * Stays true when there are no arguments at all, but a Bundle without "authority" yields false
     * from getBoolean, which hides the status panel.
     */
    boolean hasAuthority = true;

    /**
     * Delegates to newPresenter, so the presenter is a SignAddPresenter; every cast to
     * SignAddPresenter in this class depends on that.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public SignAddPresenter newPresenter() {
        return new SignAddPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            signInfo = bundle.getParcelable("signInfo");
            hasAuthority = bundle.getBoolean("authority");
        }
    }

    @Override
    public String getTitle() {
        // The title text is derived from status and isEnd of the current record, so it changes
        // once a reload or an operation changes them.
        return ServiceStatusUtils.getSignStatusText(signInfo.status, signInfo.isEnd);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_detail_1;
    }

    @Override
    public void initViews() {
        // Binds every view and registers this fragment as the click listener for the contract
        // link, the pack names, the user and organisation rows and both action buttons;
        // super.initViews is called only after all of them are bound.
        toolbar.setNavigationIcon(R.drawable.ic_home_back);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_user_ava);
        surnameView = (TextView) rootView.findViewById(R.id.tv_surname);
        contUrlView = (TextView) rootView.findViewById(R.id.tv_contUrl);
        contUrlView.setOnClickListener(this);
        packsView = (TextView) rootView.findViewById(R.id.tv_packs);
        packsView.setOnClickListener(this);
        clientNameView = (TextView) rootView.findViewById(R.id.tv_client_name);
        sexView = (ImageView) rootView.findViewById(R.id.iv_sex);
        linkView = (TextView) rootView.findViewById(R.id.tv_link);
        userArrowView = (ImageView) rootView.findViewById(R.id.iv_user_arrow);
        priceView = (TextView) rootView.findViewById(R.id.tv_price);
        userInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_info);
        userInfoLayout.setOnClickListener(this);
        orderInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_order_info);
        orderInfoLayout.setOnClickListener(this);
        statusLayout = (LinearLayout) rootView.findViewById(R.id.ll_status);
        menu1View = (TextView) rootView.findViewById(R.id.tv_menu1);
        menu2View = (TextView) rootView.findViewById(R.id.tv_menu2);
        menu1View.setOnClickListener(this);
        menu2View.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The pack price list uses a transparent divider, so items are separated only by the
        // divider_5 spacing.
        DividerItemDecoration divider = new DividerItemDecoration(R.color.transparent, getContext(),
                R.dimen.divider_5, 0);
        recyclerView.addItemDecoration(divider);
        packAdapter = new PackPriceAdapter();
        recyclerView.setAdapter(packAdapter);

        orgNameView = (TextView) rootView.findViewById(R.id.tv_org_name);
        orgTelView = (TextView) rootView.findViewById(R.id.tv_org_tel);
        orgLogoView = (ImageView) rootView.findViewById(R.id.iv_org_logo);
        orderNumView = (TextView) rootView.findViewById(R.id.tv_order_num);
        signTeamView = (TextView) rootView.findViewById(R.id.tv_sign_team);
        registDocView = (TextView) rootView.findViewById(R.id.tv_regist_doc);
        signTimeView = (TextView) rootView.findViewById(R.id.tv_sign_time);
        orgArrowView = (ImageView) rootView.findViewById(R.id.iv_org_arrow);

        super.initViews();
    }

    @Override
    public void loadData() {
        // The loading state stays up until a SignDetailEvent for this presenter arrives, which
        // then shows content or an error.
        pageStateLayout.showLoading();
        loadSignDetail();
    }

    private void loadSignDetail() {
        ((SignAddPresenter) presenter).loadSignDetail(signInfo.signId);
    }

    /**
     * Ignores a null record and keeps the current one. Otherwise it replaces signInfo, so later
     * clicks, the countdown and operation replies all work on the server copy.
     */
    private void showSignInfo(SignInfo sign) {
        if (sign == null) return;
        signInfo = sign;
        initTitle();

        sign.initCardNumberAndName();
        // contPackName holds comma-separated names; for example "A,B" is shown as "A / B". It must
        // not be null.
        packsView.setText(sign.contPackName.replaceAll(",", " / "));
        clientNameView.setText(sign.clientName);
        // clientSex is compared with the localized male and female strings, and any other value
        // clears the icon. It is dereferenced, so it must not be null.
        if (sign.clientSex.equals(ISATApplication.getInstance().getString(R.string.male))) {
            sexView.setImageResource(R.drawable.ic_male);
        } else if (sign.clientSex.equals(ISATApplication.getInstance().getString(R.string.female))) {
            sexView.setImageResource(R.drawable.ic_female);
        } else {
            sexView.setImageBitmap(null);
        }
        linkView.setText(sign.linkTel);
        // The user row gets no arrow, while the organisation row gets one further down; only the
        // organisation row click opens another screen.
        userArrowView.setVisibility(View.INVISIBLE);
        priceView.setText(getString(R.string.sign_price, sign.money));

        surnameView.setText(sign.firstName);
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), avatarView, Uri.parse(sign.getUserAva()), true,
                R.color.transparent, R.color.transparent);
        orderNumView.setText(String.valueOf(sign.signId));
        // When teamObj is null, the team, organisation name, telephone and logo views keep
        // whatever text they had before.
        TeamInfo team = sign.teamObj;
        if (team != null) {
            signTeamView.setText(team.getTeamName());
            orgNameView.setText(team.getOrgNames());
            orgTelView.setText(team.orgTel);
            ImageLoaderFactory.getInstance().displayImageResized(getContext(), orgLogoView, Uri.parse(team.getOrgLogo()), true,
                    R.drawable.ic_org_logo, R.drawable.ic_org_logo);
        }
        registDocView.setText(sign.getRegistUser());
        signTimeView.setText(sign.getShortTime());
        orgArrowView.setVisibility(View.VISIBLE);

        packAdapter.setPacks(sign.signPackList);
        // The action panel is shown only when the caller granted authority and ServiceStatusUtils
        // allows operations for this status, isEnd and leaderId.
        statusLayout.setVisibility(hasAuthority && ServiceStatusUtils.isSignOpAllowed(sign.status, sign.isEnd,
                sign.leaderId) ? View.VISIBLE : View.GONE);
        // Button labels by status: 1 open gives cancel and pay with a countdown, 1 ended gives
        // sign again, 2 gives cancel or sign again, 3 gives service plan plus contact doctor or
        // sign again, 4 gives service plan and sign again. Any other status leaves both buttons as
        // they were.
        switch (sign.status) {
            case 1://待付款
                if (sign.isEnd == 0) {
                    menu1View.setVisibility(View.VISIBLE);
                    menu2View.setVisibility(View.VISIBLE);
                    menu1View.setText(R.string.cancel);
                    menu2View.setText(R.string.to_pay);
                    // The countdown later appends the remaining time to this label, which is why
                    // onClick matches the pay label with contains rather than equals.
                    startCountDown(getString(R.string.to_pay), sign.payDeadTime);
                } else {
                    menu1View.setText(R.string.sign_once_more);
                    menu1View.setVisibility(View.VISIBLE);
                    menu2View.setVisibility(View.GONE);
                }
                break;
            case 2://申请中
                menu1View.setVisibility(View.VISIBLE);
                if (sign.isEnd == 0) {
                    menu1View.setText(R.string.cancel);
                    menu2View.setVisibility(View.GONE);
                } else {
                    menu1View.setText(R.string.sign_once_more);
                    menu2View.setVisibility(View.GONE);
                }
                break;
            case 3://已签约
                menu1View.setVisibility(View.VISIBLE);
                menu2View.setVisibility(View.VISIBLE);
                menu1View.setText(R.string.service_plan);
                if (sign.isEnd == 1) {
                    menu2View.setText(R.string.sign_once_more);
                } else {
                    menu2View.setText(R.string.contact_doc);
                }
                break;
            case 4:

                menu1View.setVisibility(View.VISIBLE);
                menu1View.setText(R.string.service_plan);
                menu2View.setVisibility(View.VISIBLE);
                menu2View.setText(R.string.sign_once_more);
                break;
        }
    }

    /**
     * Measures the time left until the payment deadline and counts it down once per second.
     * Example: a deadline of 10:30:00 read at 10:00:00 gives totalMillis 1,800,000, or 1800 ticks.
     * A deadline already in the past marks the record ended at once and redraws; with isEnd 1,
     * status 1 takes the branch that starts no timer, so the redraw does not loop.
     */
    private void startCountDown(final String payStr, String payDeadTime) {
        long endMillis = DateUtil.parseMillis(payDeadTime, "yyyy-MM-dd HH:mm:ss");
        long cur = new Date().getTime();
        totalMillis = endMillis - cur;
        remainingMillis = totalMillis;
        // Each redraw of an open unpaid record calls this method again, and without this cancel,
        // several timers would write to menu2View at the same time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (totalMillis > 0) {
            countDownTimer = new CountDownTimer(totalMillis, 1000) {

                @Override
                public void onTick(long l) {
                    remainingMillis = l;
                    // Each tick rewrites the whole label as the pay text plus a bracketed
                    // remaining time, so the label never keeps an older value.
                    menu2View.setText(payStr + "(\u8fd8\u5269" + DateUtil.formatCountdown(l) + ")");
                }

                @Override
                public void onFinish() {
                    // On expiry the record is treated as ended and redrawn, so menu1 becomes sign
                    // again and menu2 is hidden.
                    remainingMillis = 0;
                    signInfo.isEnd = 1;
                    showSignInfo(signInfo);
                }
            };
            countDownTimer.start();
        } else {
            signInfo.isEnd = 1;
            showSignInfo(signInfo);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a running timer from touching the views or redrawing after the
        // fragment is destroyed.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Subscribe
    public void onEvent(SignDetailEvent event) {
        // Every subscriber receives bus events, so replies requested by other presenters are
        // ignored. eventType 1000 carries the record and 1001 an error.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                pageStateLayout.showContent();
                showSignInfo(event.signObj);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // A single Bundle is created for each click and filled only by the branches that open a
        // screen with arguments.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.ll_user_info:

                long userId = signInfo.userId;
                int userIdSign = userId < 0 ? -1 : userId == 0 ? 0 : 1;
                break;
            case R.id.ll_order_info:

                // The organisation home opens only when the record has a team, using that team's
                // organisation id.
                TeamInfo backup = signInfo.teamObj;
                if (backup != null) {
                    ActivityLauncher.openOrgHomeById(getContext(), backup.getOrgId());
                }
                break;
            case R.id.tv_contUrl:
                // The contract address is passed unchanged to SignContractFragment under
                // "contUrl".
                bundle.putString("contUrl", signInfo.contUrl);
                ActivityLauncher.startCommonPageWithBundle(getContext(), SignContractFragment.class.getName(), bundle);
                break;
            case R.id.tv_menu1:
                // menu1 labels are compared exactly with the three labels that showSignInfo can
                // set on it.
                String text1 = menu1View.getText().toString();
                if (text1.equals(getString(R.string.sign_once_more))) {
                    ActivityLauncher.startCommonPage(getContext(), OrgListFragment.class.getName());
                } else if (text1.equals(getString(R.string.service_plan))) {
                    ActivityLauncher.openServicePlan(getContext(), signInfo);
                } else if (text1.equals(getString(R.string.cancel))) {
                    showCancelDialog(signInfo);
                }
                break;
            case R.id.tv_menu2:
                // When the record has no team, the payment uses the record's own teamName and
                // orgId instead of the team's values.
                String text2 = menu2View.getText().toString();
                if (text2.contains(getString(R.string.to_pay))) {
                    TeamInfo team = signInfo.teamObj;
                    goToPay(signInfo.money, signInfo.signId, team != null ? team.getTeamName() : signInfo.teamName,
                            signInfo.contPackName, signInfo.payDeadTime, team != null ? team.getOrgId() : signInfo.orgId);
                } else if (text2.equals(getString(R.string.sign_once_more))) {
                    ActivityLauncher.startCommonPage(getContext(), OrgListFragment.class.getName());
                } else if (text2.equals(getString(R.string.contact_doc))) {
                    TeamInfo team = signInfo.teamObj;

                    // The members are copied before Collections.sort, so team.userList keeps its
                    // order, and the elements must be Comparable for the sort. With no team or no
                    // member list, an empty list is passed.
                    ArrayList list = new ArrayList<>();
                    if (team != null && team.userList != null) {
                        list.addAll(team.userList);
                    }
                    Collections.sort(list);
                    bundle.putParcelableArrayList("userList", list);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), TeamMembersFragment.class.getName(), bundle);
                } else if (text2.equals(getString(R.string.contact_patient))) {
                    ActivityLauncher.openChat(getContext(), signInfo.userId);
                } else if (text2.contains(getString(R.string.affirm))) {
                    ((SignAddPresenter) presenter).auditSign(signInfo.signId, 1L, 1L, "");
                }
                break;
            case R.id.tv_packs:
                // More than one pack opens the pack list screen, exactly one opens its detail
                // directly, and a null or empty list does nothing.
                if (signInfo.signPackList != null && !signInfo.signPackList.isEmpty()) {
                    if (signInfo.signPackList.size() > 1) {
                        ArrayList<PackInfo> list = new ArrayList<>();
                        list.addAll(signInfo.signPackList);
                        bundle.putParcelableArrayList("packList", list);
                        ActivityLauncher.startCommonPageWithBundle(getContext(), SignPackListFragment.class.getName(), bundle);
                    } else {
                        PackInfo pack = signInfo.signPackList.get(0);
                        bundle.putString("ptName", pack.ptName);
                        bundle.putParcelable("packInfo", pack);
                        bundle.putBoolean("packPrice", true);
                        ActivityLauncher.startCommonPageWithBundle(getContext(), PackDetailFragment.class.getName(), bundle);
                    }
                }
                break;
        }
    }

    /**
     * The dialog is shown first and then given its text and buttons. The left button only
     * dismisses it, while the right button dismisses it and sends auditSign for the given record.
     * The result arrives later as a SignOpEvent.
     */
    public void showCancelDialog(final SignInfo signInfo) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(getString(R.string.cancel_family_sign_tip), null);
        dialog.setLeftButton(getString(R.string.consider), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((SignAddPresenter) presenter).auditSign(signInfo.signId, 2L, 1L, "");
            }
        });
    }

    @Subscribe
    public void onEvent(MyInfoEvent event) {
        // This handler and its 1000/1001 split follow the same presenter filter as the other event
        // handlers.
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();

        switch (event.eventType) {
            case 1000:
                Bundle bundle = new Bundle();
                bundle.putParcelable("userInfo", event.userObj);
                if (event.userObj != null) {
                    // familyId is added only when a user object came back; the health document
                    // screen still opens when it is null.
                    bundle.putLong("familyId", event.userObj.familyId);
                }
                ActivityLauncher.startCommonPageWithBundle(getActivity(), HealthDocumentFragment.class.getName(), bundle);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(SignOpEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                SignOpRequest request = event.request;
                if (request != null) {
                    ToastUtil.show(getContext(), R.string.op_success);
                    if (signInfo != null) {
                        ServiceStatusUtils.applySignOp(signInfo, request);
                        showSignInfo(signInfo);
                    }
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * Builds a PayRequest for the logged-in user and opens PayFragment with it. The busiType and
     * "type" constants are passed on unchanged. docName, orderName and payDeadline are only
     * display texts for the payment page.
     */
    public void goToPay(String money, long busiId, String docName, String orderName, String payDeadline, long orgId) {
        PayRequest request = new PayRequest();
        request.userId = ISATApplication.getLoginUserId();
        request.orgId = orgId;
        request.money = money;
        request.busiId = busiId;

        request.busiType = 1000110;
        request.desp = getString(R.string.home_doctor_sign);

        Bundle bundle = new Bundle();
        bundle.putParcelable("request", request);
        bundle.putInt("type", 8106104);
        bundle.putString("docName", docName);
        bundle.putString("orderName", orderName);
        bundle.putString("payDeadline", payDeadline);
        ActivityLauncher.startCommonPageWithBundle(getContext(), PayFragment.class.getName(), bundle);
    }
}
