/*
 * Filters in-memory lists of users, groups and families by a search string, sending no requests.
 * Each method returns null when the filter is empty or the list is null or empty. Otherwise it
 * returns a new list, possibly empty, built with case-sensitive String.contains checks.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.model.entity.im.Group;
import com.valdeza.ehealth.model.entity.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤列表
 */
public class ContactFilterPresenter extends BasePresenter {

    /**
     * 过滤医生列表
     */
    public ArrayList<UserInfo> filterUsers(String filterStr, List<UserInfo> list) {

        if (TextUtils.isEmpty(filterStr)) {
            return null;
        }
        if (list != null && list.size() > 0) {
            ArrayList<UserInfo> filterList = new ArrayList<>();
            String name = filterStr;

            for (int i = 0; i < list.size(); i++) {
                UserInfo user = list.get(i);
                String userName = user.getDocName();
                if (userName.contains(name)) {
                    // Name matches are inserted at the front and organisation matches appended, so
                    // name matches come first in reverse input order; for example, name matches A
                    // and C with an organisation match B between them give C, A, B.
                    filterList.add(0, user);
                } else {
                    String orgNames = user.orgNames;
                    // Organisation names are checked only for users whose name did not match, and
                    // only when non-empty.
                    if (!TextUtils.isEmpty(orgNames) && orgNames.contains(name)) {
                        filterList.add(user);
                    }
                }
            }
            return filterList;
        } else {
            return null;
        }

    }

    /**
     * 过滤群组列表
     */
    public List<Group> filterGroups(String filterStr, List<Group> list) {

        if (TextUtils.isEmpty(filterStr)) {
            return null;
        }
        if (list != null && list.size() > 0) {
            List<Group> filterList = new ArrayList<>();
            String name = filterStr;

            for (int i = 0; i < list.size(); i++) {
                Group group = list.get(i);
                String groupName = group.groupName;
                // Only the group name is compared; matches keep input order.
                if (groupName.contains(name)) {
                    filterList.add(group);
                }
            }
            return filterList;
        } else {
            return null;
        }

    }

    /**
     * 过滤家庭列表
     */
    public List<FamilyInfo> filterFamilies(String filterStr, List<FamilyInfo> list) {

        if (TextUtils.isEmpty(filterStr)) {
            return null;
        }
        if (list != null && list.size() > 0) {
            List<FamilyInfo> filterList = new ArrayList<>();
            String name = filterStr;

            for (int i = 0; i < list.size(); i++) {
                FamilyInfo family = list.get(i);
                String familyName = family.name;
                // Only the family name is compared; matches keep input order.
                if (familyName.contains(name)) {
                    filterList.add(family);
                }

            }
            return filterList;
        } else {
            return null;
        }

    }

}
