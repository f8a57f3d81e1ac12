/*
 * Lists the doctors the user has favourited in one category. onCreate reads an optional "category"
 * argument for categoryId and account. loadData shows the loading view and asks the presenter for
 * the list. FavListsEvent fills the DoctorAdapter, sets count and redraws the title. When account
 * is set, tapping a doctor shares that doctor over IM to account and goes back on success;
 * otherwise it opens the doctor's detail page.
 */
package com.valdeza.ehealth.ui.doctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FavListsEvent;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.DoctorAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.ToastUtil;
import com.valdeza.lib.util.ToastHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteDoctorFragment extends BaseFragment {

    BaseRecyclerAdapter adapter;

    CommonSwipeRefreshLayout refreshLayout;

    boolean needRefresh = true;

    /**
     * Number of doctors in the last successful list, used in the title. It is 0 until a list
     * arrives.
     */
    int count ;

    /**
     * Default category used when no "category" argument is given.
     */
    long categoryId = 1000100105L;

    /**
     * When non-empty, item taps share the doctor instead of opening the detail page.
     */
    String account;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if(bundle != null){
            Category category = bundle.getParcelable("category");
            if(category != null){
                account = category.account;
                categoryId = category.id;
            }
        }
    }

    /***
     * 设置界面标题
     */
    @Override
    public String getTitle() {
        // Formats count into the title on each call, for example 3 loaded doctors give
        // focus_mine_number with 3.
        return getString(R.string.focus_mine_number, count);
    }

    /**
     * 创建用户P层对象
     *
     * @return
     */
    public UserPresenter newPresenter() {
        return new UserPresenter();
    }

    @Override
    public void initViews() {
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        // The DoctorAdapter is wrapped in a LoadMoreAdapter, but load-more is disabled below, so
        // the whole list comes from one request.
        adapter = new DoctorAdapter(false, false);
        refreshLayout.addItemDecoration(new DividerItemDecoration(android.R.color.transparent, getContext(), R.dimen.divider_10, 0));
        LoadMoreAdapter tempAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                needRefresh = true;
                requestList();
            }
        });
        refreshLayout.setAdapter(tempAdapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
                DoctorDetail detail = ((DoctorAdapter)adapter).getDoctor(position);
                // Share mode sends the tapped doctor's userId and account to the presenter; the
                // result arrives as ImShareEvent.
                if(!TextUtils.isEmpty(account)){
                    ((UserPresenter) presenter).shareIm(detail.userId,account);
                }else {
                    ActivityLauncher.openDoctorDetailDefault(getContext(), detail.userId);
                }
            }
        });
        refreshLayout.disableLoadMore();
        super.initViews();
    }

    @Override
    public void loadData() {
        pageStateLayout.showLoadingView();
        requestList();
    }

    public void requestList(){
        // A fixed favourite type id, with categoryId selecting which favourite category to fetch.
        long docFavTypeId = 1014102L;
        ((UserPresenter) presenter).getFavList(docFavTypeId,categoryId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FavListsEvent event){
        // Ignores results from other presenters. The refresh spinner stops on both success and
        // error.
        if(event.presenter != presenter){
            return;
        }
        refreshLayout.setRefreshing(false);
        switch (event.eventType){
            case 1000:
                // The adapter gets the list even when it is null or empty. In that case count is 0
                // and the empty view is shown.
                List<DoctorDetail> doctors = event.expertList;
                ((DoctorAdapter)adapter).setDoctors(doctors);
                if(doctors != null && doctors.size() > 0){
                    pageStateLayout.showContentView();
                    count = doctors.size();
                }else{
                    count = 0;
                    pageStateLayout.showEmptyView();
                }
                // Redraws the title so the new count appears.
                initTitle();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ImShareEvent event){
        if(event.presenter != presenter){
            return;
        }
        switch (event.eventType){
            case 1000:
                ToastUtil.showWithIcon(getContext(), R.string.send_success, R.drawable.ic_recharge_success);
                onNavigationClick();
                break;
            case 1001:
                ToastHelper.showMessage(getContext(),ActivityLauncher.getErrorMessage(getContext(),event));
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_common_swipe_refresh;
    }
}
