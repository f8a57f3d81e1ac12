/*
 * Sends the doctor's appointment requests (query and switch the consultation status, save
 * consultation settings, page through orders, add a medical record) through getApiClient().send.
 * Each request registers this presenter as the callback and adds its Subscription to
 * subscriptions. Order-list responses come back through onSuccess, where appendOrders merges each
 * page into infoList before the event goes on to super.onSuccess. The refresh flag and pageNum are
 * shared between loadOrders/loadAllOrders and appendOrders, so a request's flag must still be set
 * when its response arrives. The validate, format and filter helpers are local checks and
 * transforms that make no request.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.AppointItemEvent;
import com.valdeza.ehealth.event.AppointListEvent;
import com.valdeza.ehealth.event.AppointSetEvent;
import com.valdeza.ehealth.event.AppointUpdateEvent;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.MedicalAddEvent;
import com.valdeza.ehealth.model.entity.appointment.AppointItem;
import com.valdeza.ehealth.model.entity.appointment.AppointOrderItem;
import com.valdeza.ehealth.model.entity.appointment.DetectionIndex;
import com.valdeza.ehealth.model.param.AppointListRequest;
import com.valdeza.ehealth.model.param.AppointmentRequest;
import com.valdeza.ehealth.model.param.MedicalAddRequest;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.lib.util.ToastUtil;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class AppointmentPresenter extends BasePresenter {
    /**
     * Set by the last loadOrders or loadAllOrders call and read when the list response arrives;
     * true makes appendOrders drop the earlier pages.
     */
    boolean refresh;//刷新列表
    /**
     * Next page number to request; appendOrders advances it after every list response, so right
     * after a refresh it is 2.
     */
    private int pageNum = 1;
    /**
     * Accumulates every page received since the last refresh; each list event is handed on
     * carrying this list in place of its own page.
     */
    private ArrayList<AppointOrderItem> infoList = new ArrayList<>();

    /**
     * 查询接诊信息
     */
    public void loadAppointments() {
        AppointmentRequest param = new AppointmentRequest();
        Subscription subscription = getApiClient().send("subscribedocquery.mo", param,
                AppointItemEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 修改接诊状态
     */
    public void updateStatus(boolean isChecked) {
        AppointmentRequest param = new AppointmentRequest();
        // Checked is sent as status 1 and unchecked as 0.
        param.status = isChecked ? 1 : 0;
        Subscription subscription = getApiClient().send("subscribedocstatus.mo", param,
                AppointUpdateEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 设置接诊信息
     */
    public void setAppointments(List<AppointItem> list, boolean isAppoint) {
        AppointmentRequest param = new AppointmentRequest();
        param.status = isAppoint ? 1 : 0;
        // The list is sent as given; validateAppointItems can be run on it first.
        param.setList = list;
        Subscription subscription = getApiClient().send("subscribedocset.mo", param,
                AppointSetEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadOrders(boolean refresh, String reserveStatus, String subscribe_day) {
        this.refresh = refresh;
        AppointListRequest param = new AppointListRequest();
        param.status = reserveStatus;
        param.subscribe_day = subscribe_day;
        // Normal loads request the stored page counter, while a refresh always asks for page 1
        // without touching pageNum, which is reset only when the response arrives.
        param.pageNum = pageNum;
        if (refresh) {
            param.pageNum = 1;
        }
        Subscription subscription = getApiClient().send("docOderList.mo", param,
                AppointListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadAllOrders(String reserveStatus, String subscribe_day) {
        AppointListRequest param = new AppointListRequest();
        param.status = reserveStatus;
        // An Integer.MAX_VALUE page size asks for every order at once. The response goes
        // through appendOrders as a refresh.
        this.refresh = true;
        param.pageSize = Integer.MAX_VALUE;
        param.subscribe_day = subscribe_day;
        Subscription subscription = getApiClient().send("docOderList.mo", param,
                AppointListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 判断输入框是否输入
     */
    public boolean validateAppointItems(List<AppointItem> list) {
        // Checking stops at the first missing field of the first failing item, which shows a toast
        // naming it and returns false; an empty list passes. Per item the order is hospital,
        // price, morning start, morning end, morning count, afternoon start, afternoon end,
        // afternoon count.
        for (AppointItem info : list) {
            if (TextUtils.isEmpty(info.HOSPITAL)) {
                ToastUtil.show(ISATApplication.getInstance(), "请输入坐诊医院");
                return false;
            }

            // Only negative values fail, so a price or patient count of 0 is accepted.
            if (info.PRICE < 0) {
                ToastUtil.show(ISATApplication.getInstance(), "请输入金额");
                return false;
            }

            if (TextUtils.isEmpty(info.MORN_STAR)) {
                ToastUtil.show(ISATApplication.getInstance(), "请选择上午接诊开始时间");
                return false;
            }

            if (TextUtils.isEmpty(info.MORN_END)) {
                ToastUtil.show(ISATApplication.getInstance(), "请选择上午接诊结束时间");
                return false;
            }

            if (info.MORN_NUM < 0) {
                ToastUtil.show(ISATApplication.getInstance(), "请输入上午接诊人数");
                return false;
            }

            if (TextUtils.isEmpty(info.AFTER_STAR)) {
                ToastUtil.show(ISATApplication.getInstance(), "请选择下午接诊开始时间");
                return false;
            }

            if (TextUtils.isEmpty(info.AFTER_END)) {
                ToastUtil.show(ISATApplication.getInstance(), "请选择下午接诊结束时间");
                return false;
            }

            if (info.AFTER_NUM < 0) {
                ToastUtil.show(ISATApplication.getInstance(), "请输入下午接诊人数");
                return false;
            }
        }
        return true;
    }

    public boolean validateDetectionIndexes(List<DetectionIndex> detectionIndices) {
        // Unlike validateAppointItems, a null or empty list fails here.
        if (detectionIndices == null || detectionIndices.size() == 0) {
            ToastUtil.show(ISATApplication.getInstance(), "请添加检查指标");
            return false;
        }
        for (DetectionIndex index : detectionIndices) {
            if (TextUtils.isEmpty(index.title)) {
                ToastUtil.show(ISATApplication.getInstance(), "请输入指标名称");
                return false;
            }
            if (TextUtils.isEmpty(index.content)) {
                ToastUtil.show(ISATApplication.getInstance(), "请输入指标指数");
                return false;
            }
            if (TextUtils.isEmpty(index.unit)) {
                ToastUtil.show(ISATApplication.getInstance(), "请输入指标单位");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // List events are rewritten before being passed on, so listeners of super.onSuccess see
        // the accumulated list and the end flag rather than the raw page.
        if (event instanceof AppointListEvent) {
            appendOrders((AppointListEvent) event);
        }
        super.onSuccess(event);
    }

    private void appendOrders(AppointListEvent event) {
        List<AppointOrderItem> orderItems = event.docOderList;
        // A refresh discards older pages and restarts the count; pageNum then becomes 2 below,
        // ready for the next non-refresh loadOrders.
        if (refresh) {
            infoList.clear();
            pageNum = 1;
        }
        pageNum++;

        // More pages are assumed only when exactly 10 items came back: 10 gives end false, while
        // 7, none or null gives end true.
        if (orderItems != null && orderItems.size() > 0) {
            // 添加数据
            infoList.addAll(orderItems);
        }
        // 设置是否结束
        event.end = !(orderItems != null && orderItems.size() == 10);
        // The event now carries the same infoList instance this presenter keeps filling, not a
        // copy.
        event.docOderList = infoList;
    }

    public String formatDetections(List<DetectionIndex> detectionIndices) {
        StringBuilder sb1 = new StringBuilder();
        // Each index becomes title, a full-width colon, content and unit on one line, e.g. content
        // 5.6 with unit mmol/L gives "title：5.6mmol/L".
        for (DetectionIndex i : detectionIndices) {
            sb1.append(i.title).append("：").append(i.content).append(i.unit).append("\n");
        }
        // Drops the trailing newline; the list must hold at least one item, because an empty
        // builder makes the end index -1.
        return sb1.toString().substring(0, sb1.length() - 1);
    }

    /**
     * 添加患者信息
     */
    public void addMedicalRecord(long orderid, String userName, String age, String gender,
                                 String time, String userDesc, String result, String desc,
                                 ArrayList<DetectionIndex> detectionIndices, List<LocalMedia> photos) {

        MedicalAddRequest param = new MedicalAddRequest();
        param.orderid = orderid;
        param.userName = userName;
        param.age = age;
        // gender must be non-null; the string 男 maps to 1 and any other value to 0.
        param.gender = gender.equals("男") ? 1 : 0;
        param.time = time;
        param.userDescribe = userDesc;
        param.result = result;
        param.docDescribe = desc;
        param.recordsData = detectionIndices;
        param.imgList = new ArrayList<>();
        // Each photo path is encoded with BitmapUtil.encodeImage in list order; null photos leave
        // imgList empty rather than null.
        if (photos != null) {
            for (LocalMedia filter : photos) {
                param.imgList.add(BitmapUtil.encodeImage(filter.getPath()));
            }
        }

        Subscription subscription = getApiClient().send("subscribeRecordsAdd.mo", param,
                MedicalAddEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 按照状态进行过滤
     */
    public List<AppointOrderItem> filterOrdersByStatus(int status, List<AppointOrderItem> orders) {
        // Null or empty input returns null, whereas input with no matching status returns an empty
        // list.
        if (orders == null || orders.size() == 0) {
            return null;
        }
        List<AppointOrderItem> appointOrderItems = new ArrayList<>();
        for (AppointOrderItem appoint : orders) {
            if (appoint.status == status) {
                appointOrderItems.add(appoint);
            }
        }
        return appointOrderItems;
    }
}
