/*
 * Holds the busiType and the fileStr content of one upload, both set by the constructor.
 */
package com.valdeza.ehealth.model.param;

public class FileUploadRequest {
    public long busiType;
    public String fileStr;

    public FileUploadRequest(long busiType, String fileStr) {
        this.busiType = busiType;
        this.fileStr = fileStr;
    }
}
