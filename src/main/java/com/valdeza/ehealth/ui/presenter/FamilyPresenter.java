/*
 * Sends family-member requests to the server and keeps one process-wide list of family members in
 * step with the replies. Each public request method fills a request object and sends it through
 * getApiClient().send, with its reply event class and this presenter as callback, and adds the
 * returned Subscription to the inherited subscriptions. Replies come back through onSuccess, which
 * edits the static familyCache before handing the event to the base class. The instance fields
 * family and position carry the arguments of updateFamily and deleteFamily over to that reply, so
 * each presenter holds the values of its most recent such call.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ApplyAddEvent;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.FamilyAddEvent;
import com.valdeza.ehealth.event.FamilyDataUpdateEvent;
import com.valdeza.ehealth.event.FamilyDelEvent;
import com.valdeza.ehealth.event.FamilyInfoGetEvent;
import com.valdeza.ehealth.event.FamilyListEvent;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.event.OrderSubmitEvent;
import com.valdeza.ehealth.event.UserSearchEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.model.param.ApplyAddRequest;
import com.valdeza.ehealth.model.param.DictListRequest;
import com.valdeza.ehealth.model.param.FamilyAddRequest;
import com.valdeza.ehealth.model.param.KeySearchRequest;
import com.valdeza.ehealth.model.param.PageRequest;
import com.valdeza.ehealth.model.param.ServiceOrderSubmitRequest;
import com.valdeza.ehealth.model.param.UserInfoRequest;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class FamilyPresenter extends BasePresenter {
    /**
     * Static, so every FamilyPresenter and every static caller share one list; a family list reply
     * fills it, and add, delete and update replies then edit it in place.
     */
    private static ArrayList<FamilyInfo> familyCache = new ArrayList<>();
    /**
     * Empties the cache before copying in the given list, so a null or empty reply leaves the
     * cache empty rather than unchanged.
     */
    private static void replaceCache(List<FamilyInfo> families) {
        familyCache.clear();
        if (families != null && families.size() > 0) {
            familyCache.addAll(families);
        }
    }

    /**
     * New members go to index 0, so they show first until the next full list reply replaces the
     * order.
     */
    private static void prependFamily(FamilyInfo family) {
        familyCache.add(0,family);
    }

    public static void clearCache() {
        familyCache.clear();
    };

    /**
     * Positions at or past the end are ignored; for example, with a size of 3, position 3 leaves
     * the cache as it was.
     */
    private static void removeFamilyAt(int position) {
        if (familyCache.size() > position) {
            familyCache.remove(position);
        }
    }

    /**
     * Returns the live list itself, so any change a caller makes shows up for every presenter.
     */
    public static ArrayList<FamilyInfo> getFamilyCache() {
        return familyCache;
    }

    /**
     * Set by updateFamily and read when the update reply arrives, because that reply's handling
     * puts this object into the cache.
     */
    FamilyInfo family;
    /**
     * Set by deleteFamily and read in onSuccess to tell which cache entry to drop.
     */
    int position;
    public void loadFamilyList() {
        PageRequest request = new PageRequest();
        // Asks for one page as large as an int allows, so one reply holds the whole list and can
        // replace the cache outright.
        request.pageSize = Integer.MAX_VALUE;
        Subscription subscription =
        getApiClient().send( "familyList.mo", request, FamilyListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadDictList() {
        DictListRequest request = new DictListRequest();
        request.dictType = 1027L;
        Subscription subscription =
                getApiClient().sendAlt("dictList.mo", request, DictListEvent.class, this, false);
        subscriptions.add(subscription);
    }

    /**
     * Drops the first entry whose name equals the localized R.string.self text, editing the given
     * list in place. Returning right after the removal means at most one entry goes, and the
     * for-each loop never steps on over the changed list.
     */
    public void removeSelfDict(List<Dict> dicts) {
        if (dicts != null && dicts.size() > 0) {
            for (Dict dict : dicts) {
                if (dict.dictName.equals(ISATApplication.getInstance().getString(R.string.self))) {
                    dicts.remove(dict);
                    return;
                }
            }
        }
    }

    public void addFamily(String name, long relationId, String mobile, long isCheck) {
        FamilyAddRequest request = new FamilyAddRequest();
        request.familyRelation = relationId;
        // An empty or null mobile is sent as null.
        request.mobile = TextUtils.isEmpty(mobile)?null:mobile;
        request.name = name;
        request.isCheck = isCheck;
        Subscription subscription =
        getApiClient().send( "familyAdd.mo", request, FamilyAddEvent.class, this);
        subscriptions.add(subscription);
    }

    public void updateFamily(FamilyInfo family) {
        // Kept so the reply handler can put this same object into the cache.
        this.family = family;
        Subscription subscription =
        getApiClient().send("dataUpdate.mo", family, FamilyDataUpdateEvent.class, this);
        subscriptions.add(subscription);
    }

    public void searchUser(String key) {
        KeySearchRequest request = new KeySearchRequest();
        request.key = key;
        Subscription subscription =
        getApiClient().send("userSearch.mo", request, UserSearchEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadFamilyInfo(long familyId) {
        UserInfoRequest request = new UserInfoRequest();
        request.familyId = familyId;
        Subscription subscription =
        getApiClient().send("familyInfoGet.mo", request, FamilyInfoGetEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadUserInfo(long userId) {
        UserInfoRequest request = new UserInfoRequest();
        request.userId = userId;
        Subscription subscription =
                getApiClient().send("userInfoGet.mo", request, MyInfoEvent.class, this);
        subscriptions.add(subscription);
    }

    public void applyAdd(long userId, long relationType, String name, String mobile, String des) {
        ApplyAddRequest request = new ApplyAddRequest();
        request.userId = userId;
        request.familyRelation = relationType;
        request.name = name;
        request.mobile = mobile;
        request.desp = des;
        Subscription subscription =
        getApiClient().send( "applyAdd.mo", request, ApplyAddEvent.class, this);
        subscriptions.add(subscription);
    }

    public void deleteFamily(int position, long familyId) {
        // The position is not sent; it is kept for onSuccess, which copies it onto the event and
        // removes that cache index.
        this.position = position;
        UserInfoRequest request = new UserInfoRequest();
        request.familyId = familyId;
        Subscription subscription =
        getApiClient().send("familyDel.mo", request, FamilyDelEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Each reply type updates the cache in its own way: a delete drops the stored position, a list
     * reply replaces everything, an add prepends the returned member, and an update or info reply
     * swaps in the entry with the matching familyId.
     */
    @Override
    public void onSuccess(BaseEvent object) {
        // Cache changes happen before super.onSuccess, so anything it triggers sees the updated
        // cache.
        if (object instanceof FamilyDelEvent) {
            ((FamilyDelEvent) object).delPosition = position;
            removeFamilyAt(position);
        } else if (object instanceof FamilyListEvent) {
            replaceCache(((FamilyListEvent) object).dataList);
        } else if (object instanceof FamilyAddEvent) {
            FamilyAddEvent evt = (FamilyAddEvent) object;
            if (evt.familyObj != null) {
                prependFamily(evt.familyObj);
                // A fresh FamilyListEvent built with 1002 is posted on the default EventBus after
                // the prepend, so subscribers there learn the cache changed; this only happens
                // when the reply carried a member.
                EventBus.getDefault().post(new FamilyListEvent(1002));
            }
        } else if (object instanceof FamilyDataUpdateEvent) {
            // Uses the object passed to updateFamily, not anything read from the reply.
            updateCachedFamily(family);
        } else if (object instanceof FamilyInfoGetEvent) {
            updateCachedFamily(((FamilyInfoGetEvent) object).familyObj);
        }
        super.onSuccess(object);
    }

    /**
     * Replaces only the first entry with the same familyId, at the same index; if none matches,
     * the cache stays as it was and the new object is not added.
     */
    public static void updateCachedFamily(FamilyInfo newFamily) {
        for (int i = 0; i < familyCache.size(); i++) {
            FamilyInfo family = familyCache.get(i);
            if (family.familyId == newFamily.familyId) {
                familyCache.remove(i);
                familyCache.add(i, newFamily);
                break;
            }
        }
    }

    /**
     * Linear search of the cache; returns null when no member has that id, including before any
     * list reply has arrived.
     */
    public static FamilyInfo findFamily(long familyId) {
        for(FamilyInfo family : familyCache) {
            if (family.familyId == familyId) {
                return family;
            }
        }
        return null;
    }

    public void submitServiceOrder(long servId, long docId, long familyId, String sickName, String sickDesp, long referralId) {
        ServiceOrderSubmitRequest request = new ServiceOrderSubmitRequest();
        request.servId = servId;
        request.acceptUser = docId;
        request.familyId = familyId;
        request.sickName = sickName;
        request.despIllness = sickDesp;
        request.referrUserId = referralId;
        Subscription subscription =
                getApiClient().send( "servOrderSubmit.mo", request, OrderSubmitEvent.class, this);
        subscriptions.add(subscription);
    }
}
