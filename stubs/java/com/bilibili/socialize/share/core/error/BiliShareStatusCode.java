// Stand-in for the BiliShare socialize SDK: the result codes of a share.
package com.bilibili.socialize.share.core.error;

public final class BiliShareStatusCode {
    public static final int ST_CODE_SUCCESSED = 200;
    public static final int ST_CODE_SHARE_CANCEL = 201;
    public static final int ST_CODE_ERROR = 202;

    private BiliShareStatusCode() {
    }
}
