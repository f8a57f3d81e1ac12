// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

/** A video by local file path (shared with the reader, who runs in this process too). */
public class TIMVideoElem extends TIMElem {
    private String videoPath = "";

    public TIMVideoElem() {
        type = TIMElemType.Video;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath == null ? "" : videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
