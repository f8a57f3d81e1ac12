/*
 * Reads the phone's contacts off the main thread and links them to family users returned by the
 * server. loadPhoneContacts queries the contacts provider on the io scheduler and keeps entries
 * with a valid phone number that differs from the logged-in user's bound phone. It posts the
 * result, or any error, to the default EventBus as a PhoneContactEvent, with code 1000 for success
 * and 1001 for failure. queryFamilyUsers sends those numbers to the server. linkFamilyContacts
 * then copies the server's user, family and relation ids onto the matching local contacts.
 */
package com.valdeza.ehealth.ui.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.FamilyContactEvent;
import com.valdeza.ehealth.event.PhoneContactEvent;
import com.valdeza.ehealth.model.entity.PhoneContact;
import com.valdeza.ehealth.model.entity.family.FamilyContactInfo;
import com.valdeza.ehealth.model.param.ContactUserRequest;
import com.valdeza.ehealth.util.PhoneUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/***
 * 获取本地手机通讯录
 */
public class PhoneContactPresenter extends BasePresenter {
    public void loadPhoneContacts(Context context) {
        // The OnSubscribe emits a single list with onNext, or an empty list when the provider
        // returns no cursor.
        Observable.create(new Observable.OnSubscribe<List<PhoneContact>>() {
            @Override
            public void call(Subscriber<? super List<PhoneContact>> subscriber) {
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                Cursor cursor = context.getContentResolver().query(uri
                        , new String[]{"display_name", "sort_key", "contact_id", "data1"},
                        null, null, "sort_key");
                if (cursor == null) {
                    subscriber.onNext(new ArrayList<PhoneContact>());
                } else {
                    List<PhoneContact> list = new ArrayList<>();

                    String bindPhone = ISATApplication.getUserInfo().getBindPhone();
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("display_name"));
                        String phone = cursor.getString(cursor.getColumnIndex("data1"));

                        if (PhoneUtil.isPhoneNumber(phone)) {
                            // Drops the user's own bound number, comparing the raw string exactly,
                            // so a differently formatted copy of it is kept.
                            if (!bindPhone.equals(phone)) {
                                PhoneContact contact = new PhoneContact();
                                contact.name = name;
                                contact.phone = phone;
                                list.add(contact);
                            }
                        }
                    }
                    // The cursor is closed only after every row has been read, before the list is
                    // emitted.
                    cursor.close();
                    subscriber.onNext(list);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PhoneContact>>() {
                    @Override
                    public void call(List<PhoneContact> list) {
                        PhoneContactEvent event = new PhoneContactEvent(1000);
                        event.list = list;
                        EventBus.getDefault().post(event);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        PhoneContactEvent event = new PhoneContactEvent(1001);
                        event.throwable = throwable;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /***
     * 根据通讯录的手机号码查询个人用户
     */
    public void queryFamilyUsers(List<PhoneContact> list) {
        ContactUserRequest param = new ContactUserRequest();
        List<String> phoneList = new ArrayList<>();
        // Numbers are sent in list order, and duplicates are not removed.
        for (PhoneContact contact : list) {
            phoneList.add(contact.phone);
        }
        param.phones = phoneList;
        Subscription subscription = getApiClient().send("familyUserByPhones.mo", param, FamilyContactEvent.class, this);
        subscriptions.add(subscription);
    }

    /***
     * 为本地通讯录与服务器的家庭成员构建关联
     */
    public void linkFamilyContacts(List<FamilyContactInfo> familyContacts, List<PhoneContact> allContacts) {
        // Nothing happens unless both lists are non-null and non-empty.
        if (familyContacts != null && familyContacts.size() > 0 && allContacts != null && allContacts.size() > 0) {
            for (PhoneContact contact : allContacts) {
                Iterator<FamilyContactInfo> iterator = familyContacts.iterator();
                while (iterator.hasNext()) {
                    FamilyContactInfo info = iterator.next();
                    // Each local contact takes the first server entry with an equal phone. That
                    // entry is then removed from familyContacts, so it links at most one contact.
                    // For example, two local contacts sharing one number with a single server
                    // entry leave the second unlinked. The caller's familyContacts list is changed
                    // in place.
                    if (info.phone.equals(contact.phone)) {
                        contact.userInfo = info.userObj;
                        contact.familyId = info.familyId;
                        contact.relId = info.relId;
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }
}
