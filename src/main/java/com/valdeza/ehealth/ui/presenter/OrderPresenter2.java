/*
 * Sends order, wallet, consumption, service-plan, census and coupon requests through the base
 * class's API client, and keeps each subscription in the shared subscriptions list. Replies are
 * reshaped in onSuccess before being passed on. Submitting an order has two stages: any attached
 * images are first encoded to strings on an IO thread, and then the order request is sent. When
 * the OrderSubmitEvent comes back, onSuccess turns it into a PayRequest using the item type
 * remembered from submitOrder, and wallet replies update the application-wide fund. The other
 * helpers are pure conversions and filters over lists the caller already holds: dates to
 * calendar-widget days, plans by day and owner, and coupons by price and business type.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.CensusEvent;
import com.valdeza.ehealth.event.CouponListEvent;
import com.valdeza.ehealth.event.OrderPlanListEvent;
import com.valdeza.ehealth.event.OrderSubmitEvent;
import com.valdeza.ehealth.event.PayEvent;
import com.valdeza.ehealth.event.WalletEvent;
import com.valdeza.ehealth.model.entity.coupon.Coupon;
import com.valdeza.ehealth.model.entity.order.Fund;
import com.valdeza.ehealth.model.entity.order.OrderPlanInfo;
import com.valdeza.ehealth.model.param.CensusRequest;
import com.valdeza.ehealth.model.param.CouponListRequest;
import com.valdeza.ehealth.model.param.DateRequest;
import com.valdeza.ehealth.model.param.OrderSubmitRequest;
import com.valdeza.ehealth.model.param.PayInfoRequest;
import com.valdeza.ehealth.model.param.PayRequest;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.OrderUtil;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Presenter for order submission, wallet, consumption, service plans and coupons. Responses reach
 * onSuccess before the base class dispatches them.
 */
public class OrderPresenter2 extends BasePresenter {
    /**
     * Set by submitOrder and read in onSuccess as the pay request's busiType. A second submit
     * before the first answers overwrites it.
     */
    long mServItemType;

    /**
     * Requests the user's account; onSuccess handles the WalletEvent reply and stores the selected
     * fund on the application.
     */
    public void loadAccount() {
        PayInfoRequest request = new PayInfoRequest();
        Subscription subscription = getApiClient().sendAlt("userAccount.mo", request,
                WalletEvent.class, this, true);
        subscriptions.add(subscription);
    }

    /**
     * Remembers servItemType for the later pay request, then sends the order either at once or
     * after encoding each image path in imgList. imgList must not be null, because its size is
     * read first.
     */
    public void submitOrder(final long busiId, final long servItemType, final long orgId, final String busiName,
                            final String desp, final String faultDesp, final String servPhoneA, final String servPhoneB,
                            final List<LocalMedia> imgList, final boolean showDynamic, final boolean showDiary) {
        mServItemType = servItemType;
        // With images, encoding runs on an RxJava IO thread; with none, the request is sent on the
        // calling thread with a null image list.
        if (imgList.size() > 0) {
            subscriptions.add(Observable.create(new Observable.OnSubscribe<List<String>>() {
                @Override
                public void call(Subscriber<? super List<String>> subscriber) {
                    List<String> imgStrList = new ArrayList<>();

                    for (LocalMedia img : imgList) {
                        String imgStr = BitmapUtil.encodeImage(img.getPath());

                        imgStrList.add(imgStr);
                    }
                    subscriber.onNext(imgStrList);
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Action1<List<String>>() {
                @Override
                public void call(List<String> urlList) {
                    doSubmitOrder(orgId, busiId, busiName, desp, faultDesp, servPhoneA, servPhoneB, urlList
                            , showDynamic, showDiary);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // An error in the encoding stream is reported as a failure OrderSubmitEvent
                    // with eventType 1001, and no order request is sent.
                    OrderSubmitEvent errorEvent = new OrderSubmitEvent();
                    errorEvent.eventType = 1001;
                    onFailure(errorEvent);
                }
            }));
        } else {
            doSubmitOrder(orgId, busiId, busiName, desp, faultDesp, servPhoneA, servPhoneB, null
                    , showDynamic, showDiary);
        }

    }

    /**
     * Copies the arguments onto an OrderSubmitRequest, with busiId carried as snapId; the reply
     * comes back as an OrderSubmitEvent through onSuccess.
     */
    private void doSubmitOrder(long orgId, long busiId, String busiName, String desp, String faultDesp, String servPhoneA,
                               String servPhoneB, List<String> imgStrList, boolean showDynamic, boolean showDiary) {
        OrderSubmitRequest request = new OrderSubmitRequest();
        request.servPhoneA = servPhoneA;
        request.servPhoneB = servPhoneB;
        request.orgId = orgId;
        request.snapId = busiId;
        request.servName = busiName;
        request.despIllness = desp;
        request.despQuestion = faultDesp;
        request.imgList = imgStrList;
        // The two visibility flags travel as integers, 1 for true and 0 for false.
        request.showDynamic = showDynamic?1:0;
        request.showDiary = showDiary?1:0;

        Subscription subscription = getApiClient().send("orderSubmit.mo", request,
                OrderSubmitEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {

        // Builds the pay request the caller needs next from the server's service id, description
        // and price, and attaches it to the event so the listener receives it ready to use.
        if (event instanceof OrderSubmitEvent) {
            OrderSubmitEvent orderSubmitEvent = (OrderSubmitEvent) event;
            PayRequest payRequest = new PayRequest();
            payRequest.busiId = orderSubmitEvent.servId;
            payRequest.busiType = mServItemType;
            payRequest.desp = orderSubmitEvent.desc;
            payRequest.money = orderSubmitEvent.price;
            orderSubmitEvent.payRequest = payRequest;
        } else if (event instanceof WalletEvent) {
            WalletEvent walletEvent = (WalletEvent) event;
            // A wallet reply without an account leaves the previously stored fund as it was.
            if (walletEvent.account != null) {
                Fund fund = OrderUtil.findSpecialFund(walletEvent.account.funds);
                ISATApplication.getInstance().setFund(fund);
            }
        }
        // Runs after the event has been enriched, so base-class dispatch sees the attached
        // PayRequest or the updated fund.
        super.onSuccess(event);
    }

    /**
     * Sends the caller's PayRequest as given, for example the one attached to an OrderSubmitEvent,
     * and answers with a PayEvent.
     */
    public void loadConsume(PayRequest request) {

        Subscription subscription = getApiClient().sendAlt("userConsume.mo", request,
                PayEvent.class, this, true);
        subscriptions.add(subscription);
    }
    /**
     * Requests service statistics keyed by the logged-in user's id as drId, and answers with a
     * CensusEvent.
     */
    public void loadCensusByDate(String date){
      CensusRequest request=new CensusRequest();
      request.drId=ISATApplication.getLoginUserId();

      Subscription subscription = getApiClient().send("servCensusByDate.mo", request,
                CensusEvent.class, this);
        subscriptions.add(subscription);
    }
    /**
     * Requests the service plans for the given date string and answers with an OrderPlanListEvent;
     * filterPlansByDate can then narrow its plans.
     */
    public void loadOrderPlansByDate(String date) {
        DateRequest request = new DateRequest();
        request.date = date;

        Subscription subscription = getApiClient().send("servListByDate.mo", request,
                OrderPlanListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 转换
     */
    public List<com.haibin.calendarview.Calendar> toCalendarDays(List<String> dateTextList) {
        // A null or empty input yields an empty list, never null.
        List<com.haibin.calendarview.Calendar> dayList = new ArrayList<>();
        if(dateTextList!=null && dateTextList.size()>0){
                for (String dateText : dateTextList) {
                    Calendar calendar = DateUtil2.parseDateToCalendar(dateText);

                    com.haibin.calendarview.Calendar calendarDate = new com.haibin.calendarview.Calendar();
                    calendarDate.setYear(calendar.get(Calendar.YEAR));
                    // Calendar.MONTH counts from 0, while the widget's month counts from 1, so
                    // month index 0 becomes 1 and index 11 becomes 12.
                    calendarDate.setMonth(calendar.get(Calendar.MONTH) + 1);
                    calendarDate.setDay(calendar.get(Calendar.DATE));
                    dayList.add(calendarDate);
                }
        }
        return dayList;
    }

    public List<OrderPlanInfo> filterPlansByDate(boolean todo, String date, List<OrderPlanInfo> allPlans) {
        Date dateNow = DateUtil2.parseDateToCalendar(date).getTime();

        List<OrderPlanInfo> plans = new ArrayList<>();

        if (allPlans != null && allPlans.size() > 0) {

            for (OrderPlanInfo plan : allPlans) {
                long exeUser = plan.servPlanObj.exeUser;

                if (todo && exeUser != 0 && exeUser == ISATApplication.getLoginUserId()) { //已接单
                    Date date1 = DateUtil2.parseDate(plan.servPlanObj.exeTime);

                    if (DateUtil2.isSameDay(dateNow, date1)) {
                        plans.add(plan);
                    }
                } else if (!todo && exeUser == 0) {
                    Date date1 = DateUtil2.parseDate(plan.servPlanObj.planTime);

                    if (DateUtil2.isSameDay(dateNow, date1)) {
                        plans.add(plan);
                    }
                }
            }
        }
        return plans;
    }

    /**
     * Asks for page 1 with page size Integer.MAX_VALUE, so all of the user's coupons with status 1
     * arrive in a single CouponListEvent.
     */
    public void loadCoupons() {
        CouponListRequest request = new CouponListRequest();
        request.pageNum = 1;
        request.pageSize=Integer.MAX_VALUE;
        request.status = 1;
        Subscription subscription = getApiClient().send("coupUserList.mo", request,
                CouponListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Keeps, in input order, each coupon whose moneyMin does not exceed the service price and
     * whose busiTypes is empty or names busiId; orgId has no effect on the result.
     */
    public ArrayList<Coupon> filterCoupons(List<Coupon> coupons, int busiId, String servPrice, long orgId) {
        ArrayList<Coupon> availableCoupons = new ArrayList<>();

        if (coupons != null && coupons.size() > 0) {
            for (Coupon coupon : coupons) {
                int compare = 0;
                float price=0;
                try {
                    // An unparsable or null servPrice leaves price at 0, so only coupons with a
                    // moneyMin of 0 or less pass.
                    price = Float.valueOf(servPrice);
                } catch (Exception e) {
                }

                // the organization comparison is not used for filtering
                if (coupon.orgId != 0) {
                    compare = coupon.orgId < orgId ? -1 : (coupon.orgId == orgId ? 0 : 1);
                }

                boolean priceMathch =price>= coupon.moneyMin;

                String busiTypes = coupon.busiTypes;

                // An empty or null busiTypes means the coupon is not limited by business type, so
                // the price test alone decides.
                if (TextUtils.isEmpty(busiTypes)) {
                    if (priceMathch) {
                        availableCoupons.add(coupon);
                    }
                    continue;
                }

                // Full-width commas are turned into ASCII commas before splitting; for example,
                // "3，5" with busiId 5 splits into "3" and "5" and matches on "5".
                String[] busiTypeArray = busiTypes.replaceAll("，", ",").split(",");

                if (busiTypeArray.length > 0) {
                    for (String busiTypeStr : busiTypeArray) {
                        // Matching is exact string equality, so " 5" with a leading space does not
                        // match 5, and a list that names busiId twice adds the coupon twice.
                        if (busiTypeStr.equals(String.valueOf(busiId)) && priceMathch) {
                            availableCoupons.add(coupon);
                        }
                    }
                }

            }
        }
        return availableCoupons;
    }
}
