// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

import java.util.List;

/** Profiles of accounts and the logged-in account's friends. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    private TIMFriendshipManager() {
    }

    public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
        IMStore.get().profiles(identifiers, cb);
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
        IMStore.get().selfProfile(cb);
    }

    public void setNickName(String nickName, TIMCallBack cb) {
        IMStore.get().setNickName(nickName, cb);
    }

    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        IMStore.get().setFaceUrl(faceUrl, cb);
    }

    /** Makes the logged-in account and identifier friends of each other. */
    public void addFriend(String identifier, TIMCallBack cb) {
        IMStore.get().addFriend(identifier, cb);
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> cb) {
        IMStore.get().friends(cb);
    }
}
