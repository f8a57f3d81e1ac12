// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

/** The logged-in account's own membership of a group. */
public class TIMGroupSelfInfo extends TIMGroupMemberInfo {
    private final TIMGroupReceiveMessageOpt recvOpt;

    TIMGroupSelfInfo(String user, long joinTime, TIMGroupReceiveMessageOpt recvOpt) {
        super(user, joinTime);
        this.recvOpt = recvOpt;
    }

    public TIMGroupReceiveMessageOpt getRecvMsgOpt() {
        return recvOpt;
    }
}
