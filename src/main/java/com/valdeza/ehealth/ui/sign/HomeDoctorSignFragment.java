/*
 * Builds the home doctor page from two lists that one RecommendPresenter fills: the signed-team
 * list and the recommended-team list. loadData sends both requests. Each answer arrives later as
 * an EventBus event, and each handler drops events whose presenter is not this fragment's own, so
 * requests from other screens cannot fill these lists. Only the signed-team answer switches the
 * page state layout between loading, empty and content; a failed recommendation request shows a
 * toast. Taps on recommended rows, the "more" view and the empty-state button each open another
 * common page through ActivityLauncher.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.InquiryTeamEvent;
import com.valdeza.ehealth.event.RecommendTeamEvent;
import com.valdeza.ehealth.model.entity.sign.InquiryTeam;
import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.InquiryTeamAdapter;
import com.valdeza.ehealth.ui.adapter.TeamAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.RecommendPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.ui.ViewClickUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Home doctor page. It lists the user's own teams from loadSignTeams and recommended teams
 * from loadRecommendTeams. The page state layout follows the first list only.
 */
public class HomeDoctorSignFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Heading above the recommended list; initViews sets its text once and nothing changes it
     * later.
     */
    TextView listTitle;
    RecyclerView inquiryList;
    RecyclerView recommendList;

    /**
     * Both adapters are created in initViews, so initViews must run before any team event arrives.
     */
    InquiryTeamAdapter inquiryAdapter;
    TeamAdapter recommendAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_sign;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.mine_home_doctor);
    }

    public RecommendPresenter newPresenter() {
        return new RecommendPresenter();
    }

    @Override
    public void initViews() {
        // The empty-state button and the "more" view share onClick, so both open the full team
        // list.
        pageStateLayout.setEmptyClickListener(this);

        ViewClickUtil.setClickListener(rootView.findViewById(R.id.tv_more), this);
        inquiryList = (RecyclerView) rootView.findViewById(R.id.recycler);
        listTitle = (TextView) rootView.findViewById(R.id.tv_list_title);
        listTitle.setText(R.string.team_recommend);
        recommendList = (RecyclerView) rootView.findViewById(R.id.recycle_item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ISATApplication.getInstance());
        recommendList.setLayoutManager(layoutManager);
        recommendList.addItemDecoration(new DividerItemDecoration(R.color.line,
                getContext(), R.dimen.divider, R.dimen.divider_16));
        recommendAdapter = new TeamAdapter(true);
        // The click carries the tapped child view. The sign-count view opens the team choice page
        // and any other part of the row opens the team detail page; both pages get the row's
        // TeamInfo under "teamInfo".
        recommendAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                TeamInfo teamInfo = recommendAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("teamInfo", teamInfo);
                if (view.getId() == R.id.tv_sign_num) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(),
                            TeamChoseFragment.class.getName(), bundle);
                } else {
                    ActivityLauncher.startCommonPageWithBundle(getContext(),
                            TeamDetailFragment.class.getName(), bundle);
                }
            }
        });
        recommendList.setAdapter(recommendAdapter);

        inquiryList.setLayoutManager(new LinearLayoutManager(getContext()));
        inquiryList.addItemDecoration(new DividerItemDecoration(R.color.line,
                getContext(), R.dimen.divider, R.dimen.divider_16));
        inquiryAdapter = new InquiryTeamAdapter();
        inquiryList.setAdapter(inquiryAdapter);
        super.initViews();
    }

    @Override
    public void loadData() {
        // Only the first call shows the loading state; the recommendation request leaves the state
        // layout alone.
        reloadInquiryTeams();
        requestRecommendTeams();
    }

    public void reloadInquiryTeams() {
        pageStateLayout.showLoading();
        ((RecommendPresenter) presenter).loadSignTeams();
    }

    public void requestRecommendTeams() {
        String longitude = null;
        String latitude = null;
        // With no location fix yet, both coordinates stay null and the request goes out without
        // them; the presenter takes longitude before latitude.
        AMapLocation location = ISATApplication.getInstance().getLocation();
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }
        ((RecommendPresenter) presenter).loadRecommendTeams(longitude, latitude);
    }

    @Subscribe
    public void onEvent(RecommendTeamEvent event) {
        // Events from any other presenter instance are ignored.
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // eventType 1000 carries the team list. On 1001 only a toast appears, so a failed
                // recommendation request never replaces the signed-team content with an error
                // page.
                recommendAdapter.setTeams(event.dataList);
                break;

            case 1001:
                ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(InquiryTeamEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                List<InquiryTeam> list = event.dataList;
                // A new WRAP_CONTENT params object is built for every answer, so the fixed height
                // from the empty case is dropped once a later answer has teams.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A null or empty list gives the state layout a fixed 250 dp height with the empty
                // message and a sign button, which leads to onClick. The adapter keeps whatever it
                // held before.
                if (list == null || list.size() <= 0) {
                    params.height = DensityUtil.dp2px(getContext(), 250);
                    pageStateLayout.showEmpty(R.string.inquiry_sign_empty, R.drawable.ic_empty_family, true, R.string.to_sign);
                } else {
                    pageStateLayout.showContent();
                    inquiryAdapter.setTeams(list);
                }
                pageStateLayout.setLayoutParams(params);
                break;

            case 1001:
                // Failures go to the page-level showError, not to the toast used for
                // recommendations.
                showError(event);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Every click routed here opens the same team list page, whichever view was tapped.
        ActivityLauncher.startCommonPage(getContext(), TeamListFragment.class.getName());
    }
}
