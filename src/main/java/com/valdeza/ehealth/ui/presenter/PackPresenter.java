/*
 * Loads service packs and their items, and groups the items under pack names. toPackIds produces
 * the id array that loadPackItems joins into one comma-separated string for packItemList.mo.
 * groupItemsByPack then matches the returned items to packs by packId.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.PackItemListEvent;
import com.valdeza.ehealth.event.PackListEvent;
import com.valdeza.ehealth.model.entity.sign.PackInfo;
import com.valdeza.ehealth.model.entity.sign.PackItemInfo;
import com.valdeza.ehealth.model.param.PackItemRequest;
import com.valdeza.ehealth.model.param.PackListRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class PackPresenter extends BasePresenter {

    public void loadPackList(long orgId, long upType) {
        PackListRequest packListRequest = new PackListRequest(upType, orgId);

        Subscription subscription = getApiClient().send(
                "packList.mo", packListRequest,
                PackListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadPackItems(long[] packIds) {
        StringBuilder packIdsBuilder = new StringBuilder();
        for (long packId : packIds) {
            packIdsBuilder.append(packId + ",");
        }
        // The trailing comma is cut, so ids 3 and 7 become "3,7". packIds must hold at least one
        // id: with none the builder is empty and substring(0, -1) throws.
        PackItemRequest packItemRequest = new PackItemRequest(packIdsBuilder.substring(0, packIdsBuilder.length() - 1));

        Subscription subscription = getApiClient().send(
                "packItemList.mo",
                packItemRequest, PackItemListEvent.class, this);
        subscriptions.add(subscription);
    }

    public long[] toPackIds(List<PackInfo> packInfos) {
        // packInfos must be non-null. The ids keep list order.
        long[] packIds = new long[packInfos.size()];
        for (int i = 0; i < packInfos.size(); i++) {
            PackInfo packInfo = packInfos.get(i);
            packIds[i] = packInfo.packId;
        }
        return packIds;
    }

    public Map<String, List<PackItemInfo>> groupItemsByPack(List<PackItemInfo> packItemInfos, List<PackInfo> packInfos) {
        // Returns null, not an empty map, when either list is null or empty.
        if (packItemInfos == null || packItemInfos.size() <= 0 || packInfos == null || packInfos.size() <= 0) {
            return null;
        }
        Map<String, List<PackItemInfo>> map = new LinkedHashMap<>();
        for (PackInfo packInfo : packInfos) {
            List<PackItemInfo> items = new ArrayList<>();
            // Keys are ptName values in pack order. When two packs share a name, the later pack's
            // list replaces the earlier one under that key.
            map.put(packInfo.ptName, items);
            for (Iterator<PackItemInfo> iterator = packItemInfos.iterator(); iterator.hasNext();) {
                PackItemInfo itemInfo = iterator.next();
                if (itemInfo.packId == packInfo.packId) {
                    items.add(itemInfo);
                    // Matched items are removed from the caller's packItemInfos, so each item
                    // lands under at most one pack. Items that match no pack stay in that list
                    // afterwards.
                    iterator.remove();
                }
            }
        }
        return map;
    }

    public void onPacksLoaded(List<PackInfo> packInfos) {

    }
}
