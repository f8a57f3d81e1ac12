/*
 * Shows a single follow-up template passed in the arguments: its author card, its remark, and its
 * item list, with a footer button that copies the template into the user's own set. loadData first
 * binds the author and, depending on the result, also asks the TempDetailPresenter for the add
 * status. The item list is loaded in every case. Presenter results come back as EventBus events,
 * which fill the shared detail list, set the button's text and enabled state, or report the copy
 * result. Every handler ignores events from any other presenter.
 */
package com.valdeza.ehealth.ui.followup;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.TempAddStatusEvent;
import com.valdeza.ehealth.event.TempCopyEvent;
import com.valdeza.ehealth.event.TempItemListEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.followup.CustomTempDetail;
import com.valdeza.ehealth.model.entity.followup.Temp;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.adapter.TempDetailListAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.TempDetailPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TempDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only from the "temp" argument; getTitle and loadData dereference it, so the fragment
     * needs that argument to be present.
     */
    Temp temp;

    ImageView avatarView;
    TextView nameView;
    TextView doctorTitleView;
    TextView descView;
    ImageView genderView;
    TextView schemaView;
    CommonSwipeRefreshLayout refreshLayout;

    TempDetailListAdapter adapter;
    /**
     * The same list instance is handed to the adapter and filled in place by the presenter, so it
     * must never be replaced, only mutated.
     */
    List<CustomTempDetail> customTempDetails = new ArrayList<>();

    TextView commitButton;

    @Nullable
    @Override
    public TempDetailPresenter createPresenter() {
        return new TempDetailPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.temp = args.getParcelable("temp");
        }
    }


    @Override
    public String getTitle() {
        return temp.title;
    }

    @Override
    public void initViews() {
        avatarView = (ImageView) rootView.findViewById(R.id.iv_ava);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        doctorTitleView = (TextView) rootView.findViewById(R.id.tv_title);
        descView = (TextView) rootView.findViewById(R.id.tv_desc);
        genderView = (ImageView) rootView.findViewById(R.id.iv_gender);
        schemaView = (TextView) rootView.findViewById(R.id.tv_schema);
        refreshLayout = (CommonSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setEnabled(false);
        // Inflated with the refresh layout as parent for layout params but not attached, because
        // it is added below as the load-more adapter's footer.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_button, refreshLayout, false);
        commitButton = (TextView) view.findViewById(R.id.tv_commit);
        commitButton.setOnClickListener(this);
        // Stays disabled until an add status arrives, so the button cannot copy before the status
        // is known.
        commitButton.setEnabled(false);


        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setClipToPadding(DensityUtil.dip2px(getContext(), 16f));
        adapter = new TempDetailListAdapter(customTempDetails);
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
        // Load-more is turned off because the whole item list arrives in one response; the adapter
        // wrapper is still used to host the footer button.
        refreshLayout.disableLoadMore();
        loadMoreAdapter.addFooterView(view);

        super.initViews();
    }

    @Override
    public void loadData() {
        // Runs before the loads because it can hide the button and decide whether an add-status
        // query is worth sending.
        boolean bindUserInfo = bindUserInfo(temp.userObj);
        ((TempDetailPresenter) presenter).loadTempItems(temp.tempId);
        if (bindUserInfo) {
            ((TempDetailPresenter) presenter).loadAddStatus(temp.tempId);
        }
    }

    /**
     * Shows the author of the template; returns whether the add status should be queried.
     */
    private boolean bindUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }
        // The avatar resource is chosen from gender and a fixed type code, and is used both as the
        // placeholder and as the error image for the photo.
        int res = AvatarRes.getAvatarByType(userInfo.gender, 1003105L);

        ImageLoaderFactory.getInstance().displayImageResized(getContext(), avatarView, Uri.parse(userInfo.getPhotoUrl()), true, res, res);
        nameView.setText(userInfo.getDocName());
        doctorTitleView.setText(userInfo.titlesName);

        descView.setText(userInfo.orgNames + "    " + userInfo.departmentName);
        int gender = userInfo.gender;
        // Gender 1 shows the male icon and 0 the female icon; any other value hides the icon.
        if (gender == 1) {
            genderView.setImageResource(R.drawable.ic_male);
            genderView.setVisibility(View.VISIBLE);
        } else if (gender == 0) {
            genderView.setImageResource(R.drawable.ic_female);
            genderView.setVisibility(View.VISIBLE);
        } else {
            genderView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(temp.remark)) {
            String desc = getString(R.string.scheme_desc, temp.remark);
            SpannableString spannableString = new SpannableString(desc);
            // Only the first five characters of the formatted remark text are greyed; the remark
            // itself keeps the default colour.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.gray_text)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            schemaView.setText(spannableString);
            schemaView.setVisibility(View.VISIBLE);
        }
        // A template that belongs to the logged-in user and has tempUpId 0 hides the copy button
        // and skips the status query; a null author returns false earlier and leaves the button
        // visible but disabled.
        if (userInfo.userId == ISATApplication.getLoginUserId() && temp.tempUpId == 0) {
            commitButton.setVisibility(View.GONE);
            return false;
        }

        return true;
    }

    private void setAddStatus(long addStatus) {
        // Only status 1 counts as added and disables the button; any other value enables copying.
        boolean added = addStatus == 1;
        commitButton.setText(added ? R.string.added : R.string.add_to_mine_project);
        commitButton.setEnabled(!added);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_doc_temp_detail;
    }

    @Override
    public void onClick(View v) {
        // Only the commit button has this listener, so every click starts a copy; the loading
        // state is cleared in the TempCopyEvent handler.
        showLoading();
        ((TempDetailPresenter) presenter).copyTemp(temp.tempId);
    }

    @Subscribe
    public void onEvent(TempItemListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                ((TempDetailPresenter) presenter).fillDetails(customTempDetails, event.dataList, getString(R.string.leave_hospital));
                adapter.notifyDataSetChanged();
                break;
            case 1001:
                showError(event);
                // A failed item load leaves the page through onNavigationClick, because there is
                // nothing to show.
                onNavigationClick();
                break;
        }
    }

    @Subscribe
    public void onEvent(TempAddStatusEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                setAddStatus(event.status);
                break;
            case 1001:
                showError(event);
                // If the status cannot be loaded the button is hidden, since its state would be
                // unknown.
                commitButton.setVisibility(View.GONE);
                break;
        }
    }

    @Subscribe
    public void onEvent(TempCopyEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // Loading is cleared before the event type is checked, so both outcomes end the loading
        // state.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.add_success, R.drawable.ic_recharge_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }
}
