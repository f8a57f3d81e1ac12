// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** An account's profile; made for every account the store meets. Remarks and friend groups are not kept here. */
public class TIMUserProfile {
    private final String identifier;
    String nickName = "";
    String faceUrl = "";

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getRemark() {
        return "";
    }

    public List<String> getFriendGroups() {
        return new ArrayList<>();
    }
}
