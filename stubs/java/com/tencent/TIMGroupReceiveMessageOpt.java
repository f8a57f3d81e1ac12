// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

/** A member's receive option for one group; the store keeps it per member. */
public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify, NotReceive, ReceiveNotNotify
}
