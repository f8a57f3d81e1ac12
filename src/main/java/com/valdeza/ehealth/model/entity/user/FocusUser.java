/*
 * A plain holder for a followed user's profile. The photo getter passes photoUrl through
 * ISATApplication.emptyIfNull.
 */
package com.valdeza.ehealth.model.entity.user;

import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;

public class FocusUser {

    private String photoUrl;

    public String phoneAccount;

    public long userId;

    public String userName;

    public String gender;

    public String birth;

    public String nickName;

    public int mindStatus;

    public String getPhotoUrl() {
        return ISATApplication.emptyIfNull(photoUrl);
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Checks nickName first, then userName, and returns an empty string when both are empty, so
     * the result is never null.
     */
    public String getName(){
        if(!TextUtils.isEmpty(nickName)){
            return nickName;
        }
        if(!TextUtils.isEmpty(userName)){
            return userName;
        }
        return "";
    }
}
