/*
 * Keeps one shared cache of IM user profiles and of the current account's friend set. Both are
 * filled by asynchronous TIMFriendshipManager callbacks, and each is guarded by its own monitor.
 * getProfile returns a cached profile at once. On a miss it starts a fetch and returns whatever
 * the map holds straight after, which may still be null. isFriend starts a friend-list reload and
 * answers from the set as it stands at that moment, which may be from before the reload finishes.
 */
package com.valdeza.ehealth.model.entity.tim;

import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 好友关系: cache of account profiles (loaded once per account) and of the logged-in account's
 * friends (reloaded on each question).
 */
public class FriendshipInfo {

    private static FriendshipInfo instance;

    private final Map<String, FriendProfile> profiles = new HashMap<>();

    private final Set<String> friends = new HashSet<>();

    private FriendshipInfo() {
    }

    /**
     * Because the method is synchronized, two threads calling it at the same time still create
     * only one instance.
     */
    public static synchronized FriendshipInfo getInstance() {
        if (instance == null) {
            instance = new FriendshipInfo();
        }
        return instance;
    }

    /**
     * Null until the IM SDK has answered for this account.
     */
    public FriendProfile getProfile(String identify) {
        synchronized (profiles) {
            // Only FriendProfile objects built in onSuccess are stored, so a profile that was
            // found here is never null.
            if (profiles.containsKey(identify)) {
                return profiles.get(identify);
            }
        }
        // The fetch is started and not waited for. A later call finds the profile once onSuccess
        // has stored it.
        TIMFriendshipManager.getInstance().getUsersProfile(Collections.singletonList(identify),
                new TIMValueCallBack<List<TIMUserProfile>>() {
                    // Errors are ignored. The account stays uncached, so the next getProfile call
                    // tries the fetch again.
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> list) {
                        synchronized (profiles) {
                            for (TIMUserProfile profile : list) {
                                profiles.put(profile.getIdentifier(), new FriendProfile(profile));
                            }
                        }
                    }
                });
        synchronized (profiles) {
            return profiles.get(identify);
        }
    }

    public boolean isFriend(String identify) {
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                // A failed reload empties the set, so isFriend answers false for every account
                // until a reload succeeds.
                synchronized (friends) {
                    friends.clear();
                }
            }

            @Override
            public void onSuccess(List<TIMUserProfile> list) {
                synchronized (friends) {
                    // Clearing first makes the set match the latest list, so friends who were
                    // removed drop out.
                    friends.clear();
                    for (TIMUserProfile profile : list) {
                        friends.add(profile.getIdentifier());
                    }
                }
            }
        });
        // Reads the set under its lock, so the answer is taken either before or after a callback
        // replaces the contents, never in the middle.
        synchronized (friends) {
            return friends.contains(identify);
        }
    }
}
