/*
 * Shows one blood-pressure or blood-sugar record, taken from the fragment arguments, as a header
 * card above a list of related sections. The record type, decided once in onCreate, picks the
 * title, the header layout, the share text and the history page. loadData asks ReportPresenter for
 * the record's remark and, only when showMenu is set, for a home search whose hospitals, doctors
 * and news become the sections. Both results come back as EventBus events and are handled by the
 * two onEvent methods. The menu action opens a small popup that leads to the history page or to
 * sharing a screenshot of the header card, which is taken off the main thread.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.HomeSearchEvent;
import com.valdeza.ehealth.event.ReportEvent;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.document.BloodPressure;
import com.valdeza.ehealth.model.entity.document.BloodSugar;
import com.valdeza.ehealth.model.entity.document.ReportInfo;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.news.Publisher;
import com.valdeza.ehealth.ui.adapter.AuthorListAdapter;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.CommonViewHolder;
import com.valdeza.ehealth.ui.adapter.DoctorAdapter;
import com.valdeza.ehealth.ui.adapter.HospitalAdapter;
import com.valdeza.ehealth.ui.adapter.NestedListAdapter;
import com.valdeza.ehealth.ui.adapter.NewsListAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.home.DoctorListFragment;
import com.valdeza.ehealth.ui.home.MoreOrgFragment;
import com.valdeza.ehealth.ui.news.NewsDetailFragment;
import com.valdeza.ehealth.ui.news.NewsDetailFragment2;
import com.valdeza.ehealth.ui.news.PublisherFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ReportPresenter;
import com.valdeza.ehealth.ui.widget.dialog.ShareDialog;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.IndicatorBuilder;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.IndicatorDialog;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;
import com.valdeza.ehealth.ui.widget.recycleview.LoadMoreAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * onCreate must run before getTitle and initViews, because both branch on reportType, which
 * onCreate derives from the arguments.
 */
public class BloodReportFragment extends BaseFragment {

    CommonSwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    View reportView;
    /**
     * Stays 0 when the arguments hold neither record. Every check in this class compares only
     * against 1, so 0 takes the blood-sugar branches.
     */
    int reportType;
    NestedListAdapter adapter;
    /**
     * The same list instance is cleared and refilled on each successful search result and then
     * handed to adapter.setAdapters.
     */
    List<BaseRecyclerAdapter> items = new ArrayList<BaseRecyclerAdapter>();
    BloodPressure bloodPressure;
    BloodSugar bloodSugar;
    TextView tvPreHigh;
    TextView tvPreLow;
    TextView tvPrePulse;
    TextView tvPreTime;
    TextView tvRemark;
    TextView tvTypeName;
    TextView tvValue;

    TextView tvStatus;
    TextView tvTime;
    /**
     * The id of whichever record arrived. requestData sends it with reportType to loadReport.
     */
    long recordId;
    /**
     * Controls two things: whether the toolbar menu is shown, and whether requestData also runs
     * the home search.
     */
    boolean showMenu = false;
    /**
     * Fixed two-row menu for the popup that showShareIndicator builds. Its click listener is set
     * again each time the popup opens.
     */
    BaseRecyclerAdapter shareMenuAdapter =
            new BaseRecyclerAdapter() {

                @Override
                public void bindItem(CommonViewHolder holder, int position) {
                    TextView textView = (TextView) holder.getView(R.id.tv_text);
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) textView.getLayoutParams();
                    // layout_filter_text is inflated here with a margin, so it is zeroed and the
                    // label centred for this narrow popup.
                    params.leftMargin = 0;
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    if (position == 0) {

                        if (reportType == 1) {
                            textView.setText(R.string.blood_pressure_history);
                        } else {
                            textView.setText(R.string.blood_sugar_history);
                        }

                    } else if (position == 1) {

                        textView.setText(R.string.share);
                    }
                }

                @Override
                public int getLayoutRes() {
                    return R.layout.layout_filter_text;
                }

                @Override
                public int getItemCount() {
                    // Always two rows. Row 0 is history and row 1 is share, and the click listener
                    // in showShareIndicator uses the same positions.
                    return 2;
                }
            };

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getParcelable gives null for a missing key. If both records are present, the
            // pressure check runs first, so the page shows the pressure record.
            bloodPressure = bundle.getParcelable("bloodPressure");
            bloodSugar = bundle.getParcelable("bloodSugar");
            showMenu = bundle.getBoolean("showMenu");

            // 1: blood pressure report, 2: blood sugar report
            if (bloodPressure != null) {
                reportType = 1;
                recordId = bloodPressure.ppId;
            } else if (bloodSugar != null) {
                reportType = 2;
                recordId = bloodSugar.spId;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    public int getMenuId() {

        // The menu, and with it onCommitAction, is only available when the caller passed showMenu.
        if (showMenu) {
            return R.menu.menu_blood_data;
        } else {
            return super.getMenuId();
        }
    }

    @Override
    public void onCommitAction() {

        // The menu action does not act directly; it opens the popup that offers history and share.
        showShareIndicator();
    }

    @Override
    public String getTitle() {

        if (reportType == 1) {
            return getString(R.string.blood_pressure_report);
        } else {
            return getString(R.string.blood_sugar_report);
        }
    }

    public ReportPresenter newPresenter() {
        return new ReportPresenter();
    }

    @Override
    public void initViews() {

        refreshLayout =
                (CommonSwipeRefreshLayout)
                        rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is switched off. The layout is still needed because it hosts the
        // load-more adapter set up below.
        refreshLayout.setEnabled(false);

        recyclerView =
                (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // Child views in the list, including the header card, may not take focus.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        LinearLayoutManager llManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(llManager);

        // The header is inflated with attachToRoot false because the wrapper adapter adds it as a
        // header view below. Only the chosen layout's text views are looked up, so the other
        // type's fields stay null.
        if (reportType == 1) {

            reportView =
                    LayoutInflater.from(getContext())
                            .inflate(R.layout.fragment_blood_press_report, recyclerView, false);
            tvPreHigh = (TextView) reportView.findViewById(R.id.tv_pre_high);
            tvPreLow = (TextView) reportView.findViewById(R.id.tv_pre_low);
            tvPrePulse = (TextView) reportView.findViewById(R.id.tv_pre_pulse);
            tvPreTime = (TextView) reportView.findViewById(R.id.tv_pre_time);

        } else {

            reportView =
                    LayoutInflater.from(getContext())
                            .inflate(R.layout.fragment_blood_sugar_report, recyclerView, false);
            tvTime = (TextView) reportView.findViewById(R.id.tv_time);
            tvTypeName = (TextView) reportView.findViewById(R.id.tv_type_name);
            tvValue = (TextView) reportView.findViewById(R.id.tv_value);
            tvStatus = (TextView) reportView.findViewById(R.id.tv_status);
        }

        // Must follow inflation, since bindReportView writes into the text views that were just
        // looked up.
        bindReportView();

        // Both header layouts must contain tv_remark. The view stays empty until showRemark runs
        // on the report result.
        tvRemark = (TextView) reportView.findViewById(R.id.tv_remark);

        adapter = new NestedListAdapter();

        // A click on any row of a section opens a broader search keyed by the report type's
        // display name. adapter.getAdapter(position) returns the section that owns the clicked
        // row.
        adapter.setOnItemClickListener(
                new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            RecyclerView.ViewHolder holder, View view, int position) {

                        BaseRecyclerAdapter baseAdapter = adapter.getAdapter(position);

                        String typeName = getReportTypeName();
                        Bundle bundle = new Bundle();
                        bundle.putString("key", typeName);

                        // 医院
                        if (baseAdapter instanceof HospitalAdapter) {

                            ActivityLauncher.startCommonPageWithBundle(
                                    getContext(), MoreOrgFragment.class.getName(), bundle);
                        }
                        // 医生
                        else if (baseAdapter instanceof DoctorAdapter) {

                            ActivityLauncher.startCommonPageWithBundle(
                                    getContext(), DoctorListFragment.class.getName(), bundle);
                        }
                        else if (baseAdapter instanceof NewsListAdapter) {

                            ActivityLauncher.openNewsSearch(getContext(), typeName);
                        }
                        else if (baseAdapter instanceof AuthorListAdapter) {

                            // Authors reuse the news search, with 1 passed as the search type.
                            ActivityLauncher.openNewsSearchWithType(getContext(), typeName, 1);
                        }
                    }
                });

        // The wrapper adds the header card above all sections. scrollTo(0, 0) keeps the list
        // starting at that card.
        final LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, refreshLayout);

        refreshLayout.setAdapter(loadMoreAdapter);
        refreshLayout.setupLoadMore();

        loadMoreAdapter.addHeaderView(reportView);
        recyclerView.scrollTo(0, 0);

        super.initViews();
    }

    private void bindReportView() {

        // Chooses by which record is non-null rather than by reportType. This matches the layout
        // inflated in initViews because onCreate set both from the same null checks.
        if (bloodPressure != null) {

            tvPreHigh.setText(String.valueOf(bloodPressure.preHigh));
            tvPreLow.setText(String.valueOf(bloodPressure.preLow));
            tvPrePulse.setText(String.valueOf(bloodPressure.prePulse));
            tvPreTime.setText(bloodPressure.getShortTime());
        } else if (bloodSugar != null) {

            tvTypeName.setText(HealthUtil.getMealTimeName(bloodSugar.bsType));
            // The unit string is appended directly to the formatted value.
            tvValue.setText(bloodSugar.getBsValue() + getString(R.string.blood_sugar_unit));
            tvStatus.setText(HealthUtil.getBloodSugarStringRes(bloodSugar.bsType, bloodSugar.bsValue));
            tvTime.setText(bloodSugar.getTimeTest());

            // HealthUtil maps meal type and value to a colour resource. Time and value share that
            // colour so both reflect the same status as tvStatus.
            int color = ContextCompat.getColor(getContext(), HealthUtil.getBloodSugarColor(bloodSugar.bsType, bloodSugar.bsValue));

            tvTime.setTextColor(color);
            tvValue.setTextColor(color);
        }
    }

    private void shareScreenshot() {

        // Every path through the two callbacks below calls hideLoading, so the loading indicator
        // cannot be left showing.
        showLoading();

        // tracked by the presenter, so leaving the page drops a screenshot still being made
        presenter.subscriptions.add(Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                // Writing the screenshot runs on the computation scheduler. The returned path is
                // delivered to the main thread, where an empty or null path counts as failure.
                subscriber.onNext(BitmapUtil.saveScreenshot(getActivity(), reportView));
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {

                        // TextUtils.isEmpty covers both null and "", so either value shows the
                        // failure toast and stops before the share dialog.
                        if (TextUtils.isEmpty(s)) {

                            ToastUtil.show(getContext(), R.string.screen_shot_fail);
                            hideLoading();
                            return;
                        }

                        hideLoading();

                        // Starts with the blood-sugar wording and switches to blood pressure only
                        // when reportType is 1, so type 0 also shares as blood sugar.
                        String defaultShareText = getString(R.string.share_content, getString(R.string.blood_sugar));

                        if (reportType == 1) {

                            defaultShareText = getString(R.string.share_content, getString(R.string.blood_pressure));
                        }

                        // The dialog gets both the default text and the saved screenshot path.
                        new ShareDialog(getActivity(), defaultShareText, s).showAtBottom();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        // Any exception thrown while making the screenshot lands here and gets the
                        // same toast as an empty path.
                        hideLoading();

                        ToastUtil.show(getContext(), R.string.screen_shot_fail);
                    }
                }));
    }

    @Override
    public void loadData() {

        requestData();
    }

    public String getReportTypeName() {

        if (reportType == 1) {

            return getString(R.string.blood_pressure);
        } else {

            return getString(R.string.blood_sugar);
        }
    }

    /**
     * The report is always requested, while the search runs only with showMenu. Both answers
     * arrive asynchronously through the onEvent methods, in whatever order they finish.
     */
    private void requestData() {

        ((ReportPresenter) presenter).loadReport(reportType, recordId);

        if (showMenu) {

            ((ReportPresenter) presenter).searchHome(getReportTypeName());
        }
    }

    @Subscribe
    public void onEvent(ReportEvent event) {

        // Type 1000 fills the remark and 1001 goes to showError. Any other type is ignored.
        switch (event.eventType) {

            case 1000:

                showRemark(event.perReportObj);
                break;

            case 1001:

                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(HomeSearchEvent event) {

        // Search results are matched by presenter identity, so results requested by another page's
        // presenter are dropped here.
        if (event.presenter != this.presenter) {

            return;
        }

        switch (event.eventType) {

            case 1000:

                // Sections are rebuilt from scratch in a fixed order: hospitals, then doctors,
                // then news. A null or empty list leaves its section out.
                items.clear();

                List<OrgInfo> orgInfos = event.orgList;

                if (orgInfos != null && orgInfos.size() > 0) {

                    final HospitalAdapter hospitalAdapter = new HospitalAdapter(false);

                    hospitalAdapter.setOnItemClickListener(
                            new BaseRecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(
                                        RecyclerView.ViewHolder holder, View view, int position) {
                                    OrgInfo orgInfo = hospitalAdapter.getOrg(position);

                                    ActivityLauncher.openOrgHome(getContext(), orgInfo);
                                }
                            });

                    hospitalAdapter.setOrgs(orgInfos);
                    items.add(hospitalAdapter);
                }

                List<DoctorDetail> vips = event.doctorList;

                if (vips != null && vips.size() > 0) {

                    final DoctorAdapter doctorAdapter = new DoctorAdapter(true, false);

                    doctorAdapter.setOnItemClickListener(
                            new BaseRecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(
                                        RecyclerView.ViewHolder holder, View view, int position) {

                                    DoctorDetail detail = doctorAdapter.getDoctor(position);
                                    ActivityLauncher.openDoctorDetailDefault(
                                            getContext(), detail.userId);
                                }
                            });

                    doctorAdapter.setDoctors(vips);
                    items.add(doctorAdapter);
                }

                List<AuthorInfo> authorInfos = event.newsAuthorList;

                AuthorInfo authorInfo = null;

                // Only the first author is used; any further authors are ignored.
                if (authorInfos != null && authorInfos.size() > 0) {

                    authorInfo = authorInfos.get(0);
                }

                List<News> newsList = event.newsList;

                // A news section is built if there are news items or an author. With an author and
                // no news, the section holds just the author row.
                if ((newsList != null && newsList.size() > 0) || authorInfo != null) {

                    final NewsListAdapter newsAdapter = new NewsListAdapter();

                    newsAdapter.setAuthor(authorInfo);
                    newsAdapter.setOnItemClickListener(
                            new BaseRecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(
                                        RecyclerView.ViewHolder holder, View view, int position) {

                                    // Row 0 is the author row only when an author was set; every
                                    // other row is resolved through getNews(position).
                                    if (position == 0 && newsAdapter.getAuthor() != null) {

                                        openPublisher(newsAdapter.getAuthor());
                                    } else {

                                        News news = newsAdapter.getNews(position);

                                        // The clone is taken before the item is marked as viewed,
                                        // so the detail page receives the item in its earlier
                                        // state. The list then redraws the original with its
                                        // viewed mark.
                                        News cloneNews = news.clone();

                                        news.view = true;

                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("news", cloneNews);

                                        // The row's view type decides which of the two detail
                                        // pages opens.
                                        if (1012105
                                                == newsAdapter.getItemViewType(position)) {
                                            ActivityLauncher.startCommonPageWithBundle(
                                                    getContext(),
                                                    NewsDetailFragment2.class.getName(),
                                                    bundle);
                                        } else {
                                            ActivityLauncher.startCommonPageWithBundle(
                                                    getContext(),
                                                    NewsDetailFragment.class.getName(),
                                                    bundle);
                                        }
                                        newsAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                    newsAdapter.setNewsList(newsList);
                    items.add(newsAdapter);
                }

                // Passes the refilled list, even when it is empty because every result list was
                // empty.
                this.adapter.setAdapters(items);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    private void showRemark(ReportInfo reportInfo) {

        // A null report leaves the remark unchanged. The remark text is parsed as HTML before
        // display.
        if (reportInfo != null) {

            tvRemark.setText(Html.fromHtml(reportInfo.remark));
        }
    }

    private void openPublisher(Publisher publisher) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("publisher", publisher);
        // The publisher page receives the author and a status of 1.
        bundle.putLong("status", 1);

        ActivityLauncher.startCommonPageWithBundle(getContext(), PublisherFragment.class.getName(), bundle);
    }

    private void showShareIndicator() {

        // Only the width is converted, from 98 dp to pixels for the current screen. The other
        // values are passed to the builder as given.
        IndicatorBuilder builder =
                new IndicatorBuilder(getActivity())
                        .width(DensityUtil.dp2px(getContext(), 98.0f))
                        .height(-1)
                        .arrowDirection(12)
                        .bgColor(-1)
                        .gravity(689)
                        .dimEnabled(true)
                        .arrowRatio(0.9f)
                        .radius(4);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // The dialog is created before the listener, so the listener's closure can dismiss it
        // after either choice.
        final IndicatorDialog indicatorDialog =
                builder.layoutManager(layoutManager).adapter(shareMenuAdapter).create();

        shareMenuAdapter.setOnItemClickListener(
                new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            RecyclerView.ViewHolder holder, View view, int position) {

                        // Row 0 opens the matching history page with this fragment's own
                        // arguments, so that page receives the same record and showMenu flag.
                        if (position == 0) {

                            if (reportType == 1) {
                                ActivityLauncher.startCommonPageWithBundle(
                                        getContext(),
                                        BloodPressureHistoryFragment.class.getName(),
                                        getArguments());
                            } else {
                                ActivityLauncher.startCommonPageWithBundle(
                                        getContext(),
                                        BloodSugarHistoryFragment.class.getName(),
                                        getArguments());
                            }

                        } else if (position == 1) {

                            // 生成截屏
                            shareScreenshot();
                        }

                        // Runs after either branch. For share, the popup closes while the
                        // screenshot is still being made in the background.
                        indicatorDialog.dismiss();
                    }
                });

        int childCount;
        // The toolbar itself is the fallback anchor. If several ActionMenuView children exist, the
        // loop keeps the last one.
        View firstItem = toolbar;

        childCount = toolbar.getChildCount();

        // anchor the dialog to the toolbar's menu view when present
        for (int i = 0; i < childCount; i++) {

            View childView = toolbar.getChildAt(i);

            if (childView instanceof ActionMenuView) {

                firstItem = childView;
            }
        }

        indicatorDialog.setCancelable(true);
        indicatorDialog.show(firstItem);
    }
}
