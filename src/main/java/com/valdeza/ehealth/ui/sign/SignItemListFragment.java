/*
 * Shows the items of one sign as a list, titled as a plan when the type argument is 1 and as
 * records otherwise. onCreate reads the type and the SignInfo from the arguments. loadData asks a
 * SignItemPresenter for the items, and the answer arrives as a SignItemListEvent whose handler
 * fills a freshly built adapter. Tapping an item, or the add button, opens SignItemUpdateFragment
 * with the same type and sign, and that page posts a reload event after a save or delete.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SignItemListEvent;
import com.valdeza.ehealth.model.entity.sign.DateSignItem;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.model.entity.sign.SignItemInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.SignItemAdapter2;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SignItemPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SignItemListFragment extends BaseFragment implements View.OnClickListener {
    CommonSwipeRefreshLayout refreshLayout;
    SignItemAdapter2 adapter;
    TextView addButton;

    /**
     * Both must come from the arguments: initViews and loadSignItems read signInfo's fields with
     * no null check, and type selects the title, the adapter layout and the presenter query.
     */
    SignInfo signInfo;
    int type;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            signInfo = bundle.getParcelable("signInfo");
        }
    }

    @Override
    public String getTitle() {
        if (type == 1) return getString(R.string.performance_plan);
        return getString(R.string.performance_record);
    }

    public SignItemPresenter newPresenter() {
        return new SignItemPresenter();
    }

    @Override
    public void initViews() {
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is switched off, so the list reloads only through loadData or the 1002
        // event handled in onEvent.
        refreshLayout.setEnabled(false);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        // 10dp is converted to pixels for the list's padding.
        int padding = DensityUtil.dp2px(getContext(), 10.0F);
        refreshLayout.setClipToPadding(padding);

        addButton = (TextView) rootView.findViewById(R.id.tv_add);
        addButton.setOnClickListener(this);
        // the visibility is still worked out, but the add button always stays hidden
        boolean visible = signInfo.isEnd > 0 ? signInfo.status == 3 : true;
        visible = type == 1 ? visible : false;
        addButton.setVisibility(View.GONE);

        initAdapter();
        super.initViews();
    }

    public void initAdapter() {
        // The click handler takes the item from the row view's tag, not from pos, so the adapter
        // must tag each row with its SignItemInfo.
        adapter = new SignItemAdapter2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View view, int pos) {
                SignItemInfo item = (SignItemInfo) view.getTag();
                openItemDetail(item);
            }
        }, type);
        // The item adapter is wrapped so the refresh layout can drive load-more, and calling
        // loadComplete straight away leaves no load pending.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
        refreshLayout.loadComplete();
    }

    /**
     * A null item opens the update page in add mode, where onCreate builds a blank SignItemInfo.
     */
    public void openItemDetail(SignItemInfo item) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("signItemInfo", item);
        arguments.putParcelable("signInfo", signInfo);
        arguments.putInt("type", type);
        ActivityLauncher.startCommonPageWithBundle(getContext(), SignItemUpdateFragment.class.getName(), arguments);
    }

    @Override
    public void loadData() {
        // The loading state stays until onEvent shows content, the empty page or an error.
        pageStateLayout.showLoading();
        loadSignItems();
    }

    public void loadSignItems() {
        ((SignItemPresenter) presenter).loadSignItems(type, signInfo.signId);
    }

    @Subscribe
    public void onEvent(SignItemListEvent event) {
        // Code 1002 is the reload that SignItemUpdateFragment.sendEvent posts with no presenter
        // attached, so it is checked before the presenter filter. Every other event is dropped
        // unless this fragment's own presenter sent it.
        if (event.eventType == 1002) {
            loadSignItems();
            return;
        }
        if (event.presenter != presenter) return;

        switch (event.eventType) {
            case 1000:
                List<DateSignItem> dataList = event.dataList;
                if (dataList == null || dataList.size() == 0) {
                    pageStateLayout.showEmpty();
                    return;
                }
                pageStateLayout.showContent();

                // The adapter is rebuilt on each successful load and fed the presenter's date list
                // and per-date item lists; event.dataList is used only to detect an empty result.
                initAdapter();
                adapter.setData(((SignItemPresenter)presenter).getSignDates(),((SignItemPresenter)presenter).getSignItemLists());
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The add button opens the update page with no item, which creates a new one.
        openItemDetail(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_signitem_list;
    }
}
