/*
 * Builds a page with a horizontal strip of recommended doctors above the user's inquiry list, each
 * filled by a separate RecommendPresenter request started in loadData. Results arrive as EventBus
 * events, and each handler ignores events whose presenter is not this fragment's own. Once the
 * doctor strip has items and a layout pass has run, the page-state area holding the inquiry list
 * is resized to fill the rest of the screen. Tapping a doctor opens its detail page, tapping an
 * inquiry opens a one-to-one chat, and the more link opens the doctor list.
 */
package com.valdeza.ehealth.ui.home;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.InquiryEvent;
import com.valdeza.ehealth.event.RecommendDoctorEvent;
import com.valdeza.ehealth.model.entity.doctor.InquiryDoctor;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.DoctorAdapter;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.InquiryAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.RecommendPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.JSDividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.StatusBarUtil;
import com.valdeza.ehealth.util.SystemUtil;
import com.valdeza.ehealth.util.ui.ViewClickUtil;
import com.valdeza.lib.util.ToastUtil;
import com.tencent.TIMConversationType;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;

public class HomeInquiryFragment extends BaseFragment implements View.OnClickListener {

    RecyclerView inquiryRecycler;
    InquiryAdapter inquiryAdapter;
    TextView listTitle;
    RecyclerView doctorRecycler;
    DoctorAdapter doctorAdapter;
    LinearLayout container;
    /**
     * Base spacing of 8 dp converted to pixels in initViews; doubleMargin is twice that and pads
     * the strip's right edge.
     */
    private int margin;
    private int doubleMargin;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_inquiry;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.mine_inquiry);
    }

    public RecommendPresenter newPresenter() {
        return new RecommendPresenter();
    }

    @Override
    public void initViews() {
        // Registers this fragment's onClick for the empty state, which the empty view below offers
        // with a find-doctor button.
        pageStateLayout.setEmptyClickListener(this);
        container = (LinearLayout) rootView.findViewById(R.id.ll_inquiry);
        margin = DensityUtil.dpToPx(ISATApplication.getInstance(), 8f);
        doubleMargin = margin * 2;
        ViewClickUtil.setClickListener(rootView.findViewById(R.id.tv_more), this);
        inquiryRecycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        listTitle = (TextView) rootView.findViewById(R.id.tv_list_title);
        listTitle.setText(R.string.doctor_recommend);
        doctorRecycler = (RecyclerView) rootView.findViewById(R.id.recycle_item);
        doctorRecycler.setBackgroundResource(R.color.white);
        doctorRecycler.setPadding(margin, margin, doubleMargin, margin);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ISATApplication.getInstance());
        // Horizontal orientation makes the recommended doctors a side-scrolling row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        doctorRecycler.setLayoutManager(linearLayoutManager);
        doctorAdapter = new DoctorAdapter(true, false);
        doctorAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                ActivityLauncher.openDoctorDetailDefault(getContext(), doctorAdapter.getDoctor(position).userId);
            }
        });
        doctorRecycler.setAdapter(doctorAdapter);
        inquiryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        JSDividerItemDecoration dividerDecoration = new JSDividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16);
        inquiryRecycler.addItemDecoration(dividerDecoration);
        inquiryAdapter = new InquiryAdapter();
        inquiryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Inquiries without a userObj have no chat partner, so the tap does nothing.
                InquiryDoctor item = inquiryAdapter.getDoctor(position);
                /* 打开聊天界面*/
                if (item.userObj != null) {
                    ChatActivity.startWithSysType(getContext(), String.valueOf(item.userObj.userId), TIMConversationType.C2C, 1003105L);
                }
            }
        });
        inquiryRecycler.setAdapter(inquiryAdapter);
        super.initViews();
    }

    @Override
    public void loadData() {
        // The two requests run independently; only the inquiry request drives the loading, content
        // and empty states.
        refreshInquiries();
        loadDoctorsByLocation();
    }

    public void refreshInquiries() {
        pageStateLayout.showLoading();
        ((RecommendPresenter) presenter).loadInquiryDoctors();
    }

    public void loadDoctorsByLocation() {
        AMapLocation location = ISATApplication.getInstance().getLocation();
        // Latitude and longitude stay null when the application has no location fix, while the
        // region code is always passed along.
        String longitude = null;
        String latitude = null;
        String region = ISATApplication.getInstance().getAdCode();
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }
        ((RecommendPresenter) presenter).loadRecommendDoctors(longitude, latitude, region);
    }

    @Subscribe
    public void onEvent(RecommendDoctorEvent event) {
        // Other fragments may post the same event types from their own presenters, so events are
        // matched by presenter identity.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // The listener is attached before setDoctors so the layout pass caused by the new
                // data is seen. It does nothing while the adapter is empty; once items exist it
                // calls removeGlobalOnLayoutListener on the container's observer and measures the
                // container.
                doctorRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (doctorAdapter.getItemCount() > 0) {
                            container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int height = container.getMeasuredHeight();
                            LogUtil.e("推荐医生高度:" + height);
                            // A height of 0 means the container has not been measured yet, so no
                            // resize is applied.
                            if (height > 0) {
                                adjustHeight(height);
                            }
                        }
                    }
                });
                doctorAdapter.setDoctors(event.dataList);
                break;
            case 1001:
                ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
                break;
            default:
                break;
        }
    }

    /**
     * Gives the page-state area the screen height left after the recommend container, a 40 dp gap,
     * the action bar and the status bar. Example: screen 1920 px, container 600 px, 40 dp at
     * density 3 (120 px), action bar 144 px and status bar 72 px leave 984 px.
     */
    private void adjustHeight(int maxHeight) {
        int height = SystemUtil.getScreenHeight(getContext()) - maxHeight
                - DensityUtil.dpToPx(getContext(), 40f)
                - getResources().getDimensionPixelOffset(R.dimen.actionbar_height)
                - StatusBarUtil.getStatusBarHeight(getContext());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pageStateLayout.getLayoutParams();
        layoutParams.height = height;
        pageStateLayout.setLayoutParams(layoutParams);
        LogUtil.e("问诊高度为:" + height);
    }

    @Subscribe
    public void onEvent(InquiryEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                List<InquiryDoctor> inquiryDoctors = event.dataList;
                // A null or empty list shows the empty state with the find-doctor button instead
                // of the list.
                if (inquiryDoctors != null && inquiryDoctors.size() > 0) {
                    pageStateLayout.showContent();
                    inquiryAdapter.setDoctors(event.dataList);
                } else {
                    pageStateLayout.showEmptyWithButton(R.string.inquiry_empty, R.drawable.ic_inquiry_empty, true, R.string.go_find_doctor);
                }
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click routed here opens the same doctor list, whatever view sent it.
        ActivityLauncher.startCommonPage(getContext(), DoctorListFragment.class.getName());
    }
}
