package com.valdeza.ehealth.model.entity.tim;

import android.content.Context;

/**
 * 资料摘要: what a list shows of a profile.
 */
public interface ProfileSummary {

    /**
     * 默认头像资源
     */
    int getAvatarRes();

    String getAvatarUrl();

    String getName();

    String getDescription();

    String getIdentify();

    /**
     * 点击处理
     */
    void onClick(Context context);
}
