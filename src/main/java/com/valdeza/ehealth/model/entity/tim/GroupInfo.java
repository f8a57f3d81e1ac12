/*
 * Keeps one shared map of the groups the signed-in account belongs to, with its receive option in
 * each, filled by two IM SDK calls. Each query first starts a refresh and then answers from
 * whatever the map holds at that moment. The list callback rebuilds the set of group ids, then
 * asks for the account's own info in each listed group; that callback writes the real option. The
 * map itself is the lock used by both queries and all callbacks.
 */
package com.valdeza.ehealth.model.entity.tim;

import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMValueCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组信息: cache of the groups the logged-in account is in, with its receive option for each.
 * Each question reloads the cache from the IM SDK and is answered from the cache.
 */
public class GroupInfo {

    private static GroupInfo instance;

    /**
     * Group id → the account's receive option in that group.
     */
    private final Map<String, TIMGroupReceiveMessageOpt> groups = new HashMap<>();

    private GroupInfo() {
    }

    public static synchronized GroupInfo getInstance() {
        if (instance == null) {
            instance = new GroupInfo();
        }
        return instance;
    }

    private void refresh() {
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int code, String desc) {
                // A failed list request empties the cache, so isInGroup answers false and
                // getMessageOpt the default until a later refresh succeeds.
                synchronized (groups) {
                    groups.clear();
                }
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> list) {
                synchronized (groups) {
                    // A group still listed keeps its known option, a new one starts at
                    // ReceiveAndNotify, and groups missing from the list are dropped. E.g. cache
                    // {A: NotReceive} with list [A, B] gives {A: NotReceive, B: ReceiveAndNotify}
                    // until loadOption replaces both.
                    Map<String, TIMGroupReceiveMessageOpt> kept = new HashMap<>();
                    for (TIMGroupBaseInfo info : list) {
                        TIMGroupReceiveMessageOpt opt = groups.get(info.getGroupId());
                        kept.put(info.getGroupId(), opt == null ? TIMGroupReceiveMessageOpt.ReceiveAndNotify : opt);
                    }
                    groups.clear();
                    groups.putAll(kept);
                }
                for (TIMGroupBaseInfo info : list) {
                    loadOption(info.getGroupId());
                }
            }
        });
    }

    private void loadOption(final String groupId) {
        TIMGroupManager.getInstance().getSelfInfo(groupId, new TIMValueCallBack<TIMGroupSelfInfo>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMGroupSelfInfo info) {
                synchronized (groups) {
                    groups.put(groupId, info.getRecvMsgOpt());
                }
            }
        });
    }

    public boolean isInGroup(String groupId) {
        refresh();
        synchronized (groups) {
            return groups.containsKey(groupId);
        }
    }

    /**
     * ReceiveAndNotify for a group the account is not in.
     */
    public TIMGroupReceiveMessageOpt getMessageOpt(String groupId) {
        refresh();
        synchronized (groups) {
            TIMGroupReceiveMessageOpt opt = groups.get(groupId);
            return opt == null ? TIMGroupReceiveMessageOpt.ReceiveAndNotify : opt;
        }
    }
}
