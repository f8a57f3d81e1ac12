/*
 * Pairs one service plan with the ServiceOrder it belongs to.
 */
package com.valdeza.ehealth.model.entity.order;

/**
 * 日程中的一条服务计划及其所属订单
 */
public class OrderPlanInfo {
    public ServiceOrder servBaseOrderObj;//所属订单
    public ServicePlanInfo servPlanObj;//服务计划
}
