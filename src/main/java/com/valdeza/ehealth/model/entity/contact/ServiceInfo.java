/*
 * Presents a system-account query result as an expandable group titled by serverName, whose
 * children are the users in dataList; a null list counts as no children.
 */
package com.valdeza.ehealth.model.entity.contact;

import com.valdeza.ehealth.model.entity.im.ChildItem;
import com.valdeza.ehealth.model.entity.im.GroupItem;
import com.valdeza.ehealth.model.entity.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: “系统消息”查询结果
 */
public class ServiceInfo extends GroupItem {
    //系统号代码
    public String serverName;
    //系统号列表
    public List<UserInfo> dataList;

    @Override
    public String getGroupName() {
        return serverName;
    }

    @Override
    public int childCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public List<ChildItem> getChild() {
        // Built fresh on each call, so callers can change the returned list without touching
        // dataList.
        List<ChildItem> childs = new ArrayList<ChildItem>();
        if(childCount() > 0){
            childs.addAll(dataList);
        }
        return childs;
    }
}
