package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.TempAddEvent;
import com.valdeza.ehealth.event.TempAddStatusEvent;
import com.valdeza.ehealth.event.TempCopyEvent;
import com.valdeza.ehealth.event.TempDelEvent;
import com.valdeza.ehealth.event.TempItemListEvent;
import com.valdeza.ehealth.event.VisitAddUpdateEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.followup.CustomTempDetail;
import com.valdeza.ehealth.model.entity.followup.TempDetail;
import com.valdeza.ehealth.model.param.DictListRequest;
import com.valdeza.ehealth.model.param.TempAddRequest;
import com.valdeza.ehealth.model.param.TempIdRequest;
import com.valdeza.ehealth.model.param.TempSendRequest;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * One follow-up template: its items, add status, copy, save, delete and send to a patient, and the
 * editing of its rows (a CustomTempDetail is one day offset with the items planned for it).
 */
public class TempDetailPresenter extends BasePresenter {

    public void requestTempItems(long tempId) {
        Subscription subscription = getApiClient().send("tempItemList.mo", new TempIdRequest(tempId),
                TempItemListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadTempItems(long tempId) {
        requestTempItems(tempId);
    }

    /**
     * Whether the current user has already added this template (TempAddStatusEvent.status 1).
     */
    public void loadAddStatus(long tempId) {
        Subscription subscription = getApiClient().send("tempAddStatus.mo", new TempIdRequest(tempId),
                TempAddStatusEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Copies the template into the current user's own templates.
     */
    public void copyTemp(long tempId) {
        Subscription subscription = getApiClient().send("tempCopy.mo", new TempIdRequest(tempId),
                TempCopyEvent.class, this);
        subscriptions.add(subscription);
    }

    public void deleteTemp(long tempId) {
        Subscription subscription = getApiClient().send("tempDel.mo", new TempIdRequest(tempId),
                TempDelEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * tempId 0 creates a template under orgId; any other tempId updates that template. Both answer
     * with a TempAddEvent.
     */
    public void saveTemp(long tempId, long orgId, long shareType, String title, List<TempDetail> items) {
        TempAddRequest request = new TempAddRequest();
        request.tempId = tempId;
        request.orgId = orgId;
        request.shareType = shareType;
        request.title = title;
        request.itemList = items;
        String path = tempId == 0 ? "tempAdd.mo" : "tempUpdate.mo";
        Subscription subscription = getApiClient().send(path, request, TempAddEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Starts a follow-up visit for userId from the items, counting their days from startDate.
     */
    public void sendTemp(long tempId, long userId, String name, String startDate, List<TempDetail> items, boolean remind) {
        TempSendRequest request = new TempSendRequest();
        request.tempId = tempId;
        request.userId = userId;
        request.visitName = name;
        request.visitTime = startDate;
        request.isRemind = remind ? 1 : 0;
        request.itemList = items;
        Subscription subscription = getApiClient().send("visitAdd.mo", request, VisitAddUpdateEvent.class, this);
        subscriptions.add(subscription);
    }

    public void requestDictList(long dictType) {
        DictListRequest request = new DictListRequest();
        request.dictType = dictType;
        Subscription subscription = getApiClient().send("dictList.mo", request, DictListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * A new row named itemName with no day chosen yet and no items.
     */
    public CustomTempDetail createDetail(String itemName) {
        CustomTempDetail detail = new CustomTempDetail();
        detail.itemName = itemName;
        detail.tempDetailList = new ArrayList<>();
        return detail;
    }

    /**
     * Adds to the row an item of the picked kind (dict) with the remark typed for it.
     */
    public void applyDict(Dict dict, CustomTempDetail detail) {
        TempDetail item = new TempDetail();
        item.itemName = detail.itemName;
        item.numDay = detail.numDay;
        item.visitType = dict.dictId;
        item.visitTypeName = dict.dictName;
        item.desp = dict.remark;
        if (detail.tempDetailList == null) {
            detail.tempDetailList = new ArrayList<>();
        }
        detail.tempDetailList.add(item);
    }

    /**
     * Rebuilds details from the template's items: one row per day offset, earliest first, each
     * named name. With no items one empty row is left, as a new template has.
     */
    public void fillDetails(List<CustomTempDetail> details, List<TempDetail> items, String name) {
        details.clear();
        if (items == null || items.size() == 0) {
            details.add(createDetail(name));
            return;
        }
        List<TempDetail> sorted = new ArrayList<>(items);
        Collections.sort(sorted);
        Map<Integer, List<TempDetail>> days = new LinkedHashMap<>();
        for (TempDetail item : sorted) {
            List<TempDetail> dayItems = days.get(item.numDay);
            if (dayItems == null) {
                dayItems = new ArrayList<>();
                days.put(item.numDay, dayItems);
            }
            dayItems.add(item);
        }
        for (Map.Entry<Integer, List<TempDetail>> entry : days.entrySet()) {
            CustomTempDetail detail = new CustomTempDetail();
            detail.itemName = name;
            detail.numDay = entry.getKey();
            detail.numDayText = DateUtil2.describeDayOffset(entry.getKey());
            detail.tempDetailList = entry.getValue();
            details.add(detail);
        }
    }

    /**
     * Renames every row and every item in it.
     */
    public void updateItemName(List<CustomTempDetail> details, String name) {
        for (CustomTempDetail detail : details) {
            detail.itemName = name;
            if (detail.tempDetailList != null) {
                for (TempDetail item : detail.tempDetailList) {
                    item.itemName = name;
                }
            }
        }
    }
}
