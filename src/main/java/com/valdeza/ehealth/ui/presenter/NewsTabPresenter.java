/*
 * Manages the news category tabs. It loads the tab list for a category from the server and caches
 * it in the NewsDao store when the category id is 0. buildCategories turns the tab records into
 * Category entries and inserts a blank placeholder before the first unfollowed tab. If loading the
 * top-level tabs fails, the cached tabs are rebuilt and reported as a success. The presenter also
 * writes the category order back to the store and builds four fixed style categories. It requests
 * author or organisation details, binds a doctor to an author and submits follow operations, whose
 * stored status picks the toast shown on reply. Outcomes go to the EventCallback given at
 * construction.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.AuthorOrgEvent;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.BusiEvent;
import com.valdeza.ehealth.event.DoctorBindEvent;
import com.valdeza.ehealth.event.TabListEvent;
import com.valdeza.ehealth.model.database.NewsDao;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.news.Publisher;
import com.valdeza.ehealth.model.entity.news.TabInfo;
import com.valdeza.ehealth.model.param.AuthorOrgInfoRequest;
import com.valdeza.ehealth.model.param.BusiLogRequest;
import com.valdeza.ehealth.model.param.DoctorBindRequest;
import com.valdeza.ehealth.model.param.TabListRequest;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.news.FocusListFragment;
import com.valdeza.ehealth.ui.news.NewsListFragment;
import com.valdeza.ehealth.util.EventActions;
import com.valdeza.lib.ui.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.ex.DbException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsTabPresenter extends BasePresenter {
    private EventCallback listener;
    private NewsDao newsDb;
    /**
     * Public so callers can read and edit it before saveCategories stores its order. Each tab load
     * rebuilds it.
     */
    public ArrayList<Category> categories = new ArrayList<>();
    /**
     * Status from the last submitBusiOp with op 1014102, read back when the BusiEvent reply
     * arrives.
     */
    private long focusStatus;
    /**
     * Category of the last loadTabs call. Only category 0 is cached to, and restored from, the
     * database.
     */
    private long categoryId;

    public NewsTabPresenter(EventCallback listener) {
        this.listener = listener;
        newsDb = NewsDao.newInstance();
    }

    public void loadTabs(long categoryId) {
        this.categoryId = categoryId;
        TabListRequest request = new TabListRequest(categoryId);
        Subscription subscription = getApiClient().send("newsTabList.mo", request, TabListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void bindDoctor(long authorId) {
        DoctorBindRequest request = new DoctorBindRequest();
        request.type = 0L;
        request.authorId = authorId;
        Subscription subscription = getApiClient().send("doctorBindAuthor.mo", request, DoctorBindEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof TabListEvent) {
            TabListEvent event2 = (TabListEvent) event;
            //保存到数据库
            saveTabsToDb(event2.newsTabList);
            //生成分类列表
            buildCategories(event2.newsTabList);
        } else if (event instanceof BusiEvent) {
            BusiEvent event2 = (BusiEvent) event;
            // Every BusiEvent reply here shows a focus toast, and focusStatus is only set for op
            // 1014102.
            if (focusStatus == 1) {
                ToastUtil.show(ISATApplication.getInstance(), R.string.focus_success);
            } else {
                ToastUtil.show(ISATApplication.getInstance(), R.string.cancel_focus_success);
            }
            event2.currentStatus = focusStatus;
        }

        notifySuccess(event);
    }

    private void saveTabsToDb(List<TabInfo> tabInfoList) {
        // Only the top-level list, category 0, is cached.
        if (categoryId != 0) return;
        try {
            newsDb.saveTabs(tabInfoList);
        } catch (DbException e) {
            // A storage failure is logged and does not stop the categories from being built
            // afterwards.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(BaseEvent event) {
        if (event instanceof TabListEvent) {
            // Sub-category loads have no cache to fall back on.
            if (categoryId != 0) {
                notifyFailure(event);
                return;
            }

            try {
                List<TabInfo> tabList = newsDb.loadTabs();
                if (tabList != null && tabList.size() > 0) {
                    //从数据库加载分类信息
                    buildCategories(tabList);
                    // The failed event is delivered as a success once the cached tabs are rebuilt,
                    // so the listener cannot tell cached data from fresh data by the callback
                    // alone.
                    notifySuccess(event);
                } else {
                    notifyFailure(event);
                }
            } catch (DbException e) {
                e.printStackTrace();
                notifyFailure(event);
            }
        } else {
            //其余失败之后正常失败
            notifyFailure(event);
        }
    }

    private void notifyFailure(BaseEvent event) {
        if (listener != null) {
            listener.onFailure(event);
        }
    }

    public void notifySuccess(BaseEvent event) {
        //如果当前页存在listener，就回调到对应的界面
        if (listener != null) {
            listener.onSuccess(event);
        }
    }

    private void buildCategories(List<TabInfo> tabInfoList) {
        // Clears first so each load replaces the list rather than extending it. A null or empty
        // input leaves categories empty, with no placeholder.
        categories.clear();
        int pos = 0;
        if (tabInfoList != null && tabInfoList.size() > 0) {
            //排序
            Collections.sort(tabInfoList);
            int flag = -1;
            for (int i = 0; i < tabInfoList.size(); i++) {
                TabInfo tabInfo = tabInfoList.get(i);

                //记录第一个未关注分类的位置
                boolean checked = tabInfo.focus;
                // pos acts only as a found-once flag, so later unfollowed tabs are ignored. For
                // example, sorted focus flags true, true, false, false give flag 2, and the
                // placeholder lands between the followed and the unfollowed tabs.
                if (!checked && pos == 0) {
                    pos = 1;
                    flag = i;
                }

                String cateType = "";
                if (checked) {
                    cateType = "focus";
                }

                Category category = Category.createCategory(tabInfo.isSort, tabInfo.tabName, cateType, tabInfo.tabId, null, NewsListFragment.class.getName());
                // Tab id 3 opens FocusListFragment instead of NewsListFragment, and the Category
                // built just above for it is replaced.
                if (tabInfo.tabId == 3L) {
                    category = Category.createCategory(tabInfo.isSort, tabInfo.tabName, cateType, tabInfo.tabId, null, FocusListFragment.class.getName());
                }

                categories.add(category);
            }
            //添加一个空用来占位
            Category nullCategory = Category.createCategory("", "", NewsListFragment.class.getName());
            // If every tab is followed, flag stays -1 and the placeholder goes last.
            if (flag >= 0) {
                categories.add(flag, nullCategory);
            } else {
                categories.add(nullCategory);
            }
        }
    }

    /**
     * 目前关注的分类集合
     */
    public List<Category> getFocusCategories() {
        List<Category> focusList = new ArrayList<>();
        if (categories != null && categories.size() > 0) {
            for (Category category : categories) {
                if (!TextUtils.isEmpty(category.getCateType())) {
                    if (category.getCateType().equals("focus")) {
                        focusList.add(category);
                    }
                }
            }
        }
        return focusList;
    }

    /**
     * 保存分类到数据库
     */
    public void saveCategories() {
        if (categories != null && categories.size() > 0) {
            List<TabInfo> tabList = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                // Entries with id -1 are not stored.
                if (category.id == -1L) continue;
                TabInfo tabInfo = new TabInfo();
                tabInfo.tabId = category.id;
                tabInfo.tabName = category.getCateName();
                tabInfo.isSort = category.isSort;
                // Weights fall from the list size down to 1, so earlier categories get higher sort
                // values. For example, with 5 entries index 0 gets 5 and index 4 gets 1. Skipped
                // entries still count in the size and the index, so the weights can have gaps.
                int weight = categories.size() - i;
                if (weight < 0) {
                    weight = 0;
                }
                tabInfo.sort = weight;
                // Followed state is rebuilt from the "focus" cate type that buildCategories
                // assigns.
                tabInfo.focus = category.getCateType().equals("focus");
                tabList.add(tabInfo);
            }

            try {
                newsDb.replaceTabs(tabList);
            } catch (DbException e) {
                // Storage errors are only logged and are not reported to the listener.
                e.printStackTrace();
            }
        }
    }

    /**
     * 默认的四个分类
     */
    public List<Category> buildDefaultCategories(String orgIdEncrypt) {
        // All four have id 0 and the given organisation id. Their cate type holds a single style
        // code or a comma-separated list of codes, whereas tab categories use that argument for
        // "focus".
        Category cate0 = Category.createCategory(0, ISATApplication.getInstance().getString(R.string.all), "0", 0L, orgIdEncrypt, NewsListFragment.class.getName());
        Category cate1 = Category.createCategory(0, ISATApplication.getInstance().getString(R.string.image_text), "1012101,1012102,1012103,1012104", 0L, orgIdEncrypt, NewsListFragment.class.getName());
        Category cate2 = Category.createCategory(0, ISATApplication.getInstance().getString(R.string.videos), String.valueOf(1012106), 0L, orgIdEncrypt, NewsListFragment.class.getName());
        Category cate3 = Category.createCategory(0, ISATApplication.getInstance().getString(R.string.images), String.valueOf(1012105), 0L, orgIdEncrypt, NewsListFragment.class.getName());

        List<Category> categoryList = new ArrayList<>();
        categoryList.add(cate0);
        categoryList.add(cate1);
        categoryList.add(cate2);
        categoryList.add(cate3);
        return categoryList;
    }

    public void loadOrgInfo(String orgIdEncrypt) {
        AuthorOrgInfoRequest request = new AuthorOrgInfoRequest();
        request.orgIdEncrypt = orgIdEncrypt;
        Subscription subscription = getApiClient().send("newsAuthorOrgGet.mo", request, AuthorOrgEvent.class, this);
        subscriptions.add(subscription);
    }


    public void loadPublisherOrg(Publisher publisher) {
        AuthorOrgInfoRequest request = new AuthorOrgInfoRequest();
        // Only one of authorId or orgId is set, chosen by the publisher's runtime type. Any other
        // Publisher sends neither.
        if (publisher instanceof AuthorInfo) {
            request.authorId = publisher.getPublishId();
        } else if (publisher instanceof OrgInfo) {
            request.orgId = publisher.getPublishId();
        }
        Subscription subscription = getApiClient().send("newsAuthorOrgGet.mo", request, AuthorOrgEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 提交点赞、评论、分享操作，需要绑定的业务ID
     */
    public void submitBusiOp(long opType, long busiType, long busiId, long status) {
        BusiLogRequest request = new BusiLogRequest();

        if (opType == 1014102L) {
            focusStatus = status;
        }

        request.busiId = busiId;
        request.busiType = busiType;
        // Here only busiType 1000100108 maps to table 2, and any other type uses 1.
        request.opTable = busiType == 1000100108L ? 2 : 1;
        request.status = status;
        request.opType = opType;
        // EventActions attaches the op type to the reply as its tabId. Replies are observed on the
        // main thread, where onSuccess shows its toast.
        Subscription subscription = getApiClient().fetch("busiLog.mo", request, BusiEvent.class, false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(EventActions.successCallbackWithTab(request.opType, this),
                        EventActions.errorCallbackWithTab(new BusiEvent(), request.opType, this));
        subscriptions.add(subscription);
    }
}
