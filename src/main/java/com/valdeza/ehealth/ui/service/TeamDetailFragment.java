/*
 * Shows one department or team: its name, description, cover image and a four-column grid of its
 * doctors. onCreate reads deptId and sets up the status bar. initViews sizes the cover and, on
 * Lollipop and later, moves the back button below the status bar. loadData asks DoctorPresenter
 * for the department; its OrgGroupEvent reply either fills the views or shows the error and leaves
 * the page. Tapping a member opens that doctor's detail page, while the back button and the
 * members area both just navigate back.
 */
package com.valdeza.ehealth.ui.service;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.OrgGroupEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.org.OrgGroup;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.activity.BaseActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.MemberAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.DoctorPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.LayoutSizes;
import com.valdeza.ehealth.util.StatusBarUtil;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 团队详情
 */
public class TeamDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Stays 0 when no arguments are given, and 0 is then what loadDept receives.
     */
    long deptId;
    TextView descText;
    ImageView backButton;
    UserInfoItem nameItem;
    RecyclerView membersList;
    MemberAdapter memberAdapter;
    ImageView coverImage;
    RelativeLayout membersLayout;

    @Override
    public BasePresenter createPresenter() {
        return createTeamPresenter();
    }

    public DoctorPresenter createTeamPresenter(){
        return new DoctorPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).initStatusBar();

        Bundle bundle = getArguments();
        if (bundle != null) {
            deptId = bundle.getLong("deptId");
        }

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void initViews() {
        nameItem = (UserInfoItem)rootView.findViewById(R.id.uil_name);

        backButton = (ImageView)rootView.findViewById(R.id.iv_back);

        membersLayout = (RelativeLayout)rootView.findViewById(R.id.re_members);
        membersList = (RecyclerView)rootView.findViewById(R.id.recycle_members);
        // Four columns laid out vertically, so members fill rows of four.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false);
        membersList.setLayoutManager(layoutManager);

        descText = (TextView)rootView.findViewById(R.id.tv_des);
        coverImage = (ImageView)rootView.findViewById(R.id.iv_img);
        // The cover's height is fixed to the shared banner height rather than the layout's value.
        coverImage.getLayoutParams().height = LayoutSizes.getBannerHeight();
        // Replaces the back button's whole layout params, including any margins or gravity set in
        // the layout, with wrap_content params. Their top margin equals the status bar height, so
        // the button sits below it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = StatusBarUtil.getStatusBarHeight(getContext());
            backButton.setLayoutParams(lp);
        }

        backButton.setOnClickListener(this);
        // Both views share one onClick, which does not look at the view id.
        membersLayout.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        ((DoctorPresenter)presenter).loadDept(deptId);
    }

    @Subscribe
    public void onEvent(OrgGroupEvent event){
        // Events from other presenter instances are ignored.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                showGroup(event.deptObj);
                break;
            case 1001:
                // After a failure the error is shown and the page closes, since there is nothing
                // to display.
                showError(event);
                onNavigationClick();
                break;
            default:
                break;
        }
    }

    private void showGroup(OrgGroup group){
        // Sorts the group's own member list in place by UserInfo's natural order. A null list
        // skips the sort and goes to the adapter unchanged.
        List<UserInfo> members = group.drList;
        if (members != null){
            Collections.sort(members);
        }
        nameItem.setValue(group.deptName);
        descText.setText(group.desp);
        // Each showGroup call builds a new adapter; the click listener reads items from this same
        // adapter.
        memberAdapter = new MemberAdapter(members, false);
        memberAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                UserInfo user = memberAdapter.getItem(position);
                ActivityLauncher.openDoctorDetailDefault(getContext(), user.userId);

            }
        });
        membersList.setAdapter(memberAdapter);
        // The image URL from the group is parsed into a Uri, and R.color.line is passed for both
        // colour arguments.
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), coverImage, Uri.parse(group.getDeptImgUrl()), true, R.color.line, R.color.line);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service_team_detail;
    }

    /**
     * Every click registered here, from the back button or the members area, only navigates back.
     */
    @Override
    public void onClick(View v) {
        onNavigationClick();
    }

}
