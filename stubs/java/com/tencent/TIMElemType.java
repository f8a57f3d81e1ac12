// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

public enum TIMElemType {
    Invalid, Text, Face, Image, Sound, Custom, File, GroupTips, Video
}
