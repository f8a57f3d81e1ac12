// Stand-in for the BiliShare socialize SDK: an image to share, from a drawable resource or a local file.
package com.bilibili.socialize.share.core.shareparam;

import java.io.File;

public class ShareImage {
    private int resId;
    private File localFile;

    public ShareImage(int resId) {
        this.resId = resId;
    }

    public ShareImage(File localFile) {
        this.localFile = localFile;
    }
}
