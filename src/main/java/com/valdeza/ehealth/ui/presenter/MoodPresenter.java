/*
 * Sends mood list and mood-entry requests, and pages a list of MotionInfo in windows of ten that
 * wrap around to the start. getMotionPage returns the window that begins at last, and
 * getNextPageIndex returns where the following window starts. Callers pass that index back into
 * both methods on the next turn.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.MoodListEvent;
import com.valdeza.ehealth.event.MotionAddEvent;
import com.valdeza.ehealth.model.entity.document.MotionInfo;
import com.valdeza.ehealth.model.param.MoodListRequest;
import com.valdeza.ehealth.model.param.MotionAddRequest;
import com.valdeza.ehealth.model.param.UserInfoRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.Subscription;

/**
 * 心情Presenter
 */
public class MoodPresenter extends BasePresenter {

    public void getMoodList(long userId) {
        UserInfoRequest db = new UserInfoRequest();
        // Both mood list requests identify the user through familyId.
        db.familyId = userId;
        Subscription s = getApiClient().send("moodList.mo", db, MoodListEvent.class, this);
        subscriptions.add(s);
    }

    public void addMood(long userId, Set<Long> moodIds) {
        MotionAddRequest request = new MotionAddRequest(userId);
        request.moodIds = moodIds;
        Subscription s = getApiClient().send("userMoodAdd.mo", request, MotionAddEvent.class, this);
        subscriptions.add(s);
    }

    public void getUserMoodList(String startDate, String endDate, long userId) {
        MoodListRequest request = new MoodListRequest();
        request.familyId = userId;
        request.dateStart = startDate;
        request.dateEnd = endDate;
        Subscription s = getApiClient().send("userMoodList.mo", request, MoodListEvent.class, this);
        subscriptions.add(s);
    }

    /**
     * A list shorter than ten is returned as is, and a start at or past the end gives an empty
     * list. When fewer than ten items remain, the window is filled from the front: with 13 items
     * and last 8, it holds items 8 to 12 and then 0 to 4.
     */
    public List<MotionInfo> getMotionPage(List<MotionInfo> motionInfos, int last) {
        List<MotionInfo> motionInfoList = new ArrayList<>();
        if (motionInfos == null) {
            return motionInfoList;
        }
        if (motionInfos.size() < 10) {
            return motionInfos;
        }
        if (motionInfos.size() > last) {
            if (motionInfos.size() > (last + 10)) {
                motionInfoList.addAll(motionInfos.subList(last, last + 10));
            } else {
                motionInfoList.addAll(motionInfos.subList(last, motionInfos.size()));
                motionInfoList.addAll(motionInfos.subList(0, 10 - motionInfoList.size()));
            }
        }
        return motionInfoList;
    }

    /**
     * Mirrors getMotionPage. With 13 items and last 8 the result is 10 - (13 - 8) = 5, just after
     * the wrapped items. With 20 items and last 10 the remainder fits exactly and the result is 0.
     */
    public int getNextPageIndex(List<MotionInfo> motionInfos, int last) {
        if (motionInfos == null) {
            return 0;
        }
        if (motionInfos.size() < 10) {
            return 0;
        }
        if (motionInfos.size() > last) {
            if (motionInfos.size() > (last + 10)) {
               return last + 10;
            } else {
                return 10 - (motionInfos.size() - last);
            }
        }
        return 0;
    }
}
