// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

/**
 * An image by local file path. Sender and reader share this process, so the reader uses the same
 * path; level 0 = original, 1 = compressed (as the sender chose).
 */
public class TIMImageElem extends TIMElem {
    private String path = "";
    private int level = 1;

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public String getPath() {
        return path;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
