/*
 * Loads a service dictionary and service details, edits a list of pack content items, and sends
 * add, update and status changes for a special service to servInfoContrl.mo. onSuccess keeps the
 * latest dictionary list, which getDicts returns. That list is null until the first DictListEvent
 * arrives.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.ServInfoEvent;
import com.valdeza.ehealth.event.ServiceAddUpdateEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.PackContentItem;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.model.param.DictListRequest;
import com.valdeza.ehealth.model.param.ServIdRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class ServicePresenter extends BasePresenter {

    /**
     * Replaced whole on each DictListEvent and read through getDicts.
     */
    List<Dict> dicts;

    public List<Dict> getDicts() {
        return dicts;
    }

    public void loadDictList() {
        DictListRequest dictListRequest = new DictListRequest();
        dictListRequest.dictType = 1024L;
        Subscription subscription = getApiClient().sendAlt(
                "dictList.mo", dictListRequest,
                DictListEvent.class, this, false);
        subscriptions.add(subscription);
    }

    public void loadServInfo(long servId) {
        ServIdRequest servIdRequest = new ServIdRequest();
        servIdRequest.servId = servId;
        Subscription subscription = getApiClient().send(
                "servInfoGet.mo", servIdRequest,
                ServInfoEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof DictListEvent) {
            // Stored before the base class sees the event, so a listener that receives it can
            // already read getDicts.
            dicts = ((DictListEvent) event).dictList;
        }
        super.onSuccess(event);
    }

    /**
     * 服务内容
     * **/
    public int addPackItem(PackContentItem item,List<PackContentItem> packContentList,int itemPosition) {
        // Returns the new index when appending (itemPosition -1), and -1 in every other case,
        // including a null item.
        if (item == null) {
            return -1;
        }
        if (itemPosition == -1) {
            // When packContentList is null, the item goes into a new local list that is not
            // returned, and the result is 0.
            if (packContentList == null) {
                packContentList = new ArrayList<>();
            }
            packContentList.add(item);
            return packContentList.size() - 1;
        } else {
            // Any other position overwrites the name, content, number and price of the item
            // already there. An out-of-range position changes nothing.
            if (packContentList != null && packContentList.size() > itemPosition) {
                PackContentItem contentItem = packContentList.get(itemPosition);
                contentItem.servItemName = item.servItemName;
                contentItem.servItemContend = item.servItemContend;
                contentItem.servItemNum = item.servItemNum;
                contentItem.servItemPrice = item.servItemPrice;
            }
        }
        return -1;
    }

    /*****增加控制服务信息**********/
    public void addService(SpecialService specialService) {
        // A servId of 0 gives contrlType 1, and any other id gives 2. The caller's object is
        // changed before it is sent.
        if (specialService.servId == 0) {
            specialService.contrlType = 1; //增加
        } else {
            specialService.contrlType = 2; //更新
        }
        Subscription subscription = getApiClient().send(
                "servInfoContrl.mo", specialService,
                ServiceAddUpdateEvent.class, this);
        subscriptions.add(subscription);
    }

    public void updateService(SpecialService specialService) {
        // Status 1 sends contrlType 0 and any other status sends 3. The caller's instance keeps
        // the new contrlType.
        if (specialService.status == 1) {
            specialService.contrlType = 0;
        } else {
            specialService.contrlType = 3;
        }
        Subscription subscription = getApiClient().send(
                "servInfoContrl.mo", specialService,
                ServiceAddUpdateEvent.class, this);
        subscriptions.add(subscription);
    }
}
