// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

public class TIMGroupMemberInfo {
    private final String user;
    private final long joinTime;

    TIMGroupMemberInfo(String user, long joinTime) {
        this.user = user;
        this.joinTime = joinTime;
    }

    public String getUser() {
        return user;
    }

    /** Seconds. */
    public long getJoinTime() {
        return joinTime;
    }
}
