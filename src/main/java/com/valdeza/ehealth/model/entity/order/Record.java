package com.valdeza.ehealth.model.entity.order;

/**
 * 交易记录
 */
public class Record {
    public int tradeType;//交易类型：8102000 充值，8102001 消费，8102002 退款
    public int tradeMode;//支付方式：8101101 支付宝，8101102 微信
    public String desp;//描述
    public int direct;//方向：1 收入，-1 支出
    public float money;//金额
    public String time;//交易时间
}
