package com.valdeza.ehealth.model.param;

import com.valdeza.ehealth.ISATApplication;

import java.util.ArrayList;
import java.util.List;

public class FileUploadBatchRequest {
    public long busiType;
    public long busiId;
    public List<String> fileList = new ArrayList<String>();
    public String fileExt;
    public long recType;

    public long orgId;

    /**
     * busiId comes from ISATApplication.getLoginUserId() and fileExt defaults to png; callers may overwrite
     * both.
     */
    public FileUploadBatchRequest() {
        busiId = ISATApplication.getLoginUserId();
        fileExt = "png";
    }
}
