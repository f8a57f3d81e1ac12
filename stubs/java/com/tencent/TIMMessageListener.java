// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

import java.util.List;

/**
 * Told about messages that reach the logged-in user from elsewhere (see TIMManager.deliverMessage and
 * the group tips). A listener returning true keeps the messages from the listeners after it.
 */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
