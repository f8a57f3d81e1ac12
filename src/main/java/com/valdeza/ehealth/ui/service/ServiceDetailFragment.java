/*
 * Shows one service pack's details and lets the viewer buy it, open the provider's pages, chat
 * with the provider, list all evaluations or share the pack to a given account. The SpecialService
 * from the arguments is bound in initViews so the page fills at once. loadData then asks
 * EvaPresenter for fresh info, and the ServInfoEvent result replaces service, rebinds it and adds
 * the avatar and evaluation rows. servType controls which provider links are shown, which image is
 * used and which chat account is opened. Share results come back as ImShareEvent.
 */
package com.valdeza.ehealth.ui.service;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.ServInfoEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.Evaluated;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.CommonViewHolder;
import com.valdeza.ehealth.ui.adapter.EvaluatedAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.fragment2.EvaluationListFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.EvaPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.ImageToast;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import com.tencent.TIMConversationType;

/**
 * 服务包详情
 */
public class ServiceDetailFragment extends BaseFragment implements View.OnClickListener {
    TextView name;
    TextView priceOri;
    TextView price;
    TextView days;
    TextView daysTip;
    WebView webView;
    TextView acceptName;
    TextView deptTitles;
    TextView orgName;
    ImageView avatar;
    TextView homeLink;
    TextView orgHome;
    TextView buyButton;
    TextView ptText;
    TextView scopeText;
    TextView useContent;
    TextView processTip;
    LinearLayout evaLayout;
    TextView evaTotal;
    TextView allComment;
    LinearLayout commentList;
    TextView price1;

    ImageView customerIcon;
    LinearLayout buyLayout;
    TextView sendButton;

    /**
     * Must be supplied in the arguments: bindData from initViews and loadData both dereference it
     * without a null check.
     */
    SpecialService service;

    /**
     * When non-empty, the send button is shown and tapping it shares the pack to this account.
     */
    String account;
    /**
     * getLong returns 0 when the key is absent. The value is only forwarded to PatientBindFragment
     * when the user buys.
     */
    long referrUserId;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            service = (SpecialService) bundle.getParcelable("service");
            account = bundle.getString("account");
            referrUserId = bundle.getLong("referrUserId");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.personalized_service_package);
    }

    public EvaPresenter buildPresenter(){
        return new EvaPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service_detail;
    }

    @Override
    public void initViews() {
        processTip = (TextView) rootView.findViewById(R.id.tv_process_tip);
        String process = getString(R.string.service_process_tip);
        // The string resource holds markup, and Html.fromHtml turns it into styled text.
        processTip.setText(Html.fromHtml(process));
        name = (TextView) rootView.findViewById(R.id.tv_name);
        priceOri = (TextView) rootView.findViewById(R.id.tv_price_ori);
        // setFlags replaces all paint flags, so anti-aliasing is set again alongside
        // strike-through to draw the original price crossed out.
        priceOri.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
        price = (TextView) rootView.findViewById(R.id.tv_price);
        days = (TextView) rootView.findViewById(R.id.tv_days);
        daysTip = (TextView) rootView.findViewById(R.id.tv_days_tip);
        webView = (WebView) rootView.findViewById(R.id.web_view);
        acceptName = (TextView) rootView.findViewById(R.id.tv_accept_name);
        deptTitles = (TextView) rootView.findViewById(R.id.tv_dept_titles);
        orgName = (TextView) rootView.findViewById(R.id.tv_org_name);
        avatar = (ImageView) rootView.findViewById(R.id.iv_ava);
        homeLink = (TextView) rootView.findViewById(R.id.tv_home);
        orgHome = (TextView) rootView.findViewById(R.id.tv_org_home);
        ptText = (TextView) rootView.findViewById(R.id.tv_pt);
        scopeText = (TextView) rootView.findViewById(R.id.tv_scope);
        useContent = (TextView) rootView.findViewById(R.id.tv_use_content);
        evaLayout = (LinearLayout) rootView.findViewById(R.id.ll_eva);
        commentList = (LinearLayout) rootView.findViewById(R.id.lin_comment_list);
        evaTotal = (TextView) rootView.findViewById(R.id.tv_eva_total);
        allComment = (TextView) rootView.findViewById(R.id.tv_all_comment);
        allComment.setOnClickListener(this);
        price1 = (TextView) rootView.findViewById(R.id.tv_price_1);
        buyButton = (TextView) rootView.findViewById(R.id.tv_buy);
        buyButton.setOnClickListener(this);
        orgHome.setOnClickListener(this);
        homeLink.setOnClickListener(this);
        // bindData runs here because it only touches the views found above; the chat icon, buy
        // layout and send button are looked up afterwards and bindData does not use them.
        bindData();

        customerIcon = (ImageView) rootView.findViewById(R.id.iv_customer);
        customerIcon.setOnClickListener(this);
        buyLayout = (LinearLayout) rootView.findViewById(R.id.ll_buy);
        sendButton = (TextView) rootView.findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);

        sendButton.setVisibility(TextUtils.isEmpty(account) ? View.GONE : View.VISIBLE);
        super.initViews();
    }

    /**
     * Called twice: once from initViews with the argument object and again from showDetail with
     * the loaded one. It sets only text and visibility, so running it again simply overwrites the
     * earlier values.
     */
    public void bindData(){
        name.setText(service.servName);
        // Both prices are passed to the price_symbol format as they are stored, as strings.
        priceOri.setText(getString(R.string.price_symbol, service.priceOri));
        price.setText(getString(R.string.price_symbol, service.price));
        price1.setText(getString(R.string.price_symbol, service.price));
        days.setText(getString(R.string.service_days, service.days));
        daysTip.setText(getString(R.string.service_days_tip, service.days));
        acceptName.setText(service.acceptName);
        // servType: 2009101 doctor, 2009102 team, 2009103 / 2009104 organization
        deptTitles.setVisibility(service.servType == 2009101L ? View.VISIBLE : View.GONE);
        // For example, an organization type hides both the organization name and the home link,
        // while the team type keeps them and hides only orgHome.
        orgName.setVisibility(service.servType == 2009103L || service.servType == 2009104L ? View.GONE : View.VISIBLE);
        homeLink.setVisibility(service.servType == 2009103L || service.servType == 2009104L ? View.GONE : View.VISIBLE);
        orgHome.setVisibility(service.servType == 2009102L ? View.GONE : View.VISIBLE);
        // Only the doctor and team types get a home link label here. The organization types hide
        // the link, so they need none.
        if (service.servType == 2009101L) {
            homeLink.setText(R.string.person_home);
        } else if (service.servType == 2009102L) {
            homeLink.setText(R.string.team_home);
        }
        ptText.setText("适用人群:" + service.ptName);
        scopeText.setText("适用范围:" + service.scopeCustom);
        // An empty useProcess leaves the layout's text in place.
        if (!TextUtils.isEmpty(service.useProcess)) {
            useContent.setText(service.useProcess);
        }

        if (!TextUtils.isEmpty(service.content)) {
            // Each CRLF becomes a <br/> so line breaks survive HTML rendering. This rewrites
            // service.content in place, so rebinding the same object finds no CRLF left and
            // changes nothing.
            service.content = service.content.replaceAll("\r\n", "<br/>");
            // A fixed base URL is given so relative references inside the HTML resolve against it.
            webView.loadDataWithBaseURL("http://manager.example/", service.content, "text/html; charset=UTF-8", null, null);
        }
    }

    @Override
    public void loadData() {
        ((EvaPresenter) presenter).loadServiceInfo(service.servId);
    }
    @Subscribe
    public void onEvent(final ServInfoEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                showDetail(event.servObj, event.evaList, event.evaTotal);
                break;
            case 1001:
                showError(event);
                onNavigationClick();
                break;
        }
    }
    /**
     * A null servObj leaves the argument data on screen. The avatar starts as the team image with
     * a default icon, is replaced by the user's photo and a gender-based default when basUserObj
     * exists, and is replaced again by the organization photo and logo for organization types with
     * orgObj. Because the organization check runs last, servType 2009103 with both objects shows
     * the organization photo.
     */
    private void showDetail(SpecialService servObj, List<Evaluated> evaList, int total_) {
        if (servObj == null) {
            return;
        }
        service = servObj;
        bindData();
        String url = servObj.getTeamImg();

        int def = AvatarRes.getAvatarByType(0, 1003105L);
        if (servObj.basUserObj != null) {
            deptTitles.setText(servObj.basUserObj.titlesName + "  " + servObj.basUserObj.departmentName);
            url = servObj.basUserObj.getPhotoUrl();
            def = AvatarRes.getAvatarByType(servObj.basUserObj.gender, 1003105L);
        }
        if (servObj.orgObj != null){
            orgName.setText(servObj.orgObj.orgNames);
            if ((servObj.servType == 2009103L || servObj.servType == 2009104L)) {
                url = servObj.orgObj.getPhotoUrl();
                def = R.drawable.ic_org_logo;
            }
        }
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), avatar, Uri.parse(url), true, def, def);
        if (evaList == null || evaList.size() == 0) {
            evaLayout.setVisibility(View.GONE);
        } else {
            evaLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps a repeated successful load from adding the rows twice.
            commentList.removeAllViews();
            EvaluatedAdapter adapter = new EvaluatedAdapter(false, true);
            adapter.setEvaluateds(evaList);
            // The adapter is used only to build views: each row is inflated through
            // CommonViewHolder, bound and added straight into the LinearLayout, so every
            // evaluation in evaList gets a view.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                CommonViewHolder holder = CommonViewHolder.get(getContext(), null, commentList, adapter.getItemLayoutRes(i));
                adapter.bindItem(holder, i);
                commentList.addView(holder.getItemView());
            }
            // The allComment handler reuses this text as the title of the full evaluation list.
            evaTotal.setText("评价 (" + total_ + ")");
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing while service is null.
        if (service == null) {
            return;
        }
        Bundle bundle = new Bundle();
        if (view == orgHome) {
            // orgObj may be absent, in which case nothing opens. This link is hidden only for the
            // team type.
            if (service.orgObj != null) {
                ActivityLauncher.openOrgHomeById(getContext(), service.orgObj.orgId);
            }
        } else if (view == homeLink) {
            // Only the doctor and team types open a page; for the team type acceptId is sent as
            // the deptId of TeamDetailFragment.
            if (service.servType == 2009101L) {
                ActivityLauncher.openDoctorDetailDefault(getContext(), service.acceptId);
            } else if (service.servType == 2009102L){
                bundle.putLong("deptId", service.acceptId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), TeamDetailFragment.class.getName(), bundle);
            }
        } else if (view == buyButton) {
            // The buy flow gets the whole service plus the referrer id from the arguments.
            bundle.putParcelable("service", service);
            bundle.putLong("referrUserId", referrUserId);
            ActivityLauncher.startCommonPageWithBundle(getContext(), PatientBindFragment.class.getName(), bundle);
        } else if (view == allComment) {
            bundle.putLong("servId", service.servId);
            bundle.putString("title", evaTotal.getText().toString());
            ActivityLauncher.startCommonPageWithBundle(getContext(), EvaluationListFragment.class.getName(), bundle);
        } else if (view == customerIcon) {
            // This local account shadows the share field. The doctor type chats with acceptId as
            // text; every other type needs orgObj's imAccount and does nothing without orgObj.
            String account = String.valueOf(service.acceptId);
            if (service.servType != 2009101L) {
                if (service.orgObj == null) {
                    return;
                }
                account = service.orgObj.imAccount;
            }
            ChatActivity.startWithService(getContext(), account, TIMConversationType.C2C, service);
        } else if (view == sendButton) {
            // The loading shown here is hidden by the ImShareEvent handler.
            showLoading();
            ((EvaPresenter) presenter).shareService(service.servId, account);
        }
    }

    @Subscribe
    public void onEvent(ImShareEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // Loading is hidden first so both outcomes end the spinner. Success shows an image toast
        // and leaves; failure shows the resolved error text and stays on the page.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ImageToast.show(getContext(), R.string.send_success, R.drawable.ic_recharge_success);
                onNavigationClick();
                break;
            case 1001:
                ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event) );
                break;
        }
    }
}
