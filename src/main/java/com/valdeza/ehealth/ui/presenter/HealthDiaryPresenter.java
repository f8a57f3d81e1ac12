/*
 * Manages a user's health diary: paged loading, publishing in a short or detailed form, editing,
 * deleting, and grouping the loaded entries by day for display. List replies, from either
 * loadDiaries or loadReports, arrive as HealthDiaryListEvent and are merged by handleDiaryList
 * into diaries, using the pageNum and refresh state. groupDiariesByDay reads diaries and rebuilds
 * yearIndex, so it only reflects pages already handled. Image paths are turned into encoded
 * strings with BitmapUtil.encode before they are sent.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DelDiaryEvent;
import com.valdeza.ehealth.event.DiaryEditEvent;
import com.valdeza.ehealth.event.HealthDiaryAddEvent;
import com.valdeza.ehealth.event.HealthDiaryListEvent;
import com.valdeza.ehealth.model.entity.DayDiary;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.model.param.DelDiaryRequest;
import com.valdeza.ehealth.model.param.DiaryEditRequest;
import com.valdeza.ehealth.model.param.HealthDialyListRequest;
import com.valdeza.ehealth.model.param.HealthDiaryAddRequest;
import com.valdeza.ehealth.model.param.ReportListRequest;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

import rx.Subscription;

/***
 * 健康日记
 */
public class HealthDiaryPresenter extends BasePresenter {
    /**
     * Copied from the last loadDiaries call and read when its reply is handled; loadReports does
     * not change it.
     */
    boolean refresh;
    List<HealthDiary> diaries = new ArrayList<>();
    private int pageNum = 1;
    /**
     * Maps a position in the list returned by groupDiariesByDay to the year that starts at that
     * position; it is rebuilt on each grouping.
     */
    public LinkedHashMap<Integer, String> yearIndex = new LinkedHashMap<>();

    public void loadReports(long familyId, long addUser) {
        ReportListRequest param = new ReportListRequest();
        param.familyId = familyId;
        param.addUser = addUser;
        // The reply uses HealthDiaryListEvent too, so report results are merged into the same
        // diaries and paging state as diary pages.
        Subscription subscription = getApiClient().send("healthReportList.mo", param, HealthDiaryListEvent.class, this);
        subscriptions.add(subscription);
    }

    /***
     * 删除健康日记
     */
    public void deleteDiary(long diaryId) {
        DelDiaryRequest param = new DelDiaryRequest(diaryId);
        Subscription subscription = getApiClient().send("healthDiaryDel.mo", param, DelDiaryEvent.class, this);
        subscriptions.add(subscription);
    }

    /***
     * 加载健康日记
     */
    public void loadDiaries(boolean refresh, long busiType, long userId, long addUser) {
        this.refresh = refresh;
        HealthDialyListRequest param = new HealthDialyListRequest(userId);
        param.addUser = addUser;
        param.pageNum = pageNum;
        // A refresh requests page 1, while the stored pageNum is reset only once the reply is
        // handled.
        if (refresh) {
            param.pageNum = 1;
        }
        param.busiType = busiType;
        Subscription subscription = getApiClient().send("healthDiaryList.mo", param, HealthDiaryListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Same paging rule as the other list presenters. On refresh it clears diaries and resets
     * pageNum to 1, then adds 1. A page of exactly 10 rows leaves end false, and a null, empty or
     * shorter page sets end true.
     */
    private void handleDiaryList(HealthDiaryListEvent event) {
        List<HealthDiary> list = event.dataList;
        boolean end = false;
        if (refresh) {
            diaries.clear();
            pageNum = 1;
        }
        pageNum++;
        if (list != null && list.size() > 0) {
            diaries.addAll(list);
            end = list.size() == 10 ? false : true;
        } else {
            end = true;
        }
        event.end = end;
        // The event now holds the whole gathered list, not just this page.
        event.dataList = diaries;
    }

    @Override
    public void onSuccess(BaseEvent result) {
        if (result instanceof HealthDiaryListEvent) {
            handleDiaryList((HealthDiaryListEvent) result);
        }
        super.onSuccess(result);
    }

    /***
     * 发表健康日记
     */
    public void publishDiary(String content, List<String> imagePaths, long userId) {
        HealthDiaryAddRequest param = new HealthDiaryAddRequest(userId);
        param.busiType = 1000105101L;
        param.content = content;
        // imgList is never null, even when there are no images.
        param.imgList = new ArrayList<>();
        if (imagePaths != null && imagePaths.size() > 0) {
            for (String imagePath : imagePaths) {
                param.imgList.add(BitmapUtil.encode(imagePath));
            }
            // numImg is set only when at least one path was given; otherwise it keeps the
            // request's default value.
            param.numImg = imagePaths.size();
        }
        Subscription subscription = getApiClient().send("healthDiaryPub.mo", param, HealthDiaryAddEvent.class, this);
        subscriptions.add(subscription);
    }

    public void publishDiaryDetailed(String medicaRecord, String timePublish, List<String> imagePaths,
                                     long consultType, String consultTypeName, long addUser, String medication,
                                     String content, String drName, long isPublic, long userId) {
        HealthDiaryAddRequest param = new HealthDiaryAddRequest(userId);
        param.busiType = 1000105102L;
        param.timePublish = timePublish;
        param.imgList = new ArrayList<>();
        // Unlike publishDiary, numImg is set whenever imagePaths is not null, which gives 0 for an
        // empty list.
        if (imagePaths != null) {
            for (String imagePath : imagePaths) {
                param.imgList.add(BitmapUtil.encode(imagePath));
            }
            param.numImg = param.imgList.size();
        }
        param.medicaRecord = medicaRecord;
        param.medication = medication;
        param.addUser = addUser;
        param.consultType = consultType;
        param.consultTypeName = consultTypeName;
        param.content = content;
        param.drName = drName;
        param.isPublic = isPublic;
        Subscription subscription = getApiClient().send("healthDiaryPub.mo", param, HealthDiaryAddEvent.class, this);
        subscriptions.add(subscription);
    }

    /***
     * 将健康日记按照天分组
     */
    public List<DayDiary> groupDiariesByDay() {
        // LinkedHashMap keeps days in the order they first appear in diaries, so group order
        // follows the loaded order.
        Map<String, DayDiary> mapDiary = new LinkedHashMap<>();
        for (HealthDiary data : diaries) {
            String timePublish = data.timePublish;
            if (!TextUtils.isEmpty(timePublish)) {
                // Entries whose timePublish is null, empty or shorter than 10 characters are left
                // out of every group. For longer values the first 10 characters form the day key.
                if (timePublish.length() > 9) {
                    String day = timePublish.substring(0, 10);

                    DayDiary dayDiary = mapDiary.get(day);
                    if (dayDiary == null) {
                        dayDiary = new DayDiary();
                    }
                    // day and week are reassigned for each entry of a day, and always to the same
                    // values, because day is the map key.
                    dayDiary.day = day;
                    dayDiary.week = DateUtil2.getChineseWeekday(day);

                    List<HealthDiary> dayData = dayDiary.list;
                    if (dayData == null) {
                        dayData = new ArrayList<>();
                    }
                    dayData.add(data);
                    dayDiary.list = dayData;
                    mapDiary.put(day, dayDiary);
                }
            }
        }
        List<DayDiary> list = new ArrayList<>();
        for (String key : mapDiary.keySet()) {
            LogUtil.e(key);
            list.add(mapDiary.get(key));
        }

        // Marks where the year changes. Example: three groups with years A, A, B give yearIndex
        // {0: A, 2: B}. An empty result leaves yearIndex empty.
        if (yearIndex != null) {
            yearIndex.clear();
            if (list.size() > 0) {
                putYearMark(0, list.get(0).getYear());
                for (int i = 1; i < list.size(); i++) {
                    if (!list.get(i - 1).getYear().equals(list.get(i).getYear())) {
                        putYearMark(i, list.get(i).getYear());
                    }
                }
            }
        }
        return list;
    }

    private void putYearMark(int index, String year) {
        yearIndex.put(index, year);
    }

    /**
     * newImages is sent unchanged as urlList, while only newLocalImages are encoded into imgList.
     */
    public void updateDiary(long diaryId, String newContent, List<String> newLocalImages, List<String> newImages) {
        DiaryEditRequest param = new DiaryEditRequest();
        param.diaryId = diaryId;
        param.content = newContent;
        param.urlList = newImages;
        param.imgList = new ArrayList<>();
        if (newLocalImages != null && newLocalImages.size() > 0) {
            for (String localImage : newLocalImages) {
                param.imgList.add(BitmapUtil.encode(localImage));
            }
        }
        Subscription subscription = getApiClient().send("healthDiaryUpdate.mo", param, DiaryEditEvent.class, this);
        subscriptions.add(subscription);
    }
}
