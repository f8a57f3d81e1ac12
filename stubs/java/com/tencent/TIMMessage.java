// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A message: its elements, and once sent its sender, conversation, time (seconds) and sequence number
 * in that conversation. getConversation, isSelf, status and getRecvFlag answer for the logged-in
 * account, so the same stored message reads as "to B" for its sender and "from A" for its reader.
 */
public class TIMMessage {
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final List<TIMElem> elems = new ArrayList<>();
    private final long uniqueId = NEXT_ID.incrementAndGet();
    String sender;
    TIMConversationType convType;
    /** C2C: the receiving account; Group: the group id. */
    String receiver;
    long seq;
    long timestamp = IMStore.now();
    TIMMessageStatus status = TIMMessageStatus.Sending;

    /** Returns 0 when added. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public int getElementCount() {
        return elems.size();
    }

    String peerFor(String user) {
        if (convType == TIMConversationType.C2C && receiver != null && receiver.equals(user)) {
            return sender;
        }
        return receiver;
    }

    /** Null until the message is sent. */
    public TIMConversation getConversation() {
        if (convType == null) {
            return null;
        }
        return new TIMConversation(convType, peerFor(IMStore.get().loginUser()));
    }

    public String getSender() {
        return sender == null ? "" : sender;
    }

    public long getSeq() {
        return seq;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    /** Seconds. */
    public long timestamp() {
        return timestamp;
    }

    /** A message not sent yet is the writer's own. */
    public boolean isSelf() {
        return sender == null || sender.equals(IMStore.get().loginUser());
    }

    public TIMMessageStatus status() {
        return IMStore.get().isHidden(this) ? TIMMessageStatus.HasDeleted : status;
    }

    /** Deletes the message for the logged-in account only. */
    public boolean remove() {
        return IMStore.get().removeMessage(this);
    }

    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return IMStore.get().recvFlag(this);
    }
}
