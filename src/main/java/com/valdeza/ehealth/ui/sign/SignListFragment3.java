/*
 * Shows a pull-to-refresh, load-more list of sign records and turns taps on each card into
 * navigation, payment, chat or sign operations. Arguments read in onCreate fix the status filter
 * and decide whether the logged-in user's records or another user's are listed. loadData and the
 * refresh and load-more listeners all go through loadSignList, which hands the query to
 * SignListPresenter. Results return as EventBus events: SignListEvent carries pages or errors, and
 * SignOpEvent carries sign-operation outcomes. The shared isRefresh flag tells onErrorMessage
 * whether a refresh or a page append failed.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SignListEvent;
import com.valdeza.ehealth.event.SignOpEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.model.param.PayRequest;
import com.valdeza.ehealth.model.param.SignOpRequest;
import com.valdeza.ehealth.ui.activity.SignListActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.SignListAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SignListPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SignListFragment3 extends BaseFragment {
    /**
     * Header row, visible only when another user's records are listed (userId > 0).
     */
    LinearLayout topLayout;
    CommonSwipeRefreshLayout refreshLayout;
    SignListAdapter adapter;

    /**
     * Status filter sent to the presenter: taken from the "status" argument, replaced by a numeric
     * category cateType, and forced to 6 when userId > 0.
     */
    int status;
    /**
     * User whose records are listed; 0 or less means the logged-in user (see loadSignList).
     */
    long userId;

    /**
     * True for a first load or pull-to-refresh, false for a load-more; it is passed to the
     * presenter and picks how onErrorMessage reports a failure.
     */
    boolean isRefresh = true;
    /**
     * Passed to the adapter and to the detail page; cleared only when another user's records are
     * shown.
     */
    boolean authority = true;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            status = arguments.getInt("status");
            userId = arguments.getLong("userId");
            Category category = arguments.getParcelable("category");
            if (category != null) {
                String cateType = category.getCateType();
                // A null or non-numeric cateType makes Integer.valueOf throw, and the exception is
                // swallowed, so status keeps the argument value; a cateType of "3" sets status to
                // 3.
                try {
                    status = Integer.valueOf(cateType);
                }catch (Exception e){

                }
            }
            // Viewing a specific user overrides both status sources: status becomes 6 and
            // authority becomes false.
            if (userId > 0) {
                authority = false;
                status = 6;
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.home_doctor_sign);
    }

    public SignListPresenter buildPresenter() {
        SignListPresenter presenter = new SignListPresenter();
        return presenter;
    }

    @Override
    public void initViews() {
        topLayout = (LinearLayout) rootView.findViewById(R.id.lin_top);
        topLayout.setVisibility(userId > 0 ? View.VISIBLE : View.GONE);
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0));
        // 10dp converted to pixels for the current screen density.
        refreshLayout.setClipToPadding(DensityUtil.dp2px(getContext(), 10));

        // The adapter is wrapped by LoadMoreAdapter, which owns the load-more rows, so click
        // positions must be corrected by its header count.
        adapter = new SignListAdapter(authority);
        final LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        // Both listeners call loadSignList and differ only in the isRefresh value they set first.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadSignList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CommonSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                loadSignList();
            }
        });
        refreshLayout.setAdapter(loadMoreAdapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final RecyclerView.ViewHolder holder, final View view, int position) {
                // Adapter positions include LoadMoreAdapter's header rows; with one header, a tap
                // at position 1 reads sign index 0.
                SignInfo signInfo = adapter.getSign(position - loadMoreAdapter.getHeaderCount());
                Bundle bundle = new Bundle();
                if(view.getId() == R.id.tv_orgName){
                    ActivityLauncher.openOrgHomeById(getContext(), signInfo.orgId);
                }else if(view.getId() == R.id.btn_right){
                    // The right button's action is chosen by its current label, compared with
                    // localized strings, so whatever label the adapter sets decides what happens.
                    String text = ((TextView) view).getText().toString();
                    if(text.equals(getString(R.string.to_pay))){
                        payForSign(signInfo.money, signInfo.signId, signInfo.teamName, signInfo.contPackName, signInfo.payDeadTime, signInfo.orgId);
                    }else if(text.equals(getString(R.string.contact_patient))){
                        ActivityLauncher.openChat(getContext(), signInfo.userId);
                    }else if(text.equals(getString(R.string.contact_doc))){
                        // The member list is copied into a new list before sorting, so
                        // signInfo.userList keeps its order; a null list yields an empty page.
                        ArrayList<com.valdeza.ehealth.model.entity.user.UserInfo> users = new ArrayList<>();
                        if(signInfo.userList != null){
                            users.addAll(signInfo.userList);
                        }
                        Collections.sort(users);
                        bundle.putParcelableArrayList("userList", users);
                        ActivityLauncher.startCommonPageWithBundle(getContext(), TeamMembersFragment.class.getName(), bundle);
                    }else if(text.equals(getString(R.string.affirm))) {
                        ((SignListPresenter) presenter).auditSign(signInfo.signId, 1, 1, "");
                    }
                }else if(view.getId() == R.id.btn_left){
                    // The left button's label tells cancelSign whether this is a surrender or a
                    // cancellation.
                    String text = ((TextView) view).getText().toString();
                    cancelSign(signInfo, text);
                }else{
                    // A tap anywhere else on the card opens the detail page with the record and
                    // the authority flag.
                    bundle.putParcelable("signInfo", signInfo);
                    bundle.putBoolean("authority", authority);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), SignDetailFragment.class.getName(), bundle);
                }

            }
        });
        super.initViews();
    }

    /**
     * Builds a PayRequest charged to the logged-in user for this sign record (busiId is the
     * signId) and opens the payment page. Team name, package name and deadline go along as display
     * fields, and money is passed as the string from SignInfo.
     */
    public void payForSign(String money, long signId, String teamName, String packName, String payDeadTime, long orgId) {
        PayRequest payRequest = new PayRequest();
        payRequest.userId = ISATApplication.getLoginUserId();
        payRequest.orgId = orgId;
        payRequest.money = money;
        payRequest.busiId = signId;
        payRequest.busiType = 1000110L;
        payRequest.desp = getString(R.string.home_doctor_sign);
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", payRequest);
        bundle.putInt("type",8106104);
        bundle.putString("docName", teamName);
        bundle.putString("orderName",packName);
        bundle.putString("payDeadline",payDeadTime);
        ActivityLauncher.startCommonPageWithBundle(getContext(), com.valdeza.ehealth.ui.fragment2.PayFragment.class.getName(), bundle);
    }


    //取消
    public void cancelSign(final SignInfo signInfo, String text) {
        // isApply is true for any label other than the surrender string.
        final boolean isApply = !text.equals(getString(R.string.surrender));
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(isApply ? getString(R.string.cancel_family_sign_tip) : getString(R.string.cancel_family_sign_tip), null);
        // The consider button only dismisses; only the confirm button sends the request.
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
                // Surrender sends optType 1 and quitOptType -1; any other label sends optType 2
                // and quitOptType 1.
                long optType = isApply ? 2 : 1;
                long quitOptType = !isApply ? -1 : 1;
                ((SignListPresenter) presenter).auditSign(signInfo.signId, optType,quitOptType,"");
            }
        });
    }

    @Override
    public void loadData() {
        // The initial load counts as a refresh and shows the loading state until showSignList
        // replaces it.
        isRefresh = true;
        pageStateLayout.showLoading();
        loadSignList();
    }

    /**
     * A positive userId queries that user with flag 1; otherwise the logged-in user is queried
     * with flag 0.
     */
    private void loadSignList() {
        long queryUserId = userId;
        int flag = 1;
        if (userId <= 0) {
            queryUserId = ISATApplication.getLoginUserId();
            flag = 0;
        }
        String searchText = null;
        // Search text is read only when the host is SignListActivity; in any other host null is
        // sent.
        if(getActivity() instanceof SignListActivity){
            searchText = ((SignListActivity)getActivity()).getSearchText();
        }
        ((SignListPresenter) presenter).loadSignList(isRefresh, status, searchText, queryUserId, flag);
    }

    @Subscribe
    public void onEvent(SignListEvent event) {
        // Type 1002 reloads the list and type 1 patches one record locally; both run before the
        // presenter check, so they react to events posted by any presenter.
        if(event.eventType == 1002){
            isRefresh = true;
            loadSignList();
        }
        //本地刷新状态
        else if(event.eventType == 1){
            ((SignListPresenter) presenter).markSignConfirmed(event.signId);
            adapter.notifyDataSetChanged();
        }
        // The remaining types answer this fragment's own requests, and the refresh spinner is
        // stopped for both success and error.
        if (event.presenter != presenter) return;
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                showSignList(event.dataList, event.end);
                break;
            case 1001:
                showError(event, true);
                break;
        }
    }

    @Subscribe
    public void onEvent(SignOpEvent event) {
        // A successful operation with a request is applied to the presenter's data and the whole
        // list is redrawn, whichever presenter posted it; errors are shown only for this
        // fragment's presenter.
        switch (event.eventType) {
            case 1000:
                SignOpRequest signOpRequest = event.request;
                if (signOpRequest != null) {
                    ((SignListPresenter) presenter).applyAuditResult(signOpRequest);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1001:
                if (event.presenter != presenter) return;
                showError(event);
                break;
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // A failed load-more marks the footer as failed; a failed refresh shows the message as a
        // toast.
        if (!isRefresh) {
            refreshLayout.loadMoreFail();
        } else {
            ToastUtil.show(getContext(), message);
        }
    }

    public void showSignList(List<SignInfo> signList, boolean isEnd) {
        // An empty page shows the empty state and leaves the adapter untouched; in both cases the
        // footer is then set to ended or complete from isEnd.
        if (signList.size() == 0) {
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
            adapter.setSigns(signList);
        }
        if (isEnd) {
            refreshLayout.loadMoreEnd();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }
}
