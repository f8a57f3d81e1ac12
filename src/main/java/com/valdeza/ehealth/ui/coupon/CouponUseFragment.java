/*
 * Lets the user pick one coupon from lists passed in as arguments, split into a usable tab and an
 * unusable tab. There is no presenter, so all data comes from useList and unuseList. updateTabs
 * brings the tab highlight, underlines, counts and adapter contents into line with useTabSelected.
 * The commit action returns the chosen coupon to the calling activity as a RESULT_OK result under
 * the coupon extra.
 */
package com.valdeza.ehealth.ui.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.coupon.Coupon;
import com.valdeza.ehealth.ui.adapter.CouponAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

public class CouponUseFragment extends BaseFragment implements View.OnClickListener {
    RecyclerView list;
    CouponAdapter adapter;
    RelativeLayout useTab;
    TextView useTabText;

    RelativeLayout unuseTab;
    TextView unuseTabText;

    View useLine;
    View unuseLine;

    /**
     * The page starts on the usable tab. Either list may be null when its argument is missing.
     */
    boolean useTabSelected = true;
    public List<Coupon> useList;
    public List<Coupon> unuseList;

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            useList = data.getParcelableArrayList("useList");
            unuseList = data.getParcelableArrayList("unuseList");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.coupon);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_coupon_use;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_use;
    }

    @Override
    public void onCommitAction() {
        Coupon coupon = adapter.getSelectedCoupon();
        // With nothing selected, a toast is shown and the method returns early. Otherwise the
        // coupon is set as the activity result before onNavigationClick runs.
        if (coupon == null) {
            ToastUtil.show(getContext(), R.string.please_chose_coupon);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("coupon", coupon);
        getActivity().setResult(Activity.RESULT_OK, intent);
        onNavigationClick();
    }

    @Override
    public void initViews() {
        list = rootView.findViewById(R.id.list);
        list.addItemDecoration(new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_20, 0));
        list.setClipToPadding(true);
        // Adds 20dp of top padding. Clipping to the padding cuts items off at the padding edge as
        // they scroll up.
        list.setPadding(0, DensityUtil.dp2px(getContext(), 20), 0, 0);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CouponAdapter(true);
        list.setAdapter(adapter);
        useTab = rootView.findViewById(R.id.re_use);
        useTabText = rootView.findViewById(R.id.tv_use);
        unuseTab = rootView.findViewById(R.id.re_unuse);
        unuseTabText = rootView.findViewById(R.id.tv_unuse);
        useLine = rootView.findViewById(R.id.line_left);
        unuseLine = rootView.findViewById(R.id.line_right);
        useTab.setOnClickListener(this);
        unuseTab.setOnClickListener(this);
        updateTabs();

        super.initViews();
    }

    public void updateTabs() {
        useTabText.setSelected(useTabSelected);
        unuseTabText.setSelected(!useTabSelected);
        useLine.setVisibility(useTabSelected ? View.VISIBLE : View.INVISIBLE);
        unuseLine.setVisibility(useTabSelected ? View.INVISIBLE : View.VISIBLE);
        // Each label shows its list's size in parentheses, counting a null list as 0. Selection
        // mode is on only for the usable tab, so only usable coupons can be picked.
        useTabText.setText("可用(" + (useList == null ? 0 : useList.size()) + ")");
        unuseTabText.setText("不可用(" + (unuseList == null ? 0 : unuseList.size()) + ")");
        adapter.setCouponsWithSelectMode(useTabSelected, useTabSelected ? useList : unuseList);
    }

    @Override
    public void onClick(View v) {
        // Only the two tabs use this listener, so any click that is not on useTab selects the
        // unusable tab. The commit menu is inflated again only on the usable tab and cleared on
        // the other.
        useTabSelected = v == useTab;
        updateTabs();
        if (useTabSelected) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(getMenuId());
        } else {
            toolbar.getMenu().clear();
        }
    }
}
