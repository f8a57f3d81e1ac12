/*
 * Carries Reward entries, an end flag, an int totalUser, and score, totalScore, totalMoney and
 * totalMoneyCoupon as strings.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.coupon.Reward;
import java.util.List;

public class RewardEvent extends BaseEvent {
    public List<Reward> dataList;
    public boolean end;
    public String score;
    public String totalMoney;
    public String totalMoneyCoupon;
    public String totalScore;
    public int totalUser;
}
