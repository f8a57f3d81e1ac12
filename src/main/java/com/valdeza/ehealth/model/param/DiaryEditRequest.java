/*
 * Holds a diary edit: content, diaryId, and two separate lists, imgList and urlList.
 */
package com.valdeza.ehealth.model.param;

import java.util.ArrayList;
import java.util.List;

public class DiaryEditRequest {
    public String content;
    public long diaryId;
    public ArrayList<String> imgList;
    public List<String> urlList;
}
