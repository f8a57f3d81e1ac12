// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

/** Sending until the store takes the message; HasDeleted once the reader removed it locally. */
public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasDeleted
}
