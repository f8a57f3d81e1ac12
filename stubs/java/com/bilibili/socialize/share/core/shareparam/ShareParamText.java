// Stand-in for the BiliShare socialize SDK: a text share.
package com.bilibili.socialize.share.core.shareparam;

public class ShareParamText extends BaseShareParam {
    public ShareParamText(String title, String content) {
        super(title, content, null);
    }
}
