/*
 * Adapts a TIMUserProfile to ProfileSummary, deriving display name, avatar URL, identifier and
 * group from the wrapped profile. It also carries a selection flag and public userId and userName
 * fields that callers set directly.
 */
package com.valdeza.ehealth.model.entity.tim;

import android.content.Context;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.tencent.TIMUserProfile;

public class FriendProfile implements ProfileSummary {
    private TIMUserProfile profile;

    public long userId;
    public String userName;

    public FriendProfile(TIMUserProfile profile) {
        this.profile = profile;
    }

    @Override
    public String getAvatarUrl() {
        // A null face URL becomes an empty string, so callers never receive null here.
        return profile.getFaceUrl() == null ? "" : profile.getFaceUrl();
    }

    @Override
    public String getName() {
        // The display name falls back from remark to nickname to identifier; for example, a blank
        // remark with a set nickname returns the nickname. Calling equals assumes neither getter
        // returns null.
        if (!profile.getRemark().equals(""))
            return profile.getRemark();
        if (!profile.getNickName().equals(""))
            return profile.getNickName();
        return profile.getIdentifier();
    }

    @Override
    public String getDescription() {
        return null;
    }
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    @Override
    public int getAvatarRes() {
        return R.drawable.ic_default_ava;
    }

    @Override
    public String getIdentify(){
        return profile.getIdentifier();
    }

    public String getRemark(){
        return profile.getRemark();
    }
    public String getGroupName(){
        // A friend in several groups reports only the first one; with no groups, the localized
        // default group name is returned.
        if (profile.getFriendGroups().size() == 0){
            return ISATApplication.getInstance().getString(R.string.default_group_name);
        }else{
            //只取第一个分组
            return profile.getFriendGroups().get(0);
        }
    }

    @Override
    public void onClick(final Context context){

    }
}
