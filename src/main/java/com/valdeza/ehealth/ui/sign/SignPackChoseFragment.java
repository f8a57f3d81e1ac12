/*
 * Lets the user pick household members and a service package for each one, then submits either a
 * new sign or a package change to an existing sign. onCreate takes the SignAddRequest from the
 * arguments, and loadData asks SignAddPresenter for signs already made under the ID card and for
 * the organization's persons. Each member-selection event rebuilds a ViewPager of
 * PackChoseFragment pages for the selected persons, and each selection change recomputes the HTML
 * summary. The commit button gathers the package chosen on each page and sends it. A SignAddEvent
 * success opens the contract page, and a SignatureEvent success closes this screen.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PersonListEvent;
import com.valdeza.ehealth.event.SignAddEvent;
import com.valdeza.ehealth.event.SignListEvent;
import com.valdeza.ehealth.event.SignatureEvent;
import com.valdeza.ehealth.model.entity.sign.PackInfo;
import com.valdeza.ehealth.model.entity.sign.Person;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.model.param.SignAddRequest;
import com.valdeza.ehealth.ui.adapter.PersonPagerAdapter;
import com.valdeza.ehealth.ui.adapter.PersonSelectAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SignAddPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.viewpaper.PagerSlidingTabStrip1;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SignPackChoseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Comes from the "request" argument; initViews reads its age and sex directly, so that
     * argument must be present.
     */
    SignAddRequest signRequest;

    RecyclerView recyclerView;
    PersonSelectAdapter packAdapter;
    PagerSlidingTabStrip1 tabLayout;
    PersonPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TextView tipView, commitView;

    /**
     * Packs gathered at the most recent commit tap.
     */
    List<PackInfo> selectedPacks;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            signRequest = arguments.getParcelable("request");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.community_resident_sign);
    }

    public SignAddPresenter buildPresenter() {
        SignAddPresenter presenter = new SignAddPresenter();
        return presenter;
    }

    @Override
    public void initViews() {
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // Two-column grid; the adapter receives the applicant's age and sex.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        packAdapter = new PersonSelectAdapter(signRequest.age, signRequest.sex);
        recyclerView.setAdapter(packAdapter);

        tabLayout = (PagerSlidingTabStrip1) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        commitView = (TextView) rootView.findViewById(R.id.tv_commit);
        commitView.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        // Both requests are issued together; their results return as SignListEvent and
        // PersonListEvent.
        if (signRequest != null) {
            ((SignAddPresenter) presenter).loadSignListByCard(signRequest.idCard);
            ((SignAddPresenter) presenter).loadPersons(signRequest.orgId);
        }
    }

    @Subscribe
    public void onEvent(SignListEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // Only a non-empty list of existing signs opens the confirmation dialog; an empty
                // list lets the user continue without a prompt.
                if (event.dataList != null && event.dataList.size() > 0) {
                    //当前身份信息已经签约
                    showSignConfirm(event.dataList);
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * Recomputes the summary from the current selection on every page; the presenter returns HTML,
     * which Html.fromHtml renders.
     */
    public void refreshTip(){
        List<PackInfo> packInfos = collectSelectedPacks();
        String tip = ((SignAddPresenter) presenter).buildSelectedPackHtml(packInfos);
        tipView.setText(Html.fromHtml(tip));
    }

    @Subscribe
    public void onEvent(PersonListEvent event) {
        // Types 1 and 2 are handled before the presenter check, so events from any presenter
        // rebuild the pager or refresh the tip.
        if (event.eventType == 1) {
            //家庭人员选择事件响应
            List<Person> persons = packAdapter.getSelectedPersons();
            // On the first rebuild there is no old adapter, so an empty cache is used; after that,
            // matchFragments supplies existing fragments to reuse for the new person list.
            SparseArray<BaseFragment> fragments = pagerAdapter == null ? new SparseArray<BaseFragment>() : pagerAdapter.matchFragments(persons);
            pagerAdapter = new PersonPagerAdapter(getChildFragmentManager(), signRequest.orgId, persons, fragments);
            viewPager.setAdapter(pagerAdapter);
            // The offscreen limit equals the page count, so every page is kept in memory instead
            // of being recreated on swipe.
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
            tabLayout.setViewPager(viewPager);
        }else if(event.eventType == 2){
            refreshTip();
        }

        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                packAdapter.setPersons(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * Walks the pages in order and skips pages with no package chosen; before any pager exists the
     * result is empty. Every page item is cast to PackChoseFragment.
     */
    private List<PackInfo> collectSelectedPacks() {
        //获取各个家庭人员所选的服务包列表
        List<PackInfo> packs = new ArrayList<>();
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                PackChoseFragment fragment = (PackChoseFragment) pagerAdapter.getItem(i);
                PackInfo packInfo = fragment.getSelectedPack();
                if (packInfo != null) {
                    packs.add(packInfo);
                }
            }
        }
        return packs;
    }

    /**
     * Cancel leaves this screen through onNavigationClick; continue only dismisses the dialog.
     */
    private void showSignConfirm(final ArrayList<SignInfo> packNames) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        String message = ((SignAddPresenter) presenter).buildSignedPackMessage(packNames);
        dialog.setTexts(message, null);
        dialog.setLeftButton(getString(R.string.cancel_sign), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onNavigationClick();
            }
        });
        dialog.setRightButton(getString(R.string.sign_continue), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        selectedPacks = collectSelectedPacks();
        // Nothing is sent until at least one page has a package chosen.
        if (selectedPacks.size() == 0) {
            ToastUtil.showRes(getContext(), R.string.please_chose_pack);
        } else {
            long[] packIds = ((SignAddPresenter) presenter).toPackIds(selectedPacks);
            showLoading();
            // A nonzero signId changes an existing sign by package ids only; with 0, the ids are
            // stored into signRequest and the whole request is submitted as a new sign.
            if (signRequest.signId != 0) {
                //增加或减少签约服务包
                ((SignAddPresenter) presenter).submitPacks(signRequest.signId, packIds);
            } else {
                //新签
                signRequest.packIds = packIds;
                ((SignAddPresenter) presenter).submitSign(signRequest, false);
            }
        }
    }

    @Subscribe
    public void onEvent(SignAddEvent event) {
        // Loading is hidden for every SignAddEvent, with no presenter check.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                //显示签约合同
                Bundle bundle = new Bundle();
                bundle.putString("contUrl", event.contUrl);
                bundle.putLong("signId", event.signId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), SignContractFragment.class.getName(), bundle);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(SignatureEvent event){
        // A completed signature (type 1000) closes this screen as well.
        if(event.eventType == 1000) {
            onNavigationClick();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_pack_chose;
    }
}
