/*
 * Sends blood pressure requests (delete, fetch one, add, list) through the API client, and keeps
 * each subscription in the inherited subscriptions collection so that replies come back through
 * onSuccess. Only a list reply is kept: it is cached, sorted, in pressures. getPressures filters
 * that cache by time window, and countByLevel counts readings per level. Callers of getPressures
 * should first trigger a list through ensureLoaded or listBloodPressures and wait for onSuccess,
 * because until then the cache is null and getPressures returns an empty list.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.BloodPreAddEvent;
import com.valdeza.ehealth.event.BloodPreEvent;
import com.valdeza.ehealth.event.BloodPreListEvent;
import com.valdeza.ehealth.event.HealthDelEvent;
import com.valdeza.ehealth.model.entity.document.BloodPressure;
import com.valdeza.ehealth.model.param.BloodPreAddRequest;
import com.valdeza.ehealth.model.param.BloodPressureRequest;
import com.valdeza.ehealth.model.param.HealthDataDelRequest;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.HealthUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import rx.Subscription;

public class BloodPressurePresenter extends BasePresenter {

    /**
     * Last list reply, sorted in place. It stays null until a list reply with data arrives, and
     * ensureLoaded treats null as "not requested yet".
     */
    private List<BloodPressure> pressures;

    public void deleteBloodPressure(long recId) {
        HealthDataDelRequest request = new HealthDataDelRequest(recId, 1);
        Subscription subscription = getApiClient().send("healthDataDel.mo", request, HealthDelEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadBloodPressure(long recId) {
        BloodPressureRequest bloodPressureRequest = new BloodPressureRequest(recId);
        Subscription subscription = getApiClient().send("bloodPressureGet.mo", bloodPressureRequest, BloodPreEvent.class, this);
        subscriptions.add(subscription);
    }

    public void addBloodPressure(long recId, int preHigh, int preLow, int prePulse, String timeTest) {
        BloodPreAddRequest request = new BloodPreAddRequest(recId);
        request.preHigh = preHigh;
        request.preLow = preLow;
        request.prePulse = prePulse;
        request.timeTest = timeTest;
        Subscription subscription = getApiClient().send("bloodPressureAdd.mo", request, BloodPreAddEvent.class, this);
        subscriptions.add(subscription);
    }

    public void listBloodPressures(long recId) {
        BloodPressureRequest request = new BloodPressureRequest(recId);
        Subscription subscription = getApiClient().send("bloodPressureList.mo", request, BloodPreListEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // Only list replies change the cache; every other event goes straight to the base handler.
        if (event instanceof BloodPreListEvent) {
            BloodPreListEvent myEvent = (BloodPreListEvent) event;
            pressures = myEvent.dataList;
            if (pressures != null) {
                // Sorts by BloodPressure's natural ordering. The event's dataList is the same list
                // object, so it is sorted too.
                Collections.sort(pressures);
            }
        }
        // Called after the cache is updated, so anything the base handler triggers already sees
        // the sorted data.
        super.onSuccess(event);
    }

    /**
     * "all" returns the cached list itself, not a copy, so a caller that changes it changes the
     * cache. A null or empty cache gives a new empty list. Any type other than "week" or "month"
     * leaves the cutoff at the current time, so only readings dated after now are kept. With a
     * non-empty cache, a null type throws NullPointerException.
     */
    public List<BloodPressure> getPressures(String type) {
        List<BloodPressure> result = new ArrayList<BloodPressure>();
        if (pressures != null && pressures.size() > 0) {
            if (type.equals("all")) {
                return pressures;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            if (type.equals("week")) {
                // Example: at 10 Jun 12:00 the cutoff becomes 3 Jun 12:00. Because the test below
                // is a strict >, a reading at exactly the cutoff is dropped.
                calendar.add(Calendar.DATE, -7);
            } else if (type.equals("month")) {
                calendar.add(Calendar.MONTH, -1);
            }
            long time = calendar.getTimeInMillis();
            // The result keeps the order of the sorted cache.
            for (BloodPressure pressure : pressures) {
                Calendar cal = DateUtil2.parseDateTimeToCalendar(pressure.timeTest);
                if (cal.getTimeInMillis() > time) {
                    result.add(pressure);
                }
            }
        }
        return result;
    }

    /**
     * Counts the readings whose computed level equals level. For level 2 it also counts every
     * reading above 2, so 2 means "2 or higher". Example: computed levels [1, 2, 3, 4] give 3 for
     * level 2 and 1 for level 3. A null or empty list gives 0.
     */
    public int countByLevel(List<BloodPressure> list, int level) {
        int count = 0;
        if (list != null && list.size() > 0) {
            for (BloodPressure pressure : list) {
                int netLevel = HealthUtil.getBloodPressureLevel(pressure.preHigh, pressure.preLow);
                if (level == netLevel) {
                    count ++;
                } else if (level == 2) {
                    if (netLevel >= level) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public void ensureLoaded(long recId) {
        // A list reply whose dataList is null leaves pressures null, so the next call here
        // requests the list again.
        if (pressures == null) { // 还没有请求过血压，重新加载吧
            listBloodPressures(recId);
        }
    }
}
