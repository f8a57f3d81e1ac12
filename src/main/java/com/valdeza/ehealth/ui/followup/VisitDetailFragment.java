/*
 * Shows one follow-up visit as a list of detail rows grouped by day, with a footer naming the
 * doctor, and lets the user change the dict on each row and save the visit. loadData asks
 * VisitPresenter for the visit logs and for the dict list under key 1028, and the replies come
 * back as EventBus events that are handled only when they come from this fragment's presenter.
 * Tapping a row stores selectedIndex and opens a picker over dictList. The chosen Dict passes
 * through DictRemarkFragment and returns in onActivityResult, where the presenter fills the
 * selected detail. The update menu action sends detailList to the presenter, and when the update
 * event takes its 1000 branch a reload is broadcast to the user list and the page closes.
 */
package com.valdeza.ehealth.ui.followup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.event.VisitAddUpdateEvent;
import com.valdeza.ehealth.event.VisitLogListEvent;
import com.valdeza.ehealth.event.VisitUserListEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.followup.BaseVisit;
import com.valdeza.ehealth.model.entity.followup.CustomVisitDetail;
import com.valdeza.ehealth.model.entity.followup.VisitLogInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.VisitDetailAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.bloodpressure.HealthDocumentFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.VisitPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VisitDetailFragment extends BaseFragment implements View.OnClickListener {
    LinearLayout topLayout;
    CommonSwipeRefreshLayout refreshLayout;
    BaseRecyclerAdapter adapter;
    ImageView avatarView;
    TextView nameView;
    TextView ageView, descView;
    ImageView genderView;
    ImageView msgButton;  //消息
    ImageView healthDataButton; //健康数据按钮
    /**
     * Comes from the arguments under "baseVisit". getTitle, initViews, loadData and onCommitAction
     * all dereference it for its name, doctor, id and time.
     */
    BaseVisit visit;
    /**
     * Chat target for the message button, taken from the "userId" argument.
     */
    long userId;
    /**
     * Set only in showUser. Until then a tap on the health data button does nothing.
     */
    UserInfo userInfo;
    /**
     * Either the first log's itemName or the leave_hospital string. It is worked out before each
     * groupByDay call and passed into it.
     */
    String leaveText;
    /**
     * Stays null until a DictListEvent takes its 1000 branch. pickDict checks it and asks for the
     * list again instead of opening an empty picker.
     */
    List<Dict> dictList;
    /**
     * -1 means no row has been tapped. It holds the row index across the picker and the remark
     * page, which both return later.
     */
    int selectedIndex = -1;
    /**
     * Given to VisitDetailAdapter when it is built and never reassigned. groupByDay and
     * fillVisitLog receive this same list, and each call is followed by notifyDataSetChanged.
     * onCommitAction sends the whole list.
     */
    List<CustomVisitDetail> detailList = new ArrayList<>();

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getLong("userId");
            visit = bundle.getParcelable("baseVisit");
        }
    }

    @Override
    public String getTitle() {
        return visit.visitName;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_visit_detail;
    }

    public VisitPresenter newPresenter() {
        return new VisitPresenter();
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_update;
    }

    @Override
    public void onCommitAction() {
        // The matching hideLoading runs in the VisitAddUpdateEvent handler for every event from
        // this presenter, whether it succeeds or fails.
        showLoading();
        ((VisitPresenter)presenter).updateVisit(visit.visitId, visit.visitName, visit.visitTime, detailList);
    }


    @Override
    public void initViews() {
        avatarView = rootView.findViewById(R.id.iv_ava);
        nameView = rootView.findViewById(R.id.tv_name);
        ageView = rootView.findViewById(R.id.tv_title);
        descView = rootView.findViewById(R.id.tv_desc);
        genderView = rootView.findViewById(R.id.iv_gender);
        msgButton = rootView.findViewById(R.id.iv_msg);
        healthDataButton = rootView.findViewById(R.id.iv_health_data);
        msgButton.setOnClickListener(this);
        healthDataButton.setOnClickListener(this);
        topLayout = rootView.findViewById(R.id.ll_top);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is switched off, so rows come only from loadData.
        refreshLayout.setEnabled(false);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        rootView.findViewById(R.id.view_blank).setVisibility(View.VISIBLE);
        adapter = new VisitDetailAdapter(detailList);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                // The position is kept here because the picker callback and onActivityResult do
                // not get it back.
                selectedIndex = position;
                pickDict();
            }
        });
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);
        refreshLayout.setAdapter(loadMoreAdapter);
        // Marks loading as finished so that the footer-only list never asks for another page.
        refreshLayout.loadMoreEnd();
        TextView footerView = new TextView(getContext());
        footerView.setBackgroundResource(R.color.white);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        footerView.setGravity(Gravity.CENTER);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getContext(), 36)));
        footerView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
        // The footer text is built from the from_doctor string with the visit's doctor name put
        // in.
        footerView.setText(getString(R.string.from_doctor, visit.drName));
        loadMoreAdapter.addFooterView(footerView);
        super.initViews();
    }

    @Override
    public void loadData() {
        // The top user block is hidden. Only the visit logs and the dict list are requested here.
        topLayout.setVisibility(View.GONE);
        ((VisitPresenter)presenter).loadVisitLogs(visit.visitId);
        ((VisitPresenter)presenter).loadDictList(1028L);
    }

    /**
     * Offers the visit types for the selected row; the chosen one gets its remark on
     * DictRemarkFragment and comes back as request 1028. Before the types have loaded, a tap only
     * requests them again.
     */
    private void pickDict() {
        // This covers a tap that comes before the dict list has arrived. The tap starts the
        // request again, and the user has to tap once more after it loads.
        if (dictList == null) {
            ((VisitPresenter)presenter).loadDictList(1028L);
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                Bundle bundle = new Bundle();
                // options1 indexes dictList directly, because setPicker below is given this same
                // list.
                bundle.putParcelable("dict", dictList.get(options1));
                startActivityForResult(ActivityLauncher.buildCommonIntentWithBundle(getContext(), DictRemarkFragment.class.getName(), bundle), 1028);
            }
        }).build();
        pvOptions.setPicker(dictList);
        pvOptions.show();
    }

    private void showUser(UserInfo user) {
        if (user == null) {
            return;
        }
        this.userInfo = user;
        // The gender-based avatar resource is passed twice to the image loader, in the two slots
        // after the flag, next to the photo URL.
        int avatarRes = AvatarRes.getAvatarByType(user.gender, 1003104L);
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), avatarView, Uri.parse(user.getPhotoUrl()), true, avatarRes, avatarRes);
        nameView.setText(user.getDocName());
        descView.setText("手机:    " + user.getBindPhone());
        // If birth is empty the age line is hidden. Otherwise the age is worked out from birth and
        // shown.
        boolean hasBirthday = !TextUtils.isEmpty(user.birth);
        ageView.setVisibility(hasBirthday ? View.VISIBLE : View.GONE);
        if (hasBirthday) {
            int age = HealthUtil.getAgeFromBirthday(user.birth);
            ageView.setText("年龄:    " +age + "岁");
        }
        // Gender 1 shows the male icon and 0 shows the female icon. Any other value hides the
        // gender icon.
        if (user.gender == 1) {
            genderView.setImageResource(R.drawable.ic_male);
            genderView.setVisibility(View.VISIBLE);
        } else if (user.gender == 0) {
            genderView.setImageResource(R.drawable.ic_female);
            genderView.setVisibility(View.VISIBLE);
        } else {
            genderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_msg:
                ActivityLauncher.openChat(getContext(), userId);
                break;
            case R.id.iv_health_data:
                // The health document page needs the loaded user, so a tap before showUser has run
                // is ignored.
                if (userInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userInfo", userInfo);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), HealthDocumentFragment.class.getName(), bundle);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the remark page, sent with request 1028, is handled. A cancelled
        // remark leaves the row as it was.
        if (requestCode == 1028 && resultCode == Activity.RESULT_OK) {
            Dict select = data.getParcelableExtra("dict");
            // This skips the update when no row is selected or the list has become shorter since
            // the tap. For example, selectedIndex 3 with 3 rows is skipped.
            if (selectedIndex != -1 && adapter.getItemCount() > selectedIndex) {
                CustomVisitDetail detail = detailList.get(selectedIndex);
                ((VisitPresenter)presenter).fillVisitLog(select, detail);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onEvent(DictListEvent event) {
        // Events that come from any other presenter instance are ignored.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                dictList = event.dictList;
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(MyInfoEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                showUser(event.userObj);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(VisitLogListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // The leave text is worked out first because groupByDay takes it together with the
                // raw logs and the visit time.
                leaveText = getLeaveText(event.dataList);
                ((VisitPresenter)presenter).groupByDay(detailList, event.dataList, leaveText, visit.visitTime);
                adapter.notifyDataSetChanged();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(VisitAddUpdateEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                // The reload event is posted without going through a presenter.
                // VisitUserListFragment checks type 1002 before it checks the presenter, so its
                // list reloads.
                EventBus.getDefault().post(new VisitUserListEvent(1002));
                ToastUtil.show(getContext(), R.string.update_success);
                getActivity().finish();
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

    private String getLeaveText(List<VisitLogInfo> dataList) {
        // A null or empty log list gives the leave_hospital string, read from the application's
        // resources.
        if (dataList != null && dataList.size() > 0) {
            VisitLogInfo info = dataList.get(0);
            return info.itemName;
        }
        return ISATApplication.getInstance().getString(R.string.leave_hospital);
    }

    @Override
    public void onNavigationClick() {
        super.onNavigationClick();
    }
}
