/*
 * Contact entry with a name, phone, two ids and an optional linked UserInfo; getSortLetters gives
 * a one-letter key for sorting by name.
 */
package com.valdeza.ehealth.model.entity;

import android.text.TextUtils;

import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.PinyinHelper;

/**
 *
 * @ClassName: PhoneContact
 * @Description: 手机联系人
 */
public class PhoneContact {

    public long familyId;
    public long relId;
    public String name;
    public String phone;

    public UserInfo userInfo;

    public String getSortLetters() {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Only the first character is spelled out, and the first letter of that spelling is
        // returned; a null or empty name gives "".
        String ch = name.substring(0, 1);
        String spell = PinyinHelper.getInstance().getPinyin(ch);
        return spell.substring(0, 1);
    }
}
