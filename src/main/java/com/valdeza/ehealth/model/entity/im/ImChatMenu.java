/*
 * Pairs a title value and an image resource value for one chat menu entry; the constructor sets
 * both.
 */
package com.valdeza.ehealth.model.entity.im;

/**
 * 会话界面menu类
 */
public class ImChatMenu {
    public int titleRes;
    public int imgRes;

    public ImChatMenu(int titleRes, int imgRes) {
        this.titleRes = titleRes;
        this.imgRes = imgRes;
    }
}
