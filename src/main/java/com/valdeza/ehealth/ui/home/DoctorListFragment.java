/*
 * Shows a paged, pull-to-refresh list of doctors, narrowed by the FilterChooser and an optional
 * search keyword, with a report button on each row that starts a pre-registration. onCreate reads
 * the fixed query context from the arguments, initViews wires the list, filter and search box, and
 * every fetch goes through requestDoctors to the DoctorListPresenter. Results come back as
 * EventBus events, and each one is ignored unless it came from this fragment's own presenter. The
 * isRefresh flag, set before each request, decides whether a later error becomes a toast or an
 * inline load-more error.
 */
package com.valdeza.ehealth.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DoctorListEvent;
import com.valdeza.ehealth.event.PreRegistAddEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.Sick;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.DoctorAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.preregist.PreRegistFormFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.DoctorListPresenter;
import com.valdeza.ehealth.ui.widget.FilterChooser;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DoctorListFragment extends BaseFragment implements View.OnClickListener {

    CommonSwipeRefreshLayout refreshLayout;
    DoctorAdapter adapter;
    long orgId;
    /**
     * True when the current request reloads the first page and false for a load-more request. It
     * is set before every requestDoctors call and read by onErrorMessage.
     */
    boolean isRefresh = true;
    FilterChooser filterChooser;
    Dict dict;
    boolean isOrgHome = false;
    Sick sick;
    boolean isDisease;
    /**
     * Search text. It starts from the arguments and is then overwritten from the search box on
     * every request.
     */
    String keyword;

    ImageView backView;
    ImageView searchView;
    EditText searchEdit;
    LinearLayout topLayout;

    /**
     * Doctor whose report button was tapped last. It is kept until the pre-registration result
     * arrives, so that the form opens for that doctor.
     */
    DoctorDetail selectedDoctor;
    /**
     * Type from the arguments. initViews compares it with 2, 3 and 4, and resets it to 0 for 3 and
     * 4 before any request sends it.
     */
    long type;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_doctor_list;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys read as 0, false or null, so a fragment given an empty bundle queries
            // with orgId 0 and type 0.
            orgId = bundle.getLong("orgId");
            isOrgHome = bundle.getBoolean("orgHome");
            dict = bundle.getParcelable("dict");
            isDisease = bundle.getBoolean("disease");
            sick = bundle.getParcelable("sick");
            keyword = bundle.getString("key");
            type = bundle.getLong("type");
        }
    }

    public DoctorListPresenter newPresenter() {
        return new DoctorListPresenter();
    }

    @Override
    public void initViews() {
        topLayout = (LinearLayout) rootView.findViewById(R.id.lin_top);
        if (isOrgHome) {
            topLayout.setVisibility(View.GONE);
        }
        backView = (ImageView) rootView.findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        searchView = (ImageView) rootView.findViewById(R.id.iv_search);
        searchView.setOnClickListener(this);
        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(
                getContext()));
        refreshLayout.addItemDecoration(new DividerItemDecoration(android.R.color.transparent,
                getContext(), R.dimen.divider_10, 0));
        // Type 3 puts the adapter into its recommend-list mode.
        boolean isRecommendList = (type == 3) ? true : false;
        adapter = new DoctorAdapter(false, isRecommendList);
        refreshLayout.setClipToPadding(DensityUtil.dp2px(getContext(), 10.0F));
        // The list gets the load-more wrapper, not the DoctorAdapter itself, while item clicks are
        // still registered on the inner adapter.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                requestDoctors();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                requestDoctors();
            }
        });
        refreshLayout.setAdapter(loadMoreAdapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                DoctorDetail doctorDetail = adapter.getDoctor(position);
                // A tap on the report button remembers the doctor and shows loading until the
                // PreRegistAddEvent handler hides it. Any other tap opens the doctor detail with
                // the filter's current type.
                if (view.getId() == R.id.tv_report) {
                    selectedDoctor = doctorDetail;
                    showLoading();
                    ((DoctorListPresenter) presenter).addPreRegist(doctorDetail.userId);
                } else {
                    ActivityLauncher.openDoctorDetail(getContext(), doctorDetail.userId, filterChooser.filterType);
                }
            }
        });

        // The row listener above reads filterChooser only when a row is tapped, and by then this
        // assignment has run.
        filterChooser = (FilterChooser) rootView.findViewById(R.id.filter);

        // Type 4 hides the filter bar and zeroes the top margin of the page state layout.
        if (type == 4) {
            filterChooser.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pageStateLayout.getLayoutParams();
            lp.topMargin = 0;
        }

        // Only type 2 gives the filter a title and a non-zero parameter. Every other type passes
        // null and 0.
        long paramType = 0;
        String title = null;
        if (type == 2) {
            title = getString(R.string.home_doctor);
            paramType = 2000103;
        }
        filterChooser.setup(type, dict, orgId, paramType, title, sick, isDisease, presenter);
        // This runs after filterChooser.setup, so the filter still sees the original type while
        // requests send 0. Example: type 3 turns on recommend mode and sets up the filter with 3,
        // then loadDoctorList receives 0.
        if (isRecommendList || type == 4) {
            type = 0;
        }
        // requestDoctors reads the keyword back from the search box, so the argument keyword must
        // be put there first or the first request would lose it.
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
        }
        super.initViews();
    }

    @Override
    public void loadData() {
        // The initial load shows the full-page loading state and requests the first page.
        isRefresh = true;
        pageStateLayout.showLoading();
        requestDoctors();
    }

    public void search() {
        // An empty box only shows a hint and sends nothing. Pull-to-refresh and load-more skip
        // this check and can send an empty keyword.
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            ToastUtil.show(getContext(), R.string.please_input_doctor_name);
            return;
        }
        isRefresh = true;
        requestDoctors();
    }

    public void requestDoctors() {
        keyword = searchEdit.getText().toString();
        // Hides the soft keyboard from whichever view has focus, if one does, before requesting.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        ((DoctorListPresenter) presenter).loadDoctorList(isRefresh, filterChooser.getDictId(), orgId, 0,
                filterChooser.getSortType(), filterChooser.getServiceType(), filterChooser.getCityId(),
                filterChooser.getDiseaseId(), keyword, type);
    }

    @Subscribe
    public void onEvent(PreRegistAddEvent event) {
        // Events raised by another fragment's presenter are ignored.
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        // Type 1000 opens the pre-registration form for selectedDoctor and 1001 shows the error.
        // Any other type only hides the loading state.
        switch (event.eventType) {
            case 1000:
                Bundle bundle = new Bundle();
                bundle.putParcelable("doctorDetail", selectedDoctor);
                ActivityLauncher.startCommonPageWithBundle(getActivity(), PreRegistFormFragment.class.getName(), bundle);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(DoctorListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // The swipe spinner is stopped first, whatever the event type.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showDoctors(event.expertList, event.end);
                break;

            case 1001:
                showError(event, true);
                break;

            // Type 1002 starts a fresh first-page request. On an empty list it shows the full-page
            // loading state; otherwise it turns the swipe spinner back on.
            case 1002:
                if (adapter.getItemCount() == 0) {
                    pageStateLayout.showLoading();
                } else {
                    refreshLayout.setRefreshing(true);
                }
                isRefresh = true;
                requestDoctors();
                break;
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // A failed load-more shows an error in the list footer, while a failed refresh shows the
        // message as a toast.
        if (!isRefresh) {
            refreshLayout.showLoadMoreError();
        } else {
            ToastUtil.show(getContext(), message);
        }
    }

    public void showDoctors(List<DoctorDetail> doctors, boolean end) {
        // An empty result shows the empty page state and does not pass anything to the adapter.
        if (doctors.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setDoctors(doctors);
        }
        if (end) {
            refreshLayout.showLoadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }

    @Override
    public void onClick(View v) {
        // Both header icons share this listener. Back goes to onNavigationClick, and search takes
        // the same path as the keyboard's search action.
        if (v == backView) {
            onNavigationClick();
        } else if (v == searchView) {
            search();
        }
    }


}
