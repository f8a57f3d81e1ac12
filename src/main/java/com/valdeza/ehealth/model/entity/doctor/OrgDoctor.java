/*
 * Groups an organization's doctors under their department name for an expandable list, with the
 * doctor list as children and a null list treated as empty.
 */
package com.valdeza.ehealth.model.entity.doctor;

import com.valdeza.ehealth.model.entity.im.ChildItem;
import com.valdeza.ehealth.model.entity.im.GroupItem;
import com.valdeza.ehealth.model.entity.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 按科室分组的机构医生
 */
public class OrgDoctor extends GroupItem {
    public String departmentName;
    public List<UserInfo> doctorList;

    @Override
    public String getGroupName() {
        return departmentName;
    }

    @Override
    public int childCount() {
        return doctorList == null ? 0 : doctorList.size();
    }

    @Override
    public List<ChildItem> getChild() {
        // Built fresh on each call, so callers may modify it without affecting doctorList.
        List<ChildItem> childs = new ArrayList<ChildItem>();
        if(childCount() > 0){
            childs.addAll(doctorList);
        }
        return childs;
    }
}
