// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

/** A file by local path and display name; getFile hands back its bytes. */
public class TIMFileElem extends TIMElem {
    private String path = "";
    private String fileName = "";

    public TIMFileElem() {
        type = TIMElemType.File;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public String getPath() {
        return path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName == null ? "" : fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void getFile(TIMValueCallBack<byte[]> cb) {
        IMStore.readBytes(null, path, cb);
    }
}
