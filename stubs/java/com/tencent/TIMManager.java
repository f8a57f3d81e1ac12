// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

import android.content.Context;

import java.util.List;

/** Session, conversations and message listeners of the in-process IM store. */
public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    private TIMManager() {
    }

    /** Nothing to set up in-process. */
    public boolean init(Context context) {
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        IMStore.get().setUserConfig(config);
    }

    /**
     * Makes identifier the logged-in account (replacing any other). The user sig is not checked: its
     * issuer is the server. Calls the connection listener, cb, then the refresh listener.
     */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        IMStore.get().login(identifier, cb);
    }

    public void logout(TIMCallBack cb) {
        IMStore.get().logout(cb);
    }

    /** Empty when nobody is logged in. */
    public String getLoginUser() {
        return IMStore.get().loginUser();
    }

    public void addMessageListener(TIMMessageListener listener) {
        IMStore.get().addMessageListener(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        IMStore.get().removeMessageListener(listener);
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        IMStore.get().setOfflinePushListener(listener);
    }

    /** The conversation of the logged-in account with peer (an account, or a group id). */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    /** The logged-in account's conversations that hold messages, latest first. */
    public List<TIMConversation> getConversionList() {
        return IMStore.get().conversations();
    }

    /** Removes the conversation and its messages for the logged-in account only; false when not logged in. */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return IMStore.get().deleteConversation(type, peer);
    }

    /**
     * Stand-in only, no SDK member: a message sent by the server in the name of sender, as the real
     * server does through the IM REST API (e.g. shared cards, consultation notices). peer is the
     * receiving account (C2C) or the group id. If the logged-in account takes part, the message
     * listeners hear of it on the main thread. Returns 0, or the error code (10010 no such group,
     * 10007 sender not a member, 6017 bad arguments).
     */
    public int deliverMessage(String sender, TIMConversationType type, String peer, TIMMessage msg) {
        return IMStore.get().deliver(sender, type, peer, msg);
    }
}
