/*
 * Carries an ArrayList of GoodsSnapInfo entries in goodsSnapList, nothing else.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.order.GoodsSnapInfo;
import java.util.ArrayList;

public class ServiceListEvent extends BaseEvent {
    public ArrayList<GoodsSnapInfo> goodsSnapList;
}
