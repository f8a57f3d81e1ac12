package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.HealthDelEvent;
import com.valdeza.ehealth.event.SportAddEvent;
import com.valdeza.ehealth.event.SportListEvent;
import com.valdeza.ehealth.model.entity.document.Sport;
import com.valdeza.ehealth.model.entity.document.SportData;
import com.valdeza.ehealth.model.param.HealthDataDelRequest;
import com.valdeza.ehealth.model.param.HealthDataListRequest;
import com.valdeza.ehealth.model.param.SportAddRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * Sport records of one person. Keeps the loaded records and hands them out grouped by day, newest
 * day first, so records added or deleted on other screens can be merged in without a reload.
 */
public class SportPresenter extends BasePresenter {
    private List<Sport> sports = new ArrayList<>();
    private List<SportData> sportList = new ArrayList<>();

    /**
     * Sport records of familyId in the month date ("yyyy-MM"; null for the latest).
     */
    public void loadSports(String date, long familyId) {
        HealthDataListRequest request = new HealthDataListRequest(familyId, ISATApplication.getLoginUserId());
        request.date = date;
        Subscription subscription = getApiClient().send("sportList.mo", request, SportListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void addSport(long familyId, int sportType, long lenSec, long lenMetre, String logDate, String timeStart) {
        SportAddRequest request = new SportAddRequest(familyId);
        request.sportType = sportType;
        request.lenSec = lenSec;
        request.lenMetre = lenMetre;
        request.logDate = logDate;
        request.timeStart = timeStart;
        Subscription subscription = getApiClient().send("sportAdd.mo", request, SportAddEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Deletes one record (health data type 4, sport); the reply is a HealthDelEvent.
     */
    public void deleteSport(long sportId) {
        HealthDataDelRequest request = new HealthDataDelRequest(sportId, 4);
        Subscription subscription = getApiClient().send("healthDataDel.mo", request, HealthDelEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * The records of the last successful load, grouped by day.
     */
    public List<SportData> getSportList() {
        return sportList;
    }

    /**
     * Adds a record saved on the add screen and returns the regrouped list.
     */
    public List<SportData> addSport(Sport sport) {
        if (sport != null) {
            sports.add(sport);
            groupByDay();
        }
        return sportList;
    }

    /**
     * Removes the record with the same sportId and returns the regrouped list.
     */
    public List<SportData> deleteSport(Sport sport) {
        if (sport != null) {
            for (int i = 0; i < sports.size(); i++) {
                if (sports.get(i).sportId == sport.sportId) {
                    sports.remove(i);
                    break;
                }
            }
            groupByDay();
        }
        return sportList;
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof SportListEvent) {
            sports.clear();
            List<Sport> loaded = ((SportListEvent) event).dataList;
            if (loaded != null) {
                sports.addAll(loaded);
            }
            groupByDay();
        }
        super.onSuccess(event);
    }

    /**
     * Newest record first; one SportData per day with the day's distance in km ("0.0").
     */
    private void groupByDay() {
        Collections.sort(sports, new Comparator<Sport>() {
            @Override
            public int compare(Sport a, Sport b) {
                return String.valueOf(b.logDate).compareTo(String.valueOf(a.logDate));
            }
        });
        Map<String, List<Sport>> days = new LinkedHashMap<>();
        for (Sport sport : sports) {
            String day = sport.getLogDate();
            List<Sport> daySports = days.get(day);
            if (daySports == null) {
                daySports = new ArrayList<>();
                days.put(day, daySports);
            }
            daySports.add(sport);
        }
        sportList = new ArrayList<>();
        for (Map.Entry<String, List<Sport>> entry : days.entrySet()) {
            long metres = 0;
            for (Sport sport : entry.getValue()) {
                metres += sport.lenMetre;
            }
            SportData data = new SportData();
            data.date = entry.getKey();
            data.total = new DecimalFormat("0.0").format(metres / 1000f);
            data.sportList = entry.getValue();
            sportList.add(data);
        }
    }
}
