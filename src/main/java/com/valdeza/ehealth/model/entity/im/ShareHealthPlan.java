/*
 * Health plan share payload with an id, detail page content, a title and an image.
 */
package com.valdeza.ehealth.model.entity.im;

import com.valdeza.ehealth.ISATApplication;

/**
 * 健康计划
 */
public class ShareHealthPlan {

    public long planId;
    public String htmlContent;// 详情h5页面
    public String title;// 标题
    public String imgUrl;// 图片链接

    /**
     * The image URL goes through emptyIfNull before reaching callers.
     */
    public String getImgUrl() {
        return ISATApplication.emptyIfNull(imgUrl);
    }
}
