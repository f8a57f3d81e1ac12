/*
 * Hosts a tabbed news list in one of three modes chosen by its arguments. The default home mode
 * (no publisher, no key) has a search box and a category chooser. Search mode has only a key.
 * Publisher mode adds a header with photo, name, description, fan count and a follow button.
 * onCreate reads the arguments and initViews inflates the matching ViewStub, building default
 * categories at once for search and author pages. loadData asks the presenter for tabs (home and
 * organisation pages) and publisher details, and the results arrive in onSuccess, which builds the
 * pager or rebinds the header. When the logged-in expert owns the author page shown, the header
 * switches to a self view with a menu for unbinding.
 */
package com.valdeza.ehealth.ui.news;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.AuthorOrgEvent;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.BusiEvent;
import com.valdeza.ehealth.event.ChannelStorgeEvent;
import com.valdeza.ehealth.event.DoctorBindEvent;
import com.valdeza.ehealth.event.TabChangeEvent;
import com.valdeza.ehealth.event.TabListEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.news.Publisher;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.CategoryPagerAdapter;
import com.valdeza.ehealth.ui.adapter.CommonViewHolder;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.NewsTabPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.IndicatorBuilder;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.IndicatorDialog;
import com.valdeza.ehealth.ui.widget.viewpaper.PagerSlidingTabStrip1;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AppBarStateListener;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HtmlUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 门户Tab界面
 */

public class PublisherFragment extends BaseFragment implements View.OnClickListener, EventCallback {

    PagerSlidingTabStrip1 tabLayout;
    ViewPager viewPager;
    CategoryPagerAdapter categoryAdapter;
    /**
     * Hidden outside home mode, where categories cannot be chosen.
     */
    ImageView choseIcon;
    RelativeLayout tabContainer;

    /**
     * The header views from here on exist only in publisher mode and stay null otherwise.
     */
    ImageButton moreButton;
    RelativeLayout contentLayout;
    TextView titleText;
    ImageView healthIcon;
    TextView nameText;
    TextView descText;
    TextView fansText;

    TextView focusText;

    /**
     * May be replaced by the author or organisation object in an AuthorOrgEvent.
     */
    Publisher publisher;

    String key;// 搜索关键字
    /**
     * Tab to select once a tab list arrives; 0 or an unknown id selects the first tab.
     */
    long tabId;
    /**
     * 1 means followed. It comes from the arguments, AuthorOrgEvent.isFav or
     * BusiEvent.currentStatus.
     */
    long status;

    /**
     * True only when the logged-in expert's authorId equals this author's publish id; it switches
     * the header to the self layout and the bare fan-count format.
     */
    boolean isAuthorSelf = false;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public NewsTabPresenter newPresenter() {
        return new NewsTabPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            publisher = bundle.getParcelable("publisher");
            key = bundle.getString("key");
            tabId = bundle.getLong("tabId");
            status = bundle.getLong("status");// 是否已经关注
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.news);
    }

    @Override
    public boolean isShowBackIcon() {
        return false;
    }

    @Override
    public void loadData() {
        // Home mode loads the user's tabs with id 0. Publisher mode always requests details, but
        // only organisations load tabs, keyed by the organisation id. Author and search pages got
        // default categories in initViews, so search mode requests nothing here.
        if (publisher == null && key == null) {
            // 默认首页加载
            pageStateLayout.show();
            ((NewsTabPresenter) presenter).loadTabs(0);// 加载用户选择的所有分类
        } else {
            if (publisher != null) {
                ((NewsTabPresenter) presenter).loadPublisherOrg(publisher);
                if (publisher instanceof OrgInfo) {
                    pageStateLayout.show();
                    ((NewsTabPresenter) presenter).loadTabs(publisher.getPublishId());// 机构
                }
            }
        }
    }

    /**
     * Needs publisher and the header views found in initViews.
     */
    private void bindPublisherInfo() {
        ImageLoaderFactory.getInstance().displayImageCached(ISATApplication.getInstance(), healthIcon, Uri.parse(publisher.getPhotoUrl()), true, true);
        nameText.setText(publisher.getPublishName());

        // The description is stripped by HtmlUtil and then parsed by Html.fromHtml; a null
        // description leaves the previous text.
        if (publisher.getPublishDesc() != null) {
            descText.setText(Html.fromHtml(HtmlUtil.stripHtml(publisher.getPublishDesc())));
        }

        // Other users see the count through the focus_number string. The owner sees the bare
        // number with a 16dip span over all of it; for example, 120 fans shows "120" in the larger
        // size.
        if (!isAuthorSelf) {
            fansText.setText(getString(R.string.focus_number, String.valueOf(publisher.numFans)));
        } else {
            String s = String.valueOf(publisher.numFans) + "";
            SpannableString str = new SpannableString(s);
            str.setSpan(new AbsoluteSizeSpan(16, true), 0, String.valueOf(publisher.numFans).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fansText.setText(str);
        }

        // 状态是否是关注，收藏状态
        focusText.setText(status == 1 ? R.string.has_focus: R.string.add_focus);

        titleText.setText(publisher.getPublishName());
    }

    @Override
    public void initViews() {
        AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
        // A collapsed app bar hides the header content and shows the compact title; an expanded
        // one does the reverse. The null checks are needed because these views exist only in
        // publisher mode.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                // AppBarLayout 展开状态改变监听
                if (contentLayout != null)
                    contentLayout.setVisibility(state == AppBarState.COLLAPSED ? View.INVISIBLE:View.VISIBLE);

                if (titleText != null)
                    titleText.setVisibility(state == AppBarState.COLLAPSED ? View.VISIBLE:View.INVISIBLE);
            }
        });


        tabLayout = (PagerSlidingTabStrip1) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        choseIcon = (ImageView) rootView.findViewById(R.id.iv_chose);
        tabContainer = (RelativeLayout) rootView.findViewById(R.id.re_tab);

        ViewStub stubSearch = (ViewStub) rootView.findViewById(R.id.viewStub_search);
        ViewStub stubFocusInfo = (ViewStub) rootView.findViewById(R.id.viewStub_news_focus_info);
        if (publisher == null && key == null) {
            // 默认首页需要搜索框
            View view = stubSearch.inflate();
            TextView searchText = (TextView) view.findViewById(R.id.tv_search);
            searchText.setOnClickListener(this);
        } else { // 搜索或关注不需分类选择
            // Search and publisher pages hide the category chooser; its click listener is still
            // set below.
            choseIcon.setVisibility(View.GONE);

            if (publisher != null) {
                View view = stubFocusInfo.inflate();
                View backIcon = view.findViewById(R.id.iv_back);
                View focusIcon = view.findViewById(R.id.tv_focus);
                backIcon.setOnClickListener(this);
                focusIcon.setOnClickListener(this);

                this.titleText = (TextView) view.findViewById(R.id.tv_title);
                this.focusText = (TextView) view.findViewById(R.id.tv_focus);
                this.contentLayout = (RelativeLayout) view.findViewById(R.id.re_content);
                this.moreButton = (ImageButton) view.findViewById(R.id.btn_more);
                this.moreButton.setOnClickListener(this);

                DoctorDetail doctorDetail = ISATApplication.getExpertDetail();

                // Self detection needs expert details, an AuthorInfo publisher and a non-zero
                // authorId that matches the publish id.
                if (doctorDetail != null && publisher instanceof AuthorInfo && doctorDetail.authorId != 0) {
                    // 判断是否是当前登录人
                    if (doctorDetail.authorId == publisher.getPublishId()) {
                        isAuthorSelf = true;
                        focusText.setVisibility(View.GONE);
                        moreButton.setVisibility(View.VISIBLE);

                        // The default header children are replaced by the self layout at 190dp
                        // height. The lookups below then search whichever layout is present, so
                        // both layouts must provide these ids.
                        contentLayout.removeAllViews();

                        contentLayout.setBackgroundResource(R.drawable.ic_health_bg);
                        contentLayout.getLayoutParams().height = DensityUtil.dpToPx(getContext(), 190);
                        LayoutInflater.from(getContext()).inflate(R.layout.layout_health_number_info, contentLayout, true);
                    }
                }

                this.healthIcon = (ImageView) contentLayout.findViewById(R.id.iv_health_icon);
                healthIcon.setOnClickListener(this);
                this.nameText = (TextView) contentLayout.findViewById(R.id.tv_health_name);
                this.descText = (TextView) contentLayout.findViewById(R.id.tv_health_desc);
                this.fansText = (TextView) contentLayout.findViewById(R.id.tv_focus_number);
                bindPublisherInfo();

                // Author pages build default categories here without waiting for a tab list.
                // Organisation tabs arrive later as a TabListEvent.
                if (publisher instanceof AuthorInfo) {
                    onDataLoaded();// 作者关注需手动加载数据
                    List<Category> categories = ((NewsTabPresenter) presenter).buildDefaultCategories(null);
                    setupViewPager(categories, null, 0);
                }

            } else {
                // 搜索时，加载所有tab
                // 搜索需手动加载数据
                onDataLoaded();
                // Search pages build default categories around the key and show them at once.
                List<Category> categories = ((NewsTabPresenter) presenter).buildDefaultCategories(key);
                setupViewPager(categories, null, 0);
            }
        }

        choseIcon.setOnClickListener(this);
        super.initViews();
    }

    /**
     * Shows a popup list anchored to moreButton. getItemCount returns 1, so only the unbind entry
     * is listed, and tapping it opens the confirmation dialog.
     */
    private void showMoreMenu() {
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
            @Override
            public int getLayoutRes() {
                return R.layout.layout_filter_text;
            }

            @Override
            public int getItemCount() {
                return 1;
            }

            @Override
            public void bindItem(CommonViewHolder holder, int position) {
                TextView t = (TextView) holder.getView(R.id.tv_text);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) t.getLayoutParams();
                lp.leftMargin = 0;
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

                if (position == 0) {

                    // 如果是自己，则显示解绑
                    t.setText(R.string.unbind_health_number);
                } else if (position == 1) {
                    t.setText(R.string.share);
                }
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                if (position == 0) {
                    // 配置解绑
                    showUnbindDialog(publisher.getPublishId());
                }
            }
        });

        IndicatorDialog dialog = new IndicatorBuilder(getActivity())
                .setWidth(DensityUtil.dpToPx(getContext(), 70))
                .setBackgroundColor(Color.WHITE)
                .radius(12)
                .arrowColor(Color.WHITE)
                .arrowPosition(48 + 641)
                .setCancelable(true)
                .setDimAmount(0.5f)
                .setCornerRadius(4)
                .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false))
                .setAdapter(adapter)
                .build();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(moreButton);
    }

    /**
     * Confirming sends bindDoctor with the publish id, and the result returns as a
     * DoctorBindEvent. The other button only dismisses the dialog.
     */
    private void showUnbindDialog(final long publishId) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(getString(R.string.unbind_tip), null);
        dialog.setLeftButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.gray), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewsTabPresenter) presenter).bindDoctor(publishId);
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.consider), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Author pages pass their id as authorId and organisations as orgId; other pages pass 0 for
     * both. A non-null fragment array lets restoreCategories reuse existing fragments. The tab
     * strip is bound only after the adapter is set, and then tabIndex is selected.
     */
    private void setupViewPager(List<Category> categories, SparseArray<BaseFragment> fragmentSparseArray, int tabIndex) {
        long authorId = 0, orgId = 0;
        if (publisher != null) {
            if (publisher instanceof AuthorInfo) {
                authorId = publisher.getPublishId();
            } else if (publisher instanceof OrgInfo) {
                orgId = publisher.getPublishId();
            }
        }
        categoryAdapter = new CategoryPagerAdapter(getChildFragmentManager(), fragmentSparseArray, categories, authorId, orgId);
        viewPager.setAdapter(categoryAdapter);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(tabIndex);
    }

    @Override
    public void onClick(View v) {
        // The bundle is used only by the category chooser.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_back:
                onNavigationClick();
                break;

            case R.id.tv_focus:
                // This tabId is local and shadows the field. It takes the publisher's business
                // type as the follow request's tab id, and both values stay 0 when publisher is
                // null.
                long tabId = 0;
                long docId = 0;
                if (publisher != null) {
                    tabId = publisher.getBusiType();
                    docId = publisher.getPublishId();
                }
                // 作者或者机构
                String status = focusText.getText().toString();
                // The direction comes from the displayed text: add_focus sends 1 to follow, and
                // anything else sends 0.
                if (status.equals(getString(R.string.add_focus))) {
                    presenter_submitFollow(tabId, docId, 1L);
                } else {
                    presenter_submitFollow(tabId, docId, 0L);
                }
                break;

            case R.id.btn_more:
                showMoreMenu();
                break;

            case R.id.iv_health_icon:
                // 打开机构主页
                if (publisher != null && publisher instanceof OrgInfo) {
                    OrgInfo org = (OrgInfo) publisher;
                    ActivityLauncher.openOrgHome(getContext(), org);
                }
                break;

            // The current categories go both to a sticky bus event and to the bundle.
            // restoreCategories reads that sticky event back when this page resumes.
            case R.id.iv_chose:
                // 选择已缓存的分类
                EventBus.getDefault().postSticky(new ChannelStorgeEvent(((NewsTabPresenter) presenter).categories));
                bundle.putParcelableArrayList("categories", ((NewsTabPresenter) presenter).categories);
                ActivityLauncher.startCommonPageWithBundle(getContext(), ChannelEditFragment.class.getName(), bundle);
                break;
            case R.id.tv_search:
                // 搜索
                ActivityLauncher.openNewsSearch(getContext(), null);// 搜索
                break;
        }
    }

    /**
     * Sends a follow request with the fixed code 1014102; the result returns as a BusiEvent.
     */
    private void presenter_submitFollow(long tabId, long docId, long status) {
        ((NewsTabPresenter) presenter).submitBusiOp(1014102L, tabId, docId, status);
    }


    @Override
    public void onResume() {
        super.onResume();

        restoreCategories();
    }

    /**
     * Applies only in home mode. A sticky ChannelStorgeEvent replaces the presenter's categories,
     * which are then saved. The pager is rebuilt at the current position with the existing
     * fragments, but only when focused categories exist and the pager was already set up. The
     * sticky event is not removed here, so every resume applies it again.
     */
    public void restoreCategories() {
        if (publisher != null || key != null) return;// 非默认首页分类不管

        ChannelStorgeEvent event = EventBus.getDefault().getStickyEvent(ChannelStorgeEvent.class);
        if (event != null && presenter != null) {
            ((NewsTabPresenter) presenter).categories = event.categories;
            ((NewsTabPresenter) presenter).saveCategories();
            List<Category> categories = ((NewsTabPresenter) presenter).getFocusCategories();
            if (categories.size() > 0 && categoryAdapter != null && viewPager != null)
                setupViewPager(categories, categoryAdapter.getFragmentsByCategory(), viewPager.getCurrentItem());
        }
    }


    @Override
    public void onSuccess(BaseEvent object) {
        if (object instanceof AuthorOrgEvent) {
            AuthorOrgEvent event = (AuthorOrgEvent) object;
            if (event.authorObj != null) {
                // The author object is preferred when the event carries both.
                publisher = event.authorObj;
            } else if (event.orgObj != null) {
                publisher = event.orgObj;
            }
            status = event.isFav;
            // 更新标题、关注、图标
            bindPublisherInfo();

        } else if (object instanceof TabListEvent) {
            // category展示
            pageStateLayout.hide();
            List<Category> categories = ((NewsTabPresenter) presenter).getFocusCategories();
            // Organisation pages prepend an "all" category with id 0. For example, [A(5), B(9)]
            // becomes [All(0), A, B], and a tabId of 9 selects index 2.
            if (publisher != null && publisher instanceof OrgInfo) {
                // 机构需要合并一个分类
                categories.add(0, Category.createCategory(0, getString(R.string.all), "0", 0, key, NewsListFragment.class.getName()));
            }
            setupViewPager(categories, null, findTabIndex(categories, tabId));

        } else if (object instanceof BusiEvent) {
            BusiEvent event = (BusiEvent) object;
            status = event.currentStatus;
            if (publisher != null) {

                // The local fan count follows the result: 10 fans becomes 11 on status 1 and 9
                // otherwise. The event is then reposted on the bus with this publisher attached.
                if (status == 1) {
                    publisher.numFans++;
                } else {
                    publisher.numFans--;
                }
                // 状态是否是关注
                event.publisher = publisher;
                EventBus.getDefault().post(event);
            }
            bindPublisherInfo();

        } else if (object instanceof DoctorBindEvent) {
            // After unbinding, the expert's authorId is cleared so self detection fails from then
            // on, and the page closes.
            ToastUtil.show(getContext(), "");
            // 解绑，返回上一个界面
            ISATApplication.getExpertDetail().authorId = 0;
            onNavigationClick();
        }
    }


    /**
     * Scans linearly for the first category whose id equals tabId. A tabId of 0, an empty list or
     * no match gives 0.
     */
    private int findTabIndex(List<Category> categories, long tabId) {
        int index = 0;
        if (tabId != 0 && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                if (category.id == tabId) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Subscribe
    public void onEvent(TabChangeEvent event) {
        if (presenter != null) {
            // Id 0 is ignored; other ids select their position among the presenter's focused
            // categories.
            if (event.tabId == 0) return;
            int index = findTabIndex(((NewsTabPresenter) presenter).getFocusCategories(), event.tabId);
            if (viewPager != null) {
                viewPager.setCurrentItem(index);
            }
        }
    }

    @Override
    public void onFailure(BaseEvent object) {
        // Failed follow requests show a toast with the resolved message; every other failure goes
        // to showError.
        if (object instanceof BusiEvent) {
            String msg = ActivityLauncher.getErrorMessage(ISATApplication.getInstance(), object);
            ToastUtil.show(getContext(), msg);
        } else {
            showError(object);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news;
    }

    /**
     * Empty hook called when author or search pages build their tabs locally; subclasses may
     * override it.
     */
    public void onDataLoaded() {}
}
