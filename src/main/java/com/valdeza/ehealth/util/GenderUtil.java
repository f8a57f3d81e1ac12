package com.valdeza.ehealth.util;

public class GenderUtil {

    /** Default avatar for a gender; same choice as {@link AvatarRes#getDocAvatar(int, boolean)}. */
    public static int getAvatarRes(int gender, boolean isDoctor) {
        return AvatarRes.getDocAvatar(gender, isDoctor);
    }
}
