/*
 * Maps a user's gender, service type or doctor flag to the drawable resource id shown as that
 * user's avatar.
 */
package com.valdeza.ehealth.util;

import com.valdeza.ehealth.R;

/**
 * Avatar drawable selection
 */
public class AvatarRes {


    public static int getDefaultAvatar(int userGender) {
        return R.drawable.ic_im_default_user;
    }

    /**
     * 根据服务类型显示头像
     */
    public static int getAvatarByType(int userGender, long serverType) {
        if (serverType == 1003104L) {
            return R.drawable.ic_im_default_user;
        } else if (serverType == 1003105L) {
            // Gender 1 selects the male picture, 0 the female one, and any other value falls back
            // to male.
            if (userGender == 1) {
                return R.drawable.ic_rect_male;
            } else if (userGender == 0) {
                return R.drawable.ic_rect_female;
            } else {
                return R.drawable.ic_rect_male;
            }
        } else {
            return R.drawable.ic_im_default_user;
        }
    }

    public static int getDocAvatar(int gender, boolean isDoc) {
        // Non-doctors get the generic avatar whatever the gender; doctors follow the same rule of
        // 1 for male, 0 for female and male otherwise.
        if (isDoc) {
            if (gender == 1) {
                return R.drawable.ic_doc_male;
            } else if (gender == 0) {
                return R.drawable.ic_doc_female;
            } else {
                return R.drawable.ic_doc_male;
            }
        } else {
            return R.drawable.ic_default_ava;
        }
    }
}
