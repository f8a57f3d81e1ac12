// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

/** Kinds of group tip the store writes into a group conversation when the group changes. */
public enum TIMGroupTipsType {
    Join, Quit, Kick, ModifyGroupInfo
}
