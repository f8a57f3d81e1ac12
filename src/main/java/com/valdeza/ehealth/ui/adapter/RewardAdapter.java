/*
 * Shows reward rows with a name, a score in points, money and coupon amounts in yuan, and a
 * source.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.coupon.Reward;

import java.util.List;

/**
 * 积分列表adapter
 */
public class RewardAdapter extends BaseRecyclerAdapter {

    List<Reward> rewards;

    public void setRewards(List<Reward> rewards) {
        this.rewards = rewards;
        notifyDataSetChanged();
    }


    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        Reward reward = getReward(position);
        holder.setText(R.id.tv_name, reward.getName());
        holder.setText(R.id.tv_points, reward.score + "分");
        holder.setText(R.id.tv_money, reward.money + "元");
        holder.setText(R.id.tv_coupon, reward.moneyCoupon + "元");
        holder.setText(R.id.tv_source, reward.source);
        // The coupon view is made visible on every bind, so a row shows it even if the layout
        // starts with it hidden.
        holder.setVisible(R.id.tv_coupon, true);
    }

    @Override
    public int getItemCount() {
        return rewards == null ? 0 : rewards.size();
    }

    public Reward getReward(int position) {
        return rewards.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_reward;
    }
}
