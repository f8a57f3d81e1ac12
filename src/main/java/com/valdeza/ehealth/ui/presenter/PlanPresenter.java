/*
 * Loads plan types, plan lists, user plan lists, plan-user searches and plan details, runs plan
 * operations, and shares a plan to IM. Plan lists and plan-user searches share one page counter
 * and refresh flag but keep separate accumulated lists. onSuccess extends the right list before
 * handing the event to the base class. loadPlanDetail runs two requests together and merges them
 * into one PlanInfoEvent. The item helpers change a caller-supplied item list in place.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.ApiException;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.PlanInfoEvent;
import com.valdeza.ehealth.event.PlanItemListEvent;
import com.valdeza.ehealth.event.PlanListEvent;
import com.valdeza.ehealth.event.PlanOpEvent;
import com.valdeza.ehealth.event.PlanTypeEvent;
import com.valdeza.ehealth.event.PlanUserListEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.document.PlanInfo;
import com.valdeza.ehealth.model.entity.document.PlanItemInfo;
import com.valdeza.ehealth.model.entity.document.PlanTypeInfo;
import com.valdeza.ehealth.model.entity.document.PlanUser;
import com.valdeza.ehealth.model.param.ImShareRequest;
import com.valdeza.ehealth.model.param.OrgRequest;
import com.valdeza.ehealth.model.param.PlanInfoGetRequest;
import com.valdeza.ehealth.model.param.PlanItemRequest;
import com.valdeza.ehealth.model.param.PlanListRequest;
import com.valdeza.ehealth.model.param.PlanOpRequest;
import com.valdeza.ehealth.model.param.SearchRequest;
import com.valdeza.ehealth.model.param.UserPlanLIstReq;
import com.valdeza.ehealth.ui.plan.PlanListFragment2;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.EventActions;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class PlanPresenter extends BasePresenter {

    /**
     * A single counter used by plan lists, user plans and plan-user searches alike. A non-refresh
     * request of one kind after another continues from the other's page.
     */
    private int pageNum = 1;
    private List<PlanInfo> plans = new ArrayList<>();
    private List<PlanUser> planUsers = new ArrayList<>();
    /**
     * Set by the most recent load call and read only when a response arrives.
     */
    boolean refresh;

    public void loadPlanTypes(long orgId) {
        OrgRequest orgRequest = new OrgRequest(orgId);
        Subscription subscription = getApiClient().send(
                "planTypeList.mo", orgRequest,
                PlanTypeEvent.class, this);
        subscriptions.add(subscription);
    }

    public List<Category> toCategories(List<PlanTypeInfo> typeInfos, long orgId) {
        List<Category> categories = new ArrayList<>();
        if (typeInfos != null && typeInfos.size() > 0) {
            for (PlanTypeInfo typeInfo : typeInfos) {
                // Each plan type becomes a category that carries orgId as a string and the type's
                // tpId, and opens PlanListFragment2.
                categories.add(Category.createCategory(0, typeInfo.tpName, String.valueOf(orgId), typeInfo.tpId,
                        null, PlanListFragment2.class.getName()));
            }
        }
        // A recommend category with type id 0 is always put first, so the result is never empty.
        // For example, two types give three categories.
        categories.add(0, Category.createCategory(0,
                ISATApplication.getInstance().getString(R.string.recommend), String.valueOf(orgId), 0, null,
                PlanListFragment2.class.getName()));
        return categories;
    }

    public void loadPlanList(boolean refresh, long tplId, String key, long orgId, long follow, long sortType) {
        this.refresh = refresh;
        PlanListRequest planListRequest = new PlanListRequest();
        planListRequest.sortType = sortType;
        planListRequest.tpId = tplId;
        planListRequest.key = key;
        planListRequest.pageNum = pageNum;
        planListRequest.orgId = orgId;
        // A non-zero orgId also sets isUserOrg to 1. With 0, isUserOrg is left unset here.
        if (orgId != 0) {
            planListRequest.isUserOrg = 1;
        }
        // follow is sent as isOk.
        planListRequest.isOk = follow;
        if (refresh) {
            planListRequest.pageNum = 1;
        }
        Subscription subscription = getApiClient().send(
                "planList.mo", planListRequest, PlanListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadUserPlans(boolean refresh, long userId, long status, boolean isDocSend) {
        this.refresh = refresh;
        UserPlanLIstReq req = new UserPlanLIstReq();
        req.isDocSend = isDocSend;
        req.status = status;
        req.userId = userId;
        req.pageNum = pageNum;
        if (refresh) {
            req.pageNum = 1;
        }
        // The PlanListEvent that comes back is appended to the same plans list as loadPlanList
        // results.
        Subscription subscription = getApiClient().send(
                "userPlanList.mo", req, PlanListEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof PlanListEvent) {
            appendPlans((PlanListEvent) event);
        } else if (event instanceof PlanUserListEvent) {
            appendPlanUsers((PlanUserListEvent) event);
        }
        super.onSuccess(event);
    }

    private void appendPlans(PlanListEvent planListEvent) {
        // Only dataList is read. A refresh clears plans and resets the counter, then pageNum goes
        // up by one. A page of exactly 10 leaves end false.
        List<PlanInfo> plans1 = planListEvent.dataList;
        if (refresh) {
            plans.clear();
            pageNum = 1;
        }
        pageNum++;
        if (plans1 != null && plans1.size() > 0) {
            plans.addAll(plans1);
            planListEvent.end = plans1.size() == 10 ? false : true;
        } else {
            planListEvent.end = true;
        }
        // The event carries every plan accumulated since the last refresh.
        planListEvent.dataList = plans;
    }

    public void opPlan(long planId, long opType, long itemId, long disId) {
        PlanOpRequest planOpRequest = new PlanOpRequest();
        planOpRequest.planId = planId;
        planOpRequest.itemId = itemId;
        planOpRequest.opType = opType;
        // disId is sent as drId.
        planOpRequest.drId = disId;
        Subscription subscription = getApiClient().send(
                "planOp.mo", planOpRequest,
                PlanOpEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadPlanDetail(long planId, long userId) {
        PlanInfoGetRequest request = new PlanInfoGetRequest();
        request.planId = planId;
        request.userId = userId;
        Observable<PlanInfoEvent> observable1 =
                getApiClient().fetch("planInfoGet.mo", request, PlanInfoEvent.class, false);
        PlanItemRequest request2 = new PlanItemRequest(planId, userId);
        Observable<PlanItemListEvent> observable2 =
                getApiClient().fetch("planItemList.mo", request2, PlanItemListEvent.class, false);

        // zip waits for both responses and pairs them one to one. An error in either request ends
        // the combined stream with that error.
        Subscription subscription = Observable.zip(observable1, observable2, new Func2<PlanInfoEvent, PlanItemListEvent, PlanInfoEvent>() {
            @Override
            public PlanInfoEvent call(PlanInfoEvent planInfoEvent, PlanItemListEvent planItemListEvent) {
                // Both return codes must be 1. Otherwise the ApiException carries the plan-info
                // message, even when only the item request failed, and it reaches the error
                // callback.
                if (planInfoEvent.rtnCode != 1
                        || planItemListEvent.rtnCode != 1) {
                    throw new ApiException(planInfoEvent.rtnMsg);
                }
                // The item list is moved onto the plan-info event, which is the only event
                // delivered.
                planInfoEvent.dataList = planItemListEvent.dataList;
                return planInfoEvent;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io())
         .subscribe(EventActions.successCallback(this),
                 EventActions.errorCallback(new PlanInfoEvent(), this));
        subscriptions.add(subscription);
    }

    /**
     * Matches by itemId, copies the status, and stamps timeCreate with the current time. Only the
     * first match changes. result must be non-null whenever the list has items.
     */
    public void updateItem(List<PlanItemInfo> itemInfos, PlanItemInfo result) {
        if (itemInfos != null && itemInfos.size() > 0) {
            for (PlanItemInfo itemInfo : itemInfos) {
                if (itemInfo.itemId == result.itemId) {
                    itemInfo.status = result.status;
                    itemInfo.timeCreate = DateUtil2.getCurrentDateTime();
                    break;
                }
            }
        }
    }

    public boolean allItemsDone(List<PlanItemInfo> itemInfos) {
        // Starts true, so a null or empty list counts as all done. The first item whose status is
        // not 1 makes it false.
        boolean allDone = true;
        if (itemInfos != null && itemInfos.size() > 0) {
            for (PlanItemInfo itemInfo : itemInfos) {
                if (!allDone || itemInfo.status != 1) {
                    allDone =false;
                    break;
                }
            }
        }
        return allDone;
    }

    public void resetItems(List<PlanItemInfo> itemInfos) {
        if (itemInfos != null && itemInfos.size() > 0) {
            for (PlanItemInfo itemInfo : itemInfos) {
                // Every item goes back to status 0. After this, allItemsDone returns false for any
                // non-empty list.
                itemInfo.status = 0;
            }
        }
    }

    /** 分享至IM */
    public void shareToIm(long planId, String toAccount) {
        ImShareRequest request = new ImShareRequest();
        request.id = planId;
        request.accountTo = toAccount;
        // The plan share sends shareType 103, where the organisation share sends 102.
        request.shareType = 103L;
        Subscription subscription = getApiClient().send(
                "imShare.mo", request, ImShareEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * The page number comes from pageNum; a refresh sets it to 1. With a non-empty key, all
     * matches come in one page.
     */
    public void searchPlanUsers(boolean refresh, String key) {
        this.refresh = refresh;
        SearchRequest searchRequest = new SearchRequest(key);
        searchRequest.pageNum = pageNum;
        if (refresh) {
            searchRequest.pageNum = 1;
        }
        if (!TextUtils.isEmpty(key)) {
            searchRequest.pageSize = Integer.MAX_VALUE;
        }
        // The PlanUserListEvent goes to appendPlanUsers, which keeps its own list but advances the
        // same pageNum used for plans.
        Subscription subscription = getApiClient().send(
                "planUserList.mo", searchRequest,
                PlanUserListEvent.class, this);
        subscriptions.add(subscription);
    }

    private void appendPlanUsers(PlanUserListEvent planUserListEvent) {
        // The local name plans hides the plan-list field. This method only touches planUsers.
        List<PlanUser> plans = planUserListEvent.dataList;
        if (refresh) {
            planUsers.clear();
            pageNum = 1;
        }
        pageNum++;
        if (plans != null && plans.size() > 0) {
            planUsers.addAll(plans);
            // With a non-empty key the page size has no limit. A search that returns exactly 10
            // users still leaves end false, so one more request is needed to reach the end.
            planUserListEvent.end = plans.size() == 10 ? false : true;
        } else {
            planUserListEvent.end = true;
        }
        planUserListEvent.dataList = planUsers;
    }
}
