/*
 * Supplies the text, link and image used when sharing an invitation. The title depends on whether
 * the share is the prize variant, and the registration link ends with the logged-in user's id.
 */
package com.valdeza.ehealth.util;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;

public class ShareUtil
{
    public static String getShareTitle(boolean isPrize)
    {
        if (isPrize)
            return ISATApplication.getInstance().getString(R.string.recommend_share_prize_title);
        else
            return ISATApplication.getInstance().getString(R.string.recommend_share_title);
    }

    public static String getShareMessage()
    {
        return "您的好友送您一份健康大礼包，数量有限，立即免费领取，更有机会抽取iPhoneX！";
    }

    public static String getRegisterUrl()
    {
        return "http://smanager.health-app.example/m/regist_user.aspx?from=other&userid="
                + ISATApplication.getLoginUserId();
    }

    public static int getPrizeImageResId()
    {
        return R.drawable.ic_prize_iphone;
    }
}
