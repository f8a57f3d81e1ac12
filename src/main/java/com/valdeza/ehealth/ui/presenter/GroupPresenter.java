/*
 * Sends chat group requests (create, edit, list, detail, delete, member removal, member settings,
 * conversation list) and sorts a group's member relations by whether they belong to the logged-in
 * user. Each request goes through getApiClient().send with this presenter as callback, and its
 * Subscription is kept in subscriptions. The groupId field links some requests to onSuccess, which
 * copies it onto delete and member-removal replies; it holds the id from the most recent
 * loadGroupDetail, deleteGroup or removeMember call.
 */
package com.valdeza.ehealth.ui.presenter;

import android.os.Parcelable;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.ConversationListEvent;
import com.valdeza.ehealth.event.GroupAddEvent;
import com.valdeza.ehealth.event.GroupDeleteEvent;
import com.valdeza.ehealth.event.GroupDetailEvent;
import com.valdeza.ehealth.event.GroupListEvent;
import com.valdeza.ehealth.event.GroupUpdateEvent;
import com.valdeza.ehealth.event.RelationDelEvent;
import com.valdeza.ehealth.event.RelationUpdateEvent;
import com.valdeza.ehealth.model.entity.im.Relation;
import com.valdeza.ehealth.model.param.GroupInfoRequest;
import com.valdeza.ehealth.model.param.GroupListRequest;
import com.valdeza.ehealth.model.param.GroupUpdateRequest;
import com.valdeza.ehealth.model.param.ImGroupAddRequest;
import com.valdeza.ehealth.model.param.RelationAddRequest;
import com.valdeza.ehealth.model.param.RelationUpdateRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class GroupPresenter extends BasePresenter {
    /**
     * Last group id passed to loadGroupDetail, deleteGroup or removeMember; each of those calls
     * overwrites it.
     */
    String groupId;

    public void addGroup(String name, String faceImg, long type) {
        ImGroupAddRequest request = new ImGroupAddRequest();
        request.faceImg = faceImg;
        request.groupName = name;
        request.groupType = type;
        Subscription subscription =
        getApiClient().send("imGroupAdd.mo", request, GroupAddEvent.class, this);
        subscriptions.add(subscription);

    }

    public void updateGroup(String name, String faceImg, String groupId, String notice) {
        GroupUpdateRequest request = new GroupUpdateRequest();
        request.faceImg = faceImg;
        request.groupId = groupId;
        request.groupName = name;
        request.notice = notice;
        Subscription subscription =
                getApiClient().send("imGroupUpdate.mo", request, GroupUpdateEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadGroupList(long groupType) {
        GroupListRequest request = new GroupListRequest();
        request.groupType = groupType;
        Subscription subscription =
        getApiClient().send("imGroupList.mo", request, GroupListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * The id is stored as well as sent, though onSuccess only copies it onto delete and
     * member-removal replies.
     */
    public void loadGroupDetail(String groupId) {
        this.groupId = groupId;
        GroupInfoRequest request = new GroupInfoRequest();
        request.groupId = groupId;
        Subscription subscription =
                getApiClient().send("imGroupInfoGet.mo", request, GroupDetailEvent.class, this);
        subscriptions.add(subscription);
    }

    public void deleteGroup(String groupId) {
        this.groupId = groupId;
        GroupInfoRequest request = new GroupInfoRequest();
        request.groupId = groupId;
        Subscription subscription =
        getApiClient().send("imGroupDel.mo", request, GroupDeleteEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Removes one account by sending a one-item accounts list with opType 1 to the relation delete
     * endpoint; the group id is also kept for the reply.
     */
    public void removeMember(String groupId, String account) {
        this.groupId = groupId;
        List<String> accounts = new ArrayList<>();
        accounts.add(account);
        RelationAddRequest request = new RelationAddRequest();
        request.groupId = groupId;
        request.accounts = accounts;
        request.opType = 1;
        Subscription subscription =
        getApiClient().send("imRelationDel.mo", request, RelationDelEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent object) {
        // These responses are tagged with the stored groupId before super.onSuccess runs, so
        // handlers get the group id on the event.
        if (object instanceof GroupDeleteEvent) {
            ((GroupDeleteEvent) object).groupId = groupId;
        } else if (object instanceof RelationDelEvent) {
            ((RelationDelEvent) object).groupId = groupId;
        }
        super.onSuccess(object);
    }

    /**
     * Keeps relations of type 0 whose account is not the logged-in user's id as text; a null or
     * empty input gives an empty list.
     */
    public ArrayList<? extends Parcelable> filterOtherRelations(ArrayList<Relation> relations) {
        ArrayList<Relation> otherRelations = new ArrayList<>();
        if (relations != null && relations.size() > 0) {
            for (Relation relation : relations) {
                if (relation.type == 0 && !relation.account.equals(String.valueOf(ISATApplication.getLoginUserId()))) {
                    otherRelations.add(relation);
                }
            }
        }
        return otherRelations;
    }

    /**
     * Compares each account with the logged-in user id turned into a String, and returns the first
     * match or null.
     */
    public Relation findSelfRelation(ArrayList<Relation> relations) {
        if (relations != null && relations.size() > 0) {
            for (Relation relation : relations) {
                if (relation.account.equals(String.valueOf(ISATApplication.getLoginUserId()))) {
                    return relation;
                }
            }
        }
        return null;
    }

    /**
     * The request fields don't follow the parameter names: notification goes to opType, remark to
     * mobile, notice to mobileUrgent and undisturbed to remark, while rename goes to name and top
     * to sortTop.
     */
    public void updateRelation(long top, long relId, long notification, String rename, String remark, String notice, String undisturbed) {
        RelationUpdateRequest request = new RelationUpdateRequest();
        request.relId = relId;
        request.sortTop = top;
        request.opType = notification;
        request.name = rename;
        request.mobile = remark;
        request.mobileUrgent = notice;
        request.remark = undisturbed;
        Subscription subscription =
                getApiClient().send("imRelationUpdate.mo", request, RelationUpdateEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Reuses RelationAddRequest with only a one-item accounts list set; groupId and opType stay at
     * their defaults.
     */
    public void loadConversations(String account) {
        List<String> accounts = new ArrayList<>();
        accounts.add(account);
        RelationAddRequest request = new RelationAddRequest();
        request.accounts = accounts;
        Subscription subscription =
                getApiClient().send("imConversationList.mo", request, ConversationListEvent.class, this);
        subscriptions.add(subscription);
    }
}
