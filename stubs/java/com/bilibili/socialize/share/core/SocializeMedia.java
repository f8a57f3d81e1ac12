// Stand-in for the BiliShare socialize SDK: the share targets.
package com.bilibili.socialize.share.core;

public enum SocializeMedia {
    SINA, QZONE, QQ, WEIXIN, WEIXIN_MONMENT, GENERIC, COPY
}
