/*
 * Pages through the user's coupons, accumulating every page in one list and passing the whole list
 * and an end flag to the base class. loadCoupons sends the page request, and onSuccess merges the
 * reply before calling super.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.CouponListEvent;
import com.valdeza.ehealth.model.entity.coupon.Coupon;
import com.valdeza.ehealth.model.param.CouponListRequest;

import java.util.ArrayList;

import rx.Subscription;

public class CouponListPresenter extends BasePresenter {

    boolean refreshing = true;
    public int pageNum = 1;

    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();

    /**
     * A refresh asks for page 1 but does not change pageNum; the field is only reset when the
     * reply is merged. The refreshing flag is read when a reply arrives, so it reflects the latest
     * call.
     */
    public void loadCoupons(boolean refresh, long status) {
        this.refreshing = refresh;

        CouponListRequest couponListRequest = new CouponListRequest();
        couponListRequest.pageNum = pageNum;

        if (refresh) {
            couponListRequest.pageNum = 1;
        }

        couponListRequest.status = status;


        Subscription subscription = getApiClient().send("coupUserList.mo", couponListRequest, CouponListEvent.class, this);
        subscriptions.add(subscription);

    }


    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof CouponListEvent) {
            CouponListEvent couponListEvent = (CouponListEvent) event;

            mergeCoupons(couponListEvent);

        }

        super.onSuccess(event);
    }

    private void mergeCoupons(CouponListEvent couponListEvent) {
        ArrayList<Coupon> dataList = couponListEvent.dataList;

        if (this.refreshing) {
            coupons.clear();
            pageNum = 1;
        }

        // pageNum always points at the next page. Starting from 1, a non-refresh reply makes it 2
        // and the next makes it 3, while a refresh reply resets it to 1 and then makes it 2.
        pageNum++;

        if (dataList != null && dataList.size() > 0) {
            coupons.addAll(dataList);
        }

        // end is true only when the accumulated count equals total. dataList is replaced by the
        // whole accumulated list, not just this page.
        boolean end = coupons.size() == couponListEvent.total;
        couponListEvent.end = end;

        couponListEvent.dataList = coupons;

    }
}
