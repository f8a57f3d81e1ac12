/*
 * Builds the app's home screen as a scrolling page with an ad banner on top and a list of sections
 * below, in one of two modes. When an "orgInfo" argument is present it shows that organisation's
 * home; otherwise it shows the default home. onCreate reads the argument and picks the header
 * height, initViews wires the views, and loadData asks HomeDataPresenter and a few other
 * presenters for data. Results come back as EventBus events, which are filtered by presenter
 * identity, or through a NewsListener callback; each handler builds a sub-adapter and plugs it
 * into the shared HomeAdapter. orgInfo, searchVisible and advList are shared by loading, the
 * top-bar toggles, the banner and the click handlers.
 */
package com.valdeza.ehealth.ui.home;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.CouponUserGetEvent;
import com.valdeza.ehealth.event.DoctorListEvent;
import com.valdeza.ehealth.event.FavListsEvent;
import com.valdeza.ehealth.event.GetOrgAdvEvent;
import com.valdeza.ehealth.event.NewsListEvent;
import com.valdeza.ehealth.event.OrgGroupListEvent;
import com.valdeza.ehealth.event.PlanListEvent;
import com.valdeza.ehealth.event.SpecialServiceListEvent;
import com.valdeza.ehealth.event.TabChangeEvent;
import com.valdeza.ehealth.model.entity.HomeItem;
import com.valdeza.ehealth.model.entity.document.PlanInfo;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.org.AdvPic;
import com.valdeza.ehealth.model.entity.org.OrgGroup;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.ui.activity.BaseActivity;
import com.valdeza.ehealth.ui.activity.OrgHomeActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.DoctorAdapter;
import com.valdeza.ehealth.ui.adapter.HomeAdapter;
import com.valdeza.ehealth.ui.adapter.NewsListAdapter;
import com.valdeza.ehealth.ui.adapter.OrgBannerAdapter;
import com.valdeza.ehealth.ui.adapter.OrgGroupAdapter;
import com.valdeza.ehealth.ui.adapter.PlanAdapter;
import com.valdeza.ehealth.ui.adapter.SpecialPacketAdapter;
import com.valdeza.ehealth.ui.coupon.RecommendFragment;
import com.valdeza.ehealth.ui.family.FamilyListFragment;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.news.NewsDetailFragment;
import com.valdeza.ehealth.ui.news.NewsDetailFragment2;
import com.valdeza.ehealth.ui.plan.PlanTabsFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.DictPresenter;
import com.valdeza.ehealth.ui.presenter.HomeDataPresenter;
import com.valdeza.ehealth.ui.presenter.NewsListPresenter;
import com.valdeza.ehealth.ui.service.ServiceDetailFragment;
import com.valdeza.ehealth.ui.service.SpecialServiceFragment;
import com.valdeza.ehealth.ui.sign.HomeDoctorSignFragment;
import com.valdeza.ehealth.ui.sign.TeamListFragment;
import com.valdeza.ehealth.ui.widget.dialog.CouponDialog;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.LayoutSizes;
import com.valdeza.ehealth.util.PermissionUtil;
import com.valdeza.ehealth.util.StatusBarUtil;
import com.valdeza.lib.util.ToastUtil;
import com.youth.banner.Banner;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;

/**
 * Serves as the click listener for the top bar icons, for views inside the home adapter and
 * organisation banner adapter (both get this fragment), and for banner clicks.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, com.youth.banner.listener.OnBannerListener {

    /**
     * The outer list adapter; the default or organisation item list is set on it first, then each
     * event handler hands it a section adapter.
     */
    HomeAdapter adapter;
    /**
     * True on the default home and false on an organisation home; it decides whether the bar
     * toggles show the search icon and whether the ad handler adjusts the list's top margin.
     */
    boolean searchVisible = true;
    /**
     * Null means default home; otherwise it is the parcel passed under "orgInfo", whose orgId and
     * signStatus drive loadOrgHome.
     */
    OrgInfo orgInfo;
    SwipeRefreshLayout refreshLayout;
    NestedScrollView scrollView;
    RelativeLayout topLayout;
    ImageView searchIcon, scanIcon;
    View homeLine;
    RecyclerView recyclerView;
    private Banner banner;
    /**
     * Last ad list received, kept so OnBannerClick can map a banner position back to its AdvPic.
     */
    private List<AdvPic> advList;
    /**
     * Computed in onCreate and applied to the banner height in initViews, so onCreate must run
     * first.
     */
    int headerHeight;

    @Override
    public BasePresenter createPresenter() {
        // Goes through newPresenter, so the many casts to HomeDataPresenter in this class hold
        // only while newPresenter returns that type.
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).applyImmersiveStatusBar();
        Bundle bundle = getArguments();
        if (bundle != null) {
            orgInfo = bundle.getParcelable("orgInfo");
        }
        // The default home uses the banner height and an organisation home uses the video height
        // for the header.
        if (orgInfo == null) {
            headerHeight = LayoutSizes.getBannerHeight();
        } else {
            headerHeight = LayoutSizes.getVideoHeight();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_name);
    }

    public HomeDataPresenter newPresenter() {
        return new HomeDataPresenter();
    }


    @Override
    public void initViews() {

        homeLine = rootView.findViewById(R.id.home_line);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the whole load; the spinner is turned off by the
                // favourites, group, service and (on an organisation home only) ad handlers.
                loadData();
            }
        });

        scrollView = rootView.findViewById(R.id.scrollView);
        topLayout = rootView.findViewById(R.id.re_top);
        // The top bar, scan icon and search icon all route to onClick below.
        topLayout.setOnClickListener(this);

        scanIcon = rootView.findViewById(R.id.iv_scan);
        scanIcon.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.recycler_home);
        // Nested scrolling is turned off so the list scrolls with the outer NestedScrollView,
        // whose scroll position drives the top bar style.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A transparent divider, so items are just spaced by the divider_10 dimension.
        DividerItemDecoration divider = new DividerItemDecoration(R.color.transparent, getContext(), R.dimen.divider_10, 0);
        recyclerView.addItemDecoration(divider);
        // HomeAdapter receives this fragment, which lets its inner views reach this fragment's
        // click handling.
        adapter = new HomeAdapter(this);
        recyclerView.setAdapter(adapter);

        searchIcon = rootView.findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);

        banner = rootView.findViewById(R.id.banner);
        // The banner height is fixed before layout to the value chosen in onCreate.
        banner.getLayoutParams().height = headerHeight;
        //设置图片加载器
        banner.setImageLoader(new com.youth.banner.loader.ImageLoader() {

            @Override
            public View createImageView(Context context) {
                return newImageView(context);
            }

            @Override
            public void displayImage(Context context, Object path, View view) {
                ImageView imageView = (ImageView) view;
                // The banner is fed advList, so each path object here is an AdvPic, and its image
                // URL is what gets loaded.
                AdvPic advPic = (AdvPic) path;
                ImageLoaderFactory.getInstance().displayImageResized(context, imageView, Uri.parse(advPic.getImgUrl()), true, R.color.common_bg, R.color.common_bg);
            }

            public ImageView newImageView(Context context) {
                return new ImageView(context);
            }
        });
        //设置轮播间隔时间
        banner.setDelayTime(5000);
        // Banner taps arrive in OnBannerClick with the page position.
        banner.setOnBannerListener(this);
        //设置是否自动轮播（不设置则默认自动）
        banner.isAutoPlay(true);

        // The cast assumes the top bar sits inside a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the top bar is pushed down by the status bar height, so it is not
            // drawn under the immersive status bar.
            layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(getContext());
        }

        // Only the default home switches bar styles on scroll; an organisation home hides the top
        // bar entirely.
        if (orgInfo == null) {
            final NestedScrollView.OnScrollChangeListener listener = new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The switch point is the banner bottom minus the bar bottom: with a banner
                    // bottom of 600 and a bar bottom of 150, scrollY 450 or more gives the solid
                    // bar and anything less gives the transparent one.
                    if (banner.getBottom() - topLayout.getBottom() <= scrollY) { // 滚动到title下面
                        showSolidBar();
                    } else {
                        showTransparentBar();
                    }
                }
            };

            scrollView.setOnScrollChangeListener(listener);
        } else {
            topLayout.setVisibility(View.GONE);
        }
        super.initViews();
    }

    /**
     * Solid style: a white bar, black title and icons, and the divider line shown; titleView comes
     * from BaseFragment.
     */
    public void showSolidBar() {
        topLayout.setBackgroundResource(R.color.white);
        titleView.setBackgroundResource(R.color.transparent);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        titleView.setVisibility(View.VISIBLE);
        scanIcon.setImageResource(R.drawable.ic_scan_black);
        searchIcon.setImageResource(R.drawable.ic_home_search_black);
        homeLine.setVisibility(View.VISIBLE);
        // The search icon is only ever shown here, never hidden, so the organisation home keeps it
        // hidden only because searchVisible is false.
        if (searchVisible) {
            searchIcon.setVisibility(View.VISIBLE);
        }
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.setStatusBarLightMode(false);
        }
    }

    /**
     * Transparent style over the banner: the title is hidden, icons turn white, the line goes
     * away, and search follows searchVisible.
     */
    public void showTransparentBar() {
        topLayout.setBackgroundResource(R.color.transparent);
        titleView.setBackgroundResource(R.drawable.bg_black_trans_big_corner);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        titleView.setVisibility(View.GONE);
        scanIcon.setImageResource(R.drawable.ic_scan);
        searchIcon.setImageResource(R.drawable.ic_home_search_white);
        homeLine.setVisibility(View.GONE);
        searchIcon.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            // Re-applying the immersive status bar undoes the status bar mode set by showSolidBar.
            activity.applyImmersiveStatusBar();
        }
    }

    @Override
    public void loadData() {
        // The mode is fixed by orgInfo, so refreshes keep reloading the same kind of home.
        if (orgInfo != null) {  // 机构首页
            loadOrgHome(orgInfo.orgId, orgInfo.signStatus);
        } else {
            loadDefaultHome();
            // Dictionary loading only happens on the default home and uses a fresh DictPresenter
            // that is not kept.
            DictPresenter dictPresenter = new DictPresenter();
            dictPresenter.loadDicts();
        }
    }

    /**
     * 加载首页机构列表
     */
    public void loadHomeData() {
        ((HomeDataPresenter) presenter).loadFavLists(1014102L, 1000100103L);
    }

    /**
     * 加载默认首页
     */
    private void loadDefaultHome() {
        // Resets the flags and icons the organisation mode changes, before any results arrive.
        searchVisible = true;
        scanIcon.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        // The item skeleton is set at once; the asynchronous loads below fill in the matching
        // sections as their events arrive.
        List<HomeItem> items = ((HomeDataPresenter) presenter).getDefaultHomeItems();
        adapter.setItems(items);
        ((HomeDataPresenter) presenter).loadOrgAdvs(0L);  // 加载广告
        // This local variable named presenter shadows the field, which is why the plan load below
        // uses this.presenter explicitly.
        NewsListPresenter presenter = new NewsListPresenter(new NewsListener(HomeItem.TYPE_HEALTH_NEWS));
        // The pageType given to NewsListener is handed back to adapter.setNewsAdapter when the
        // news arrives.
        presenter.loadNewsListByOrg(0L, 1001, 3);  // 首页加载3篇新闻
        ((HomeDataPresenter) this.presenter).loadPlans(0L);
        // Triggers FavListsEvent, whose success case fills the organisation banner section.
        loadHomeData();
    }

    /**
     * 加载机构首页
     *
     * @param orgId
     * @param homeType
     */
    private void loadOrgHome(long orgId, long homeType) {
        // The organisation home hides search but leaves the scan icon as it is.
        searchVisible = false;
        searchIcon.setVisibility(View.GONE);
        // The section list comes from the organisation's signStatus, passed in as homeType.
        List<HomeItem> items = ((HomeDataPresenter) presenter).getHomeItems(homeType);
        adapter.setItems(items);

        ((HomeDataPresenter) presenter).loadOrgAdvs(orgId);  // 加载广告
        ((HomeDataPresenter) presenter).loadDoctors(orgId);  // 加载名医
        ((HomeDataPresenter) presenter).loadPlans(orgId);   // 加载健康方案
        ((HomeDataPresenter) presenter).loadDeptList(orgId);   // 加载专科列表
        ((HomeDataPresenter) presenter).loadSpecialServices(orgId);  // 专科服务
    }


    @Override
    public void onResume() {
        // Coupons are requested on every resume; a successful reply with a coupon object opens a
        // CouponDialog each time.
        super.onResume();
        ((HomeDataPresenter) presenter).loadCoupons();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FavListsEvent event) {
        // Events from any other presenter instance are dropped, so several HomeFragments can share
        // the bus without crossing data.
        if (event.presenter != presenter) return;
        refreshLayout.setRefreshing(false);
        // 1000 builds the section adapter and 1001 shows the error; either way the refresh spinner
        // has already been stopped, and any other type changes nothing else.
        switch (event.eventType) {
            case 1000:
                OrgBannerAdapter orgBannerAdapter = new OrgBannerAdapter(event.orgList, this);
                adapter.setBannerAdapter(orgBannerAdapter);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(OrgGroupListEvent event) {
        if (event.presenter != presenter) return;
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // The group click opens SpecialDeptFragment with both the group and this home's
                // orgInfo.
                final OrgGroupAdapter groupAdapter = new OrgGroupAdapter(event.dataList);
                groupAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
                        OrgGroup orgGroup = groupAdapter.getGroup(position);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("orgGroup", orgGroup);
                        bundle.putParcelable("orgInfo", orgInfo);
                        ActivityLauncher.startCommonPageWithBundle(getContext(), SpecialDeptFragment.class.getName(), bundle);
                    }
                });
                adapter.setSpecialDeptAdapter(groupAdapter);
                break;
            case 1001:
                showError(event);
                break;
        }

    }

    @Subscribe
    public void onEvent(SpecialServiceListEvent event) {
        if (event.presenter != presenter) return;
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // The services are set after the click listener, and the finished adapter replaces
                // the service section.
                final SpecialPacketAdapter serviceAdapter = new SpecialPacketAdapter(false);
                serviceAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
                        SpecialService specialService = serviceAdapter.getService(position);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("service", specialService);
                        ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceDetailFragment.class.getName(), bundle);
                    }
                });
                serviceAdapter.setServices(event.dataList);
                adapter.setServiceAdapter(serviceAdapter);
                break;
            case 1001:
                showError(event);
                break;
        }

    }

    @Subscribe
    public void onEvent(CouponUserGetEvent event) {
        // No refresh state is touched here; only a successful reply with a non-null coupon object
        // opens the dialog.
        if (event.presenter != presenter) return;
        if (event.eventType == 1000) {
            if (event.coupUserObj != null) {
                new CouponDialog(getContext(), event.coupUserObj).show();
            }
        }
    }

    @Subscribe
    public void onEvent(GetOrgAdvEvent event) {
        if (event.presenter != presenter) return;
        // The ad reply stops the spinner only on an organisation home; on the default home the
        // favourites reply does it.
        if (orgInfo != null) {
            refreshLayout.setRefreshing(false);
        }
        switch (event.eventType) {
            case 1000:
                // Fresh params are applied on each success, so the top margin starts at 0 and is
                // only changed below on an organisation home; for example 10dp becomes dip2px(10)
                // pixels when ads exist.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                recyclerView.setLayoutParams(params);
                advList = event.advList;
                if (advList != null && advList.size() > 0) {
                    // Autoplay is stopped before swapping images, and start() is called after
                    // setImages so the banner rebuilds with the new list.
                    banner.stopAutoPlay();
                    //设置图片集合
                    banner.setImages(advList);
                    //banner设置方法全部调用完毕时最后调用
                    banner.start();
                    banner.setVisibility(View.VISIBLE);
                    // With ads on an organisation home the list gets a 10dp gap below the banner;
                    // with no ads the banner is hidden and the gap is 0.
                    if (!searchVisible) {
                        params.topMargin = DensityUtil.dip2px(getContext(), 10.0f);
                    }
                } else {
                    banner.setVisibility(View.GONE);
                    if (!searchVisible) {
                        params.topMargin = DensityUtil.dip2px(getContext(), 0.0f);
                    }
                }

                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) { // 开启轮播
            if (banner != null) {
                banner.startAutoPlay();
            }
        } else {
            if (banner != null) {
                banner.stopAutoPlay();
            }
        }
    }

    @Subscribe
    public void onEvent(DoctorListEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // Doctor results never stop the refresh spinner; a click opens the doctor's detail
                // by userId.
                final DoctorAdapter doctorAdapter = new DoctorAdapter(false, false);
                doctorAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
                        ActivityLauncher.openDoctorDetailDefault(getContext(), doctorAdapter.getDoctor(position).userId);
                    }
                });
                doctorAdapter.setDoctors(event.expertList);
                adapter.setDoctorAdapter(doctorAdapter);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(PlanListEvent event) {
        if (event.presenter != presenter) return;
        if (event.eventType == 1000) {
            final PlanAdapter planAdapter = new PlanAdapter();
            planAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
                    PlanInfo planInfo = planAdapter.getPlan(position);
                    // Clicks on plans whose planStatus is 2 are ignored; any other plan opens its
                    // detail by planId.
                    if (planInfo.planStatus == 2L) return;
                    ActivityLauncher.openPlanDetail(getContext(), planInfo.planId);
                }
            });
            planAdapter.setPlans(event.dataList);
            adapter.setHealthPlanAdapter(planAdapter);
        }

    }

    @Subscribe
    public void onEvent(AMapLocation event) {
        // Location events are not filtered by presenter, so any successful fix updates the list's
        // location text with the AOI name.
        if (event.getErrorCode() == 0) { // success  设置定位信息
            String city = event.getAoiName();
            adapter.setLocation(city);
        }
    }

    /**
     * The callback given to NewsListPresenter; it returns the pageType it was built with so
     * HomeAdapter knows which news section to fill.
     */
    private class NewsListener implements EventCallback {
        public int pageType;

        public NewsListener(int pageType) {
            this.pageType = pageType;
        }

        @Override
        public void onSuccess(BaseEvent event) {
            // Guards against a reply arriving after the adapter is gone; replies that are not a
            // NewsListEvent are ignored.
            if (adapter == null) return;
            if (event instanceof NewsListEvent) {
                final NewsListEvent newsListEvent = (NewsListEvent) event;
                final NewsListAdapter newsAdapter = new NewsListAdapter();
                newsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
                        News news = newsAdapter.getNews(position);
                        // The clone is taken before view is set, so the detail page gets the state
                        // from before the click, while the list item is marked viewed.
                        News clone = news.clone();
                        news.view = true;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("news", clone);
                        // The row's view type chooses between the two detail pages; 1012105 opens
                        // NewsDetailFragment2 and every other type opens NewsDetailFragment.
                        if (1012105 == newsAdapter.getItemViewType(position)) {
                            ActivityLauncher.startCommonPageWithBundle(getContext(), NewsDetailFragment2.class.getName(), bundle);
                        } else {
                            ActivityLauncher.startCommonPageWithBundle(getContext(), NewsDetailFragment.class.getName(), bundle);
                        }
                        // Redraws the list so the row reflects its new viewed flag.
                        newsAdapter.notifyDataSetChanged();
                    }
                });
                newsAdapter.setNewsList(newsListEvent.newsList);
                adapter.setNewsAdapter(newsAdapter, pageType);
            }
        }

        /**
         * Failures are ignored, so the news section stays as the initial item list left it.
         */
        @Override
        public void onFailure(BaseEvent event) {
        }
    }

    @Override
    public void onClick(View v) {
        // On an organisation home every target page gets orgId; on the default home the bundle
        // starts empty.
        Bundle bundle = new Bundle();
        if (orgInfo != null) {
            bundle.putLong("orgId", orgInfo.orgId);
        }
        switch (v.getId()) {
            case R.id.ll_sign:  // 签约机构
                // On the default home this puts a null orgInfo into the bundle alongside
                // sign=true.
                bundle.putParcelable("orgInfo", orgInfo);
                bundle.putBoolean("sign", true);
                ActivityLauncher.startCommonPageWithBundle(getContext(), TeamListFragment.class.getName(), bundle);
                break;
            case R.id.tv_more: // 跳转
                // The "more" link finds its section by reading the title text beside it in the
                // same parent.
                ViewGroup parent = (ViewGroup) v.getParent();
                TextView title = parent.findViewById(R.id.tv_list_title);
                String item = title.getText().toString();
                // For example, a title equal to the hot_doctor string opens DoctorListFragment; a
                // title matching none of the three strings posts a tab change instead.
                if (item.equals(getString(R.string.hot_doctor))) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), DoctorListFragment.class.getName(), bundle);
                } else if (item.equals(getString(R.string.health_plan))) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), PlanTabsFragment.class.getName(), bundle);
                } else if (item.equals(getString(R.string.specialservice))) {
                    // The special-service "more" link does nothing unless the host is
                    // OrgHomeActivity.
                    if (getActivity() instanceof OrgHomeActivity) {
                        OrgHomeActivity activity = (OrgHomeActivity) getActivity();
                        activity.selectServiceTab();
                    }
                } else {
                    EventBus.getDefault().post(new TabChangeEvent(1));
                }
                break;
            case R.id.tv_health:
            case R.id.rl_clinic:
            case R.id.tv_pharmacy:
                // These three entries only show a coming-soon toast.
                ToastUtil.show(getContext(), R.string.coming_soon);
                break;
            case R.id.rl_news: // 健康资讯
                EventBus.getDefault().post(new TabChangeEvent(1L));
                break;
            case R.id.rl_doctors: // 专家资讯
                ActivityLauncher.startCommonPage(getContext(), DoctorListFragment.class.getName());
                break;
            case R.id.iv_scan:
                // Each click opens the capture page once camera permission is granted.
                PermissionUtil.requestCameraPermission(getActivity(), new PermissionUtil.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            ActivityLauncher.openCapture(getContext());
                        }
                    }
                });
                break;
            case R.id.rl_packet: // 机构首页特色专科服务
                ActivityLauncher.startCommonPage(getContext(), SpecialServiceFragment.class.getName());
                break;
            case R.id.iv_search:
                ActivityLauncher.startCommonPage(getContext(), HomeSearchFragment.class.getName());
                break;
            case R.id.fl_org: // 机构
                // The clicked view's tag must hold the OrgInfo to open.
                OrgInfo info = (OrgInfo) v.getTag();
                ActivityLauncher.openOrgHome(getContext(), info); // 跳到机构首页
                break;
            case R.id.rl_prize: // 领券中心
                ActivityLauncher.startCommonPage(getContext(), RecommendFragment.class.getName());
                break;
            case R.id.tv_family_doctor: // 家庭医生
                // Without a logged-in user the family doctor entry goes to login instead.
                if (ISATApplication.getUserInfo() == null) {
                    ActivityLauncher.openLoginPage(getContext());
                } else {
                    ActivityLauncher.startCommonPage(getContext(), HomeDoctorSignFragment.class.getName());
                }
                break;
            case R.id.tv_mine_health: // 我的健康
                EventBus.getDefault().post(new TabChangeEvent(1025));  // 走健康主页
                break;
            case R.id.tv_inquiry: // 问诊
                ActivityLauncher.startCommonPage(getContext(), HomeInquiryFragment.class.getName());
                break;
            case R.id.tv_mine_family: // 我的家庭
                ActivityLauncher.startCommonPage(getContext(), FamilyListFragment.class.getName());
                break;
            case R.id.tv_close_hospital: // 附近医院
                // The nearby page opens only after location permission is granted; a denial shows
                // a toast through the application context.
                PermissionUtil.requestLocationPermission(getActivity(), new PermissionUtil.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            ActivityLauncher.startCommonPage(getContext(), NearbyOrgFragment.class.getName());
                        } else {
                            ToastUtil.show(ISATApplication.getInstance(), R.string.permission_location);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        LogUtil.e("点击了:" + position);
        // Banner positions are 0-based: position 0 opens advList.get(0). With 3 ads,
        // position 2 maps to index 2 and position 3 is rejected by the size check.
        if (advList != null && advList.size() > position) {
            AdvPic advPic = advList.get(position);
            // Ads with an empty or missing URL are not opened.
            if (advPic != null && !TextUtils.isEmpty(advPic.getUrl())) {
                ActivityLauncher.openAdPage(getContext(), advPic);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public boolean isShowBackIcon() {
        return false;
    }
}
