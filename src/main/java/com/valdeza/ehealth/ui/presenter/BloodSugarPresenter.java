/*
 * Sends blood sugar fetch, add and list requests for a family id through the API client, and keeps
 * each subscription in the inherited collection. A list reply is cached, sorted, in sugars.
 * filterSugars splits that cache by bsType, and groupSugarsByTime turns it into a table keyed by
 * short time and then by bsType. Both return empty maps or lists until a list reply with data has
 * arrived.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.BloodSugarAddEvent;
import com.valdeza.ehealth.event.BloodSugarDataEvent;
import com.valdeza.ehealth.event.BloodSugarListEvent;
import com.valdeza.ehealth.model.entity.document.BloodSugar;
import com.valdeza.ehealth.model.param.BloodSugarAddRequest;
import com.valdeza.ehealth.model.param.UserInfoRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class BloodSugarPresenter extends BasePresenter {

    public void loadBloodSugar(long familyId) {
        // The single-reading request and the list request both use a UserInfoRequest with only
        // familyId set.
        UserInfoRequest bloodSugarRequest = new UserInfoRequest();
        bloodSugarRequest.familyId = familyId;
        Subscription subscription = getApiClient().send("bloodSugarGet.mo", bloodSugarRequest, BloodSugarDataEvent.class, this);
        subscriptions.add(subscription);
    }

    public void addBloodSugar(long familyId, long bsType, float bsValue, String logDate, String timeTest) {
        BloodSugarAddRequest bloodSugarRequest = new BloodSugarAddRequest(familyId);
        bloodSugarRequest.bsType = bsType;
        bloodSugarRequest.bsValue = bsValue;
        bloodSugarRequest.logDate = logDate;
        bloodSugarRequest.timeTest = timeTest;
        Subscription subscription = getApiClient().send("bloodSugarAdd.mo", bloodSugarRequest, BloodSugarAddEvent.class, this);
        subscriptions.add(subscription);
    }

    public void listBloodSugars(long familyId) {
        UserInfoRequest bloodSugarRequest = new UserInfoRequest();
        bloodSugarRequest.familyId = familyId;
        Subscription subscription = getApiClient().send("bloodSugarList.mo", bloodSugarRequest, BloodSugarListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Package-private, so other classes in this package can read or replace the cache directly.
     */
    List<BloodSugar> sugars;

    @Override
    public void onSuccess(BaseEvent event) {
        // Only list replies update the cache. The sort works in place on the event's own list.
        if (event instanceof BloodSugarListEvent) {
            BloodSugarListEvent myEvent = (BloodSugarListEvent) event;
            sugars = myEvent.dataList;
            if (sugars != null) {
                Collections.sort(sugars);
            }
        }
        super.onSuccess(event);
    }

    /**
     * With empty true, keeps only entries whose bsType equals the constant 1025102; with false,
     * keeps all other entries. Cache order is preserved, and a null or empty cache gives an empty
     * list.
     */
    public List<BloodSugar> filterSugars(boolean empty) {
        List<BloodSugar> list = new ArrayList<BloodSugar>();
        if (sugars != null && sugars.size() > 0) {
            for (BloodSugar sugar : sugars) {
                if (empty) {
                    if (sugar.bsType == 1025102L) {
                        list.add(sugar);
                    }
                } else {
                    if (sugar.bsType != 1025102L) {
                        list.add(sugar);
                    }
                }
            }
        }
        return list;
    }

    /**
     * The outer key is getShortTime and the inner key is bsType. LinkedHashMap keeps the order in
     * which keys first appear in the sorted cache. If two entries share both short time and
     * bsType, the later one replaces the earlier one but keeps the earlier one's position.
     */
    public Map<String, Map<Long, BloodSugar>> groupSugarsByTime() {
        Map<String, Map<Long, BloodSugar>> sugarMap = new LinkedHashMap<>();
        if (sugars != null && sugars.size() > 0) {
            for (BloodSugar sugar : sugars) {
                String shortTime = sugar.getShortTime();

                // The new map is thrown away when the time already has a row. Putting the existing
                // row back does not move it, because LinkedHashMap keeps the first insertion order
                // on re-put.
                Map<Long, BloodSugar> temp = new LinkedHashMap<>();
                if (sugarMap.containsKey(shortTime)) {
                    // exists
                    temp = sugarMap.get(shortTime);
                }
                temp.put(sugar.bsType, sugar);
                sugarMap.put(shortTime, temp);
            }
        }
        return sugarMap;
    }
}
