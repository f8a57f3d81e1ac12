package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.CensusEvent;
import com.valdeza.ehealth.event.SignItemDateEvent;
import com.valdeza.ehealth.model.entity.sign.SignItemInfo;
import com.valdeza.ehealth.model.entity.sign.UserSignItemInfo;
import com.valdeza.ehealth.model.param.CensusRequest;
import com.valdeza.ehealth.model.param.DateRequest;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The doctor's contract service schedule: the service items of a day and the days that have any.
 */
public class SignSchedulePresenter extends BasePresenter {
    /**
     * Items of the last day loaded; null until the first SignItemDateEvent.
     */
    private List<UserSignItemInfo> signItems;

    /**
     * Service items planned for or done on date ("yyyy-M-d"), answered by a SignItemDateEvent.
     */
    public void loadSignItems(String date) {
        DateRequest request = new DateRequest();
        request.date = date;
        subscriptions.add(getApiClient().send("signItemListByDate.mo", request, SignItemDateEvent.class, this));
    }

    /**
     * The days on which the current doctor has service items, answered by a CensusEvent. The
     * census covers every day, so date does not narrow it.
     */
    public void loadCensus(String date) {
        CensusRequest request = new CensusRequest();
        request.drId = ISATApplication.getLoginUserId();
        subscriptions.add(getApiClient().send("signCensusByDate.mo", request, CensusEvent.class, this));
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof SignItemDateEvent) {
            signItems = ((SignItemDateEvent) event).dataList;
        }
        super.onSuccess(event);
    }

    /**
     * done false: items not yet executed (no exeDr) planned on date; done true: items executed on
     * date. Never null.
     */
    public List<UserSignItemInfo> getSignItems(boolean done, String date) {
        List<UserSignItemInfo> items = new ArrayList<>();
        if (signItems != null) {
            Date day = DateUtil2.parseDate(date);
            for (UserSignItemInfo item : signItems) {
                SignItemInfo info = item.signItemObj;
                if (info == null) {
                    continue;
                }
                boolean executed = info.exeDr != 0;
                if (done && executed && DateUtil2.isSameDay(day, DateUtil2.parseDate(info.exeTime))) {
                    items.add(item);
                } else if (!done && !executed && DateUtil2.isSameDay(day, DateUtil2.parseDate(info.planTime))) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Calendar marks for the given dates ("yyyy-MM-dd").
     */
    public List<com.haibin.calendarview.Calendar> buildSchemeDates(List<String> dates) {
        List<com.haibin.calendarview.Calendar> schemes = new ArrayList<>();
        if (dates != null) {
            for (String date : dates) {
                Calendar calendar = DateUtil2.parseDateToCalendar(date);
                com.haibin.calendarview.Calendar scheme = new com.haibin.calendarview.Calendar();
                scheme.setYear(calendar.get(Calendar.YEAR));
                scheme.setMonth(calendar.get(Calendar.MONTH) + 1);
                scheme.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                schemes.add(scheme);
            }
        }
        return schemes;
    }
}
