package com.valdeza.ehealth.event;

import java.util.Observable;

/**
 * Observable for IM friendship changes (not an EventBus event). Observers register through
 * getInstance().addObserver.
 */
public class FriendshipEvent extends Observable {

    private static final FriendshipEvent INSTANCE = new FriendshipEvent();

    private FriendshipEvent() {
    }

    public static FriendshipEvent getInstance() {
        return INSTANCE;
    }
}
