// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

import java.util.List;

/** A conversation of the logged-in account with a peer account (C2C) or a group; all state is in the store. */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type == null ? TIMConversationType.Invalid : type;
        this.peer = peer == null ? "" : peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** Stores the message (sender = logged-in account); onSuccess gets it back with time and seq set. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        IMStore.get().send(type, peer, msg, cb);
    }

    /** Up to count messages older than last (the newest when last is null), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        IMStore.get().history(type, peer, count, last, cb);
    }

    /** Same as getMessage: every message is local here. */
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        getMessage(count, last, cb);
    }

    /** Marks everything in the conversation read for the logged-in account. */
    public void setReadMessage() {
        IMStore.get().setRead(type, peer);
    }

    /** Messages from others that came after the last setReadMessage (group tips not counted). */
    public long getUnreadMessageNum() {
        return IMStore.get().unread(type, peer);
    }

    public boolean hasDraft() {
        return getDraft() != null;
    }

    public TIMMessageDraft getDraft() {
        return IMStore.get().draft(type, peer);
    }

    /** Null clears the draft. */
    public void setDraft(TIMMessageDraft draft) {
        IMStore.get().setDraft(type, peer, draft);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TIMConversation && ((TIMConversation) o).type == type && ((TIMConversation) o).peer.equals(peer);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + peer.hashCode();
    }
}
