// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

import java.util.List;

/**
 * Groups of the in-process store. The logged-in account acts: it owns the groups it creates, only the
 * owner deletes a group or removes members, the owner cannot quit. Changes are written into the
 * group's conversation as group tips. Errors: 6014 not logged in, 10007 not a member / not the owner,
 * 10009 owner quits, 10010 no such group, 10021 group id taken.
 */
public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    private TIMGroupManager() {
    }

    /** Creates a group with a made-up id; cb gets the id. */
    public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> cb) {
        IMStore.get().createGroup(null, type, members, name, cb);
    }

    /** Creates a group with the given id (as the server names them, e.g. "g" + sign id). */
    public void createGroup(String groupId, String type, List<String> members, String name, TIMValueCallBack<String> cb) {
        IMStore.get().createGroup(groupId, type, members, name, cb);
    }

    public void deleteGroup(String groupId, TIMCallBack cb) {
        IMStore.get().deleteGroup(groupId, cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        IMStore.get().quitGroup(groupId, cb);
    }

    public void inviteGroupMember(String groupId, List<String> members, TIMCallBack cb) {
        IMStore.get().addMembers(groupId, members, cb);
    }

    public void deleteGroupMember(String groupId, List<String> members, TIMCallBack cb) {
        IMStore.get().removeMembers(groupId, members, cb);
    }

    public void modifyGroupName(String groupId, String name, TIMCallBack cb) {
        IMStore.get().renameGroup(groupId, name, cb);
    }

    /** The groups the logged-in account is in. */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        IMStore.get().groupList(cb);
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        IMStore.get().members(groupId, cb);
    }

    /** Fails as a whole if any group is missing (10010) or the logged-in account is not in it (10007). */
    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        IMStore.get().details(groupIds, cb);
    }

    /** The logged-in account's membership, with its receive option. */
    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
        IMStore.get().selfInfo(groupId, cb);
    }

    public void modifyReceiveMessageOpt(String groupId, TIMGroupReceiveMessageOpt opt, TIMCallBack cb) {
        IMStore.get().setReceiveOpt(groupId, opt, cb);
    }
}
