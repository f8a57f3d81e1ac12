/*
 * Event carrying a single Coupon in coupUserObj beside BaseEvent's fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.coupon.Coupon;

public class CouponUserGetEvent extends BaseEvent {
    public Coupon coupUserObj;
}
