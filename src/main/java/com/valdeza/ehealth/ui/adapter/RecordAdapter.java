/*
 * Shows transaction records. The trade type decides the icon and the title, the amount is signed
 * by direct times money, and the time shows with each T replaced by a space.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.order.Record;

import java.util.List;

/**
 * 交易记录适配器
 */
public class RecordAdapter extends BaseRecyclerAdapter {
    List<Record> records;

    public void setRecords(List<Record> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        Record record = getRecord(position);
        // For this trade type, tradeMode 8101101 and 8101102 each pick an icon and a title string;
        // any other mode empties the title and hides the icon.
        if (record.tradeType == 8102000) {
            if (record.tradeMode == 8101101) {
                holder.setImageResource(R.id.iv_pay_type, R.drawable.ic_record_alipay);
                holder.setText(R.id.tv_title, ISATApplication.getInstance().getString(R.string.alipay_recharge));
            } else if (record.tradeMode == 8101102) {
                holder.setImageResource(R.id.iv_pay_type, R.drawable.ic_record_wechat);
                holder.setText(R.id.tv_title, ISATApplication.getInstance().getString(R.string.wxpay_recharge));
            } else {
                holder.setText(R.id.tv_title, "");
            }
            holder.setVisible(R.id.iv_pay_type, record.tradeMode == 8101101 || record.tradeMode == 8101102);
        } else if (record.tradeType == 8102001) {
            holder.setText(R.id.tv_title, record.desp);
            holder.setVisible(R.id.iv_pay_type, false);
        } else if (record.tradeType == 8102002) {
            holder.setImageResource(R.id.iv_pay_type, R.drawable.ic_record_refund);
            holder.setVisible(R.id.iv_pay_type, true);
            holder.setText(R.id.tv_title, record.desp);
        }
        // Example: direct -1 and money 50 give "-50.0" from String.valueOf, and direct 1 gives
        // "+50.0"; a zero result shows "0.0" with no sign, because only positive values get the
        // plus.
        float money = record.direct * record.money;
        String strMoney = String.valueOf(money);
        if (money > 0) {
            strMoney = "+" + strMoney;
        }


        holder.setText(R.id.tv_money, strMoney);
        String time = record.time;
        // A null time shows as empty text.
        holder.setText(R.id.tv_time, time != null ? time.replaceAll("T", " ") : "");
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public Record getRecord(int position) {
        return records.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_record;
    }
}
