package com.valdeza.ehealth.model.entity.tim;

import com.tencent.TIMConversationType;

/**
 * 会话: one row of the conversation list, identified by its type and peer (an account or a group
 * id). Two conversations are equal when both match.
 */
public abstract class Conversation {

    /**
     * Peer account or group id; not part of the server's JSON.
     */
    protected transient String identify;

    protected transient TIMConversationType type;

    public String getIdentify() {
        return identify;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * 未读消息数
     */
    public abstract long getUnreadNum();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Conversation)) return false;
        Conversation that = (Conversation) o;
        return type == that.type && (identify == null ? that.identify == null : identify.equals(that.identify));
    }

    @Override
    public int hashCode() {
        return (type == null ? 0 : type.hashCode()) * 31 + (identify == null ? 0 : identify.hashCode());
    }
}
