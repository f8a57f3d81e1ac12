/*
 * Event carrying an ArrayList of Coupon entries plus an end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.coupon.Coupon;

import java.util.ArrayList;

public class CouponListEvent extends BaseEvent {
    public boolean end;
    public ArrayList<Coupon> dataList;

}
