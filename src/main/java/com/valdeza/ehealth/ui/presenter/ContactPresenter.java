/*
 * Requests contact data for the messaging screens: organisation and friend doctors, families,
 * service and patient contacts, tags, groups and notes. It also sends edits to tags, relations,
 * notes and conversation shares. Almost every method builds a request object, passes it to the API
 * client's send with a path and a reply event class, and adds the Subscription to the inherited
 * subscriptions. loadTagsAndGroups instead zips two fetches into one TagAndGroupEvent. onSuccess
 * filters family replies before passing every event to the base class, and distinctDoctors
 * flattens organisation doctor lists into one list that is unique by userId.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.ApiException;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.ContactAddTagUserEvent;
import com.valdeza.ehealth.event.ContactDelTagUserEvent;
import com.valdeza.ehealth.event.ContactDoctorEvent;
import com.valdeza.ehealth.event.ContactOrgEvent;
import com.valdeza.ehealth.event.ContactServiceEvent;
import com.valdeza.ehealth.event.PatientContactsEvent;
import com.valdeza.ehealth.event.ContactTagAddEvent;
import com.valdeza.ehealth.event.ContactTagDelEvent;
import com.valdeza.ehealth.event.ContactTagListEvent;
import com.valdeza.ehealth.event.DeLImNoteEvent;
import com.valdeza.ehealth.event.FamilyListEvent;
import com.valdeza.ehealth.event.GroupListEvent;
import com.valdeza.ehealth.event.ImNoteEvent;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.RelationAddEvent;
import com.valdeza.ehealth.event.RelationDelEvent;
import com.valdeza.ehealth.event.SendImNoteEvent;
import com.valdeza.ehealth.event.TagAndGroupEvent;
import com.valdeza.ehealth.model.entity.doctor.OrgDoctor;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.model.entity.im.Choseable;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.ContactAddTagRequest;
import com.valdeza.ehealth.model.param.ContactDelTagRequest;
import com.valdeza.ehealth.model.param.ContactTagUserRequest;
import com.valdeza.ehealth.model.param.ContactUpdateTagRequest;
import com.valdeza.ehealth.model.param.GroupListRequest;
import com.valdeza.ehealth.model.param.ImNoteDelRequest;
import com.valdeza.ehealth.model.param.ImNoteSendRequest;
import com.valdeza.ehealth.model.param.ImShareRequest;
import com.valdeza.ehealth.model.param.PageRequest;
import com.valdeza.ehealth.model.param.RelationAddRequest;
import com.valdeza.ehealth.ui.widget.recycleview.ContactItem;
import com.valdeza.ehealth.util.EventActions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class ContactPresenter extends BasePresenter {


    /**
     * 加载机构医生
     */
    private void loadOrgDoctors() {
        // Private and reached only through loadByTab; the request carries no body.
        Subscription subscription = getApiClient().send("imOrgDoctorList.mo", null, ContactOrgEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 加载朋友医生
     */
    public void loadFriendDoctors() {
        Subscription subscription = getApiClient().send("imFriendDoctorList.mo", null, ContactDoctorEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 加载家庭群组
     */
    public void loadFamilies() {
        PageRequest familyListRequest = new PageRequest();
        // Integer.MAX_VALUE as the page size asks for every family in one page, so no paging state
        // is kept.
        familyListRequest.pageSize = Integer.MAX_VALUE;
        Subscription subscription = getApiClient().send("familyList.mo", familyListRequest, FamilyListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 增加关系
     *
     * @param groupId
     * @param accounts
     */
    public void addRelations(String groupId, List<String> accounts) {
        RelationAddRequest relationAddRequest = new RelationAddRequest();
        relationAddRequest.groupId = groupId;
        relationAddRequest.accounts = accounts;
        Subscription subscription = getApiClient().send("imRelationAdd.mo", relationAddRequest, RelationAddEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Uses the same RelationAddRequest shape as addRelations; only the path and the reply event
     * differ.
     */
    public void deleteRelations(String groupId, List<String> accounts) {
        RelationAddRequest relationAddRequest = new RelationAddRequest();
        relationAddRequest.groupId = groupId;
        relationAddRequest.accounts = accounts;
        Subscription subscription = getApiClient().send("imRelationDel.mo", relationAddRequest, RelationDelEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // Family entries with userId 0 are removed in place before super.onSuccess runs, so the
        // base class only ever sees the filtered list. For example, entries with userIds 7, 0 and
        // 9 leave 7 and 9.
        if (event instanceof FamilyListEvent) {
            FamilyListEvent familyListEvent = (FamilyListEvent) event;
            List<FamilyInfo> dataList = familyListEvent.dataList;
            if (dataList != null && dataList.size() > 0) {
                // An explicit Iterator is used because removing from a list inside a for-each loop
                // would throw ConcurrentModificationException.
                for (Iterator<FamilyInfo> iterator = dataList.iterator(); iterator.hasNext(); ) {
                    FamilyInfo familyInfo = iterator.next();
                    if (familyInfo.userId == 0) {
                        iterator.remove();
                    }
                }
            }
        }

        super.onSuccess(event);

    }

    /**
     * 加载标记
     */
    public void loadTags() {
        Subscription subscription = getApiClient().send("imTagList.mo", null, ContactTagListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadTagsAndGroups() {
        // Both requests are built with fetch and are not delivered to this presenter on their own.
        // The zip below pairs their emissions into a single merged event.
        Observable<ContactTagListEvent> tagListObservable = getApiClient().fetch("imTagList.mo", null, ContactTagListEvent.class, false);

        GroupListRequest groupListRequest = new GroupListRequest();
        Observable<GroupListEvent> groupListObservable = getApiClient().fetch("imGroupList.mo", groupListRequest, GroupListEvent.class, false);

        // zip calls the function only after both fetches have emitted. If either fetch errors, the
        // zipped stream errors without calling it.
        Subscription subscription = Observable.zip(tagListObservable, groupListObservable, new Func2<ContactTagListEvent, GroupListEvent, TagAndGroupEvent>() {
            @Override
            public TagAndGroupEvent call(ContactTagListEvent contactTagListEvent, GroupListEvent groupListEvent) {
                return mergeTagsAndGroups(contactTagListEvent, groupListEvent);
            }

            TagAndGroupEvent mergeTagsAndGroups(ContactTagListEvent contactTagListEvent, GroupListEvent groupListEvent) {
                TagAndGroupEvent tagAndGroupEvent = new TagAndGroupEvent();
                // Merging only happens when both replies report rtnCode 1. Tags are added before
                // groups, and a null list from either side is skipped rather than failing.
                if (contactTagListEvent.rtnCode == 1 && groupListEvent.rtnCode == 1) {
                    tagAndGroupEvent.eventType = 1000;
                    List<Choseable> choseables = new ArrayList<>();

                    if (contactTagListEvent.dataList != null) {
                        choseables.addAll(contactTagListEvent.dataList);
                    }

                    if (groupListEvent.dataList != null) {
                        choseables.addAll(groupListEvent.dataList);
                    }

                    tagAndGroupEvent.dataList = choseables;
                } else {
                    // If the tag reply failed, its rtnMsg is used; otherwise the group reply's
                    // rtnMsg is used. The exception ends the stream with an error, which reaches
                    // errorCallback together with a fresh TagAndGroupEvent.
                    throw new ApiException(contactTagListEvent.rtnCode != 1 ? contactTagListEvent.rtnMsg : groupListEvent.rtnMsg);
                }

                return tagAndGroupEvent;
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.computation())
                .subscribe(EventActions.successCallback(this), EventActions.errorCallback(new TagAndGroupEvent(), this));
        // Kept in subscriptions like the send-based calls, so it is tracked along with them.
        subscriptions.add(subscription);
    }

    /**
     * 增加标记
     *
     * @param tagName
     */
    public void addTag(String tagName) {
        ContactAddTagRequest addTagRequest = new ContactAddTagRequest();
        addTagRequest.tagName = tagName;
        // busiType is always sent as the fixed string "1901101" for tags created here.
        addTagRequest.busiType = "1901101";
        Subscription subscription = getApiClient().send("imTagAdd.mo", addTagRequest, ContactTagAddEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 修改标记
     *
     * @param tagId
     * @param tagName
     */
    public void updateTag(long tagId, String tagName) {
        // A rename reuses ContactTagAddEvent as its reply class, so handlers receive additions and
        // renames as the same event type.
        ContactUpdateTagRequest addTagRequest = new ContactUpdateTagRequest();
        addTagRequest.tagName = tagName;
        addTagRequest.tagId = tagId;
        Subscription subscription = getApiClient().send("imTagUpdate.mo", addTagRequest, ContactTagAddEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 删除标记
     *
     * @param tagId
     */
    public void deleteTag(long tagId) {
        ContactDelTagRequest addTagRequest = new ContactDelTagRequest();
        addTagRequest.tagId = tagId;
        Subscription subscription = getApiClient().send("imTagDel.mo", addTagRequest, ContactTagDelEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 给标记增加人
     *
     * @param tagId
     * @param accounts
     */
    public void addTagUsers(long tagId, List<String> accounts) {
        ContactTagUserRequest contactTagUserRequest = new ContactTagUserRequest();
        contactTagUserRequest.tagId = tagId;
        contactTagUserRequest.accounts = accounts;
        Subscription subscription = getApiClient().send("imTagUserAdd.mo", contactTagUserRequest, ContactAddTagUserEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 给标记删除人
     *
     * @param tagId
     * @param accounts
     */
    public void deleteTagUsers(long tagId, List<String> accounts) {
        ContactTagUserRequest contactTagUserRequest = new ContactTagUserRequest();
        contactTagUserRequest.tagId = tagId;
        contactTagUserRequest.accounts = accounts;
        Subscription subscription = getApiClient().send("imTagUserDel.mo", contactTagUserRequest, ContactDelTagUserEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 加载服务联系人
     */
    private void loadServiceContacts() {
        Subscription subscription = getApiClient().send("imServiceContactList.mo", null, ContactServiceEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Loads the contacts of the patient tab.
     */
    private void loadPatientContacts() {
        Subscription subscription = getApiClient().send("imServiceContactList1.mo", null, PatientContactsEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 加载便签
     */
    public void loadNotes() {
        Subscription subscription = getApiClient().send("imNoteList.mo", null, ImNoteEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 发送便签
     */
    public void sendNote(List<String> tagIds, List<String> accounts, String content) {
        // One note can address tags and individual accounts in the same request; both lists are
        // sent as given.
        ImNoteSendRequest imNoteSendRequest = new ImNoteSendRequest();
        imNoteSendRequest.tagIds = tagIds;
        imNoteSendRequest.accounts = accounts;
        imNoteSendRequest.content = content;
        Subscription subscription = getApiClient().send("imNoteAdd.mo", imNoteSendRequest, SendImNoteEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 删除便签
     */
    public void deleteNote(long noteId) {
        ImNoteDelRequest imNoteSendRequest = new ImNoteDelRequest();
        imNoteSendRequest.noteId = noteId;
        Subscription subscription = getApiClient().send("imNoteDel.mo", imNoteSendRequest, DeLImNoteEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Compares the title with localized string resources, so it only matches titles taken from
     * those same resources in the current locale. Both other_org and doctor load friend doctors.
     * An unmatched title sends nothing, and a null title throws NullPointerException.
     */
    public void loadByTab(String title) {
        if (title.equals(ISATApplication.getInstance().getString(R.string.family))) {
            loadFamilies();
        } else if (title.equals(ISATApplication.getInstance().getString(R.string.service))) {
            loadServiceContacts();
        } else if (title.equals(ISATApplication.getInstance().getString(R.string.mark))) {
            loadTags();
        } else if (title.equals(ISATApplication.getInstance().getString(R.string.mine_org))) {
            loadOrgDoctors();
        } else if (title.equals(ISATApplication.getInstance().getString(R.string.other_org)) || title.equals(ISATApplication.getInstance().getString(R.string.doctor))) {
            loadFriendDoctors();
        } else if (title.equals(ISATApplication.getInstance().getString(R.string.patient))) {
            loadPatientContacts();
        }
    }

    /**
     * 会话转发用户
     *
     * @param sessionRecId
     * @param accountTo
     */
    public void shareToUser(long sessionRecId, String accountTo) {
        // A single recipient goes in accountTo with shareType 101, while shareToAccounts fills the
        // accounts list with shareType 100. Both use imShare.mo and ImShareEvent.
        ImShareRequest request = new ImShareRequest();
        request.id = sessionRecId;
        request.accountTo = accountTo;
        request.shareType = 101;
        Subscription subscription = getApiClient().send("imShare.mo", request, ImShareEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 会话转发群组
     *
     * @param sessionRecId
     * @param accounts
     */
    public void shareToAccounts(long sessionRecId, List<String> accounts) {
        ImShareRequest request = new ImShareRequest();
        request.id = sessionRecId;
        request.accounts = accounts;
        request.shareType = 100;
        Subscription subscription = getApiClient().send("imShare.mo", request, ImShareEvent.class, this);
        subscriptions.add(subscription);
    }

    public List<? extends ContactItem> distinctDoctors(List<OrgDoctor> doctorList) {
        // The TreeSet uses the comparator to treat doctors with equal userId as duplicates. Since
        // add keeps the element already present, the first occurrence wins.
        Set<UserInfo> userInfoSet = new TreeSet<UserInfo>(new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareUsers((UserInfo) lhs, (UserInfo) rhs);
            }

            // compare orders doctors by userId, so the accepted doctors come out sorted by
            // userId.
            int compareUsers(UserInfo lhs, UserInfo rhs) {
                if (lhs.userId == rhs.userId) {
                    return 0;
                }

                return lhs.userId < rhs.userId ? -1 : 1;
            }
        });
        // A null or empty input yields an empty list.
        if (doctorList != null && doctorList.size() > 0) {
            for (OrgDoctor orgDoctor : doctorList) {
                List<UserInfo> doctors = orgDoctor.doctorList;
                if (doctors != null) {
                    for (UserInfo userInfo : doctors) {
                        // sameOrg and departmentName are set on every doctor, including duplicates
                        // that the set then drops. The kept entry keeps the department of the
                        // first organisation that listed it. For example, org A with doctors 5 and
                        // 3 followed by org B with doctor 3 gives 3 with A's department, then 5
                        // with A's department.
                        userInfo.sameOrg = true;
                        userInfo.departmentName = orgDoctor.departmentName;
                    }
                    userInfoSet.addAll(doctors);
                }
            }
        }
        // Copying into an ArrayList keeps the set's ascending userId order.
        List<UserInfo> userInfoList = new ArrayList<>(userInfoSet);

        return userInfoList;
    }
}
