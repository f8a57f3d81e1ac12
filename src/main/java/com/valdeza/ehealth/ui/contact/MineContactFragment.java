/*
 * Reads the phone's contacts once the contacts permission is granted, and shows them in a list
 * with a letter side bar and a name prefix search. PhoneContactPresenter loads the contacts and
 * answers with a PhoneContactEvent. That handler fills contacts, records the first position of
 * each sort letter and asks the presenter for family data, which returns as a FamilyContactEvent
 * and is linked into the adapter's rows. Row buttons send an SMS invite to contacts with no user
 * or start a family request for users not yet linked. A tap elsewhere on a linked row opens the
 * family detail.
 */
package com.valdeza.ehealth.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FamilyContactEvent;
import com.valdeza.ehealth.event.PhoneContactEvent;
import com.valdeza.ehealth.model.entity.PhoneContact;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.MineContactAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.family.FamilyRequestFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PhoneContactPresenter;
import com.valdeza.ehealth.ui.widget.SideBar;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.PermissionUtil;
import com.valdeza.ehealth.util.SmsUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

public class MineContactFragment extends BaseFragment implements PermissionUtil.ResultCallback {

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewInject(R.id.sideBar)
    SideBar sideBar;

    @ViewInject(R.id.tv_hint)
    TextView hintText;

    @ViewInject(R.id.et_search)
    EditText searchEditText;

    MineContactAdapter adapter;

    /**
     * Full loaded list; the search filter always starts from it, and an empty query shows it
     * again.
     */
    List<PhoneContact> contacts = new ArrayList<>();

    /**
     * Maps an uppercased sort letter to the index of the first contact that carries it, for the
     * side bar.
     */
    ArrayMap<String, Integer> letterPositions = new ArrayMap<>();

    boolean shown = false;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    long groupType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Passed on to FamilyRequestFragment and used to choose the SMS invite text.
            groupType = bundle.getLong("groupType");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.mine_contacts);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_contact_list;
    }

    public PhoneContactPresenter newPresenter() {
        return new PhoneContactPresenter();
    }

    @Override
    public void initViews() {
        adapter = new MineContactAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
                PhoneContact phoneContact = adapter.getItem(position);
                // The submit button and the rest of the row act differently.
                if (view.getId() == R.id.tv_submit) {
                    // A contact with no user info gets an SMS invite whose text depends on whether
                    // groupType is 2. A user whose familyId is 0 gets a family request page with
                    // its userId and groupType. On an already linked user the button does nothing.
                    if (phoneContact.userInfo == null) {
                        //未使用
                        if (groupType == 2L) {
                            SmsUtils.sendSms(getContext(), phoneContact.phone, getString(R.string.sms_invite_content_doc));
                        } else {
                            SmsUtils.sendSms(getContext(), phoneContact.phone, getString(R.string.sms_invite_content));
                        }
                    } else {
                        if (phoneContact.familyId == 0) {
                            //未关联
                            Bundle bundle = new Bundle();
                            bundle.putLong("userId", phoneContact.userInfo.userId);
                            bundle.putLong("groupType", groupType);
                            ActivityLauncher.startCommonPageWithBundle(getContext(), FamilyRequestFragment.class.getName(), bundle);
                        }
                    }
                } else {
                    //已关联
                    if (phoneContact.userInfo != null && phoneContact.familyId != 0) {
                        // A new FamilyInfo carrying only the contact's familyId is what
                        // openFamilyDetail receives.
                        FamilyInfo family = new FamilyInfo();
                        family.familyId = phoneContact.familyId;
                        ActivityLauncher.openFamilyDetail(getContext(), family, 0);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16
        ));
        recyclerView.setAdapter(adapter);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                if (!hintText.isShown()) {
                    hintText.setVisibility(View.VISIBLE);
                }
                hintText.setText(letter);
                if (letter.equals("#")) {
                    recyclerView.scrollToPosition(0);
                } else {
                    // A letter with no contact is ignored and the list stays where it is.
                    if (letterPositions.containsKey(letter)) {
                        // Positions refer to the full contacts list as loaded.
                        recyclerView.scrollToPosition(letterPositions.get(letter));
                    }
                }
            }

            @Override
            public void onTouchingLetterUp() {
                hintText.setVisibility(View.GONE);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-sensitive prefix test on the name, and an empty query reuses
                // the contacts list itself. Example: the query "Li" keeps "Lin" but not "lin" or
                // "Ali".
                List<PhoneContact> queryContacts = new ArrayList<>();
                if (TextUtils.isEmpty(s.toString())) {
                    queryContacts = contacts;
                } else {
                    for (int i = 0; i < contacts.size(); i++) {
                        PhoneContact simpleContact = contacts.get(i);
                        if (simpleContact.name.startsWith(s.toString())) {
                            queryContacts.add(simpleContact);
                        }
                    }
                }
                // The empty page covers a query with no matches; clearing the query brings the
                // content back.
                if (queryContacts.size() == 0) {
                    pageStateLayout.showEmpty();
                } else {
                    pageStateLayout.showContent();
                }
                adapter.setContacts(queryContacts);
            }
        });
        super.initViews();
    }

    @Override
    public void loadData() {
        // Stays on the loading page until onResult and the contacts event answer.
        pageStateLayout.showLoading();
        // The callback is onResult, which either loads contacts or leaves the page.
        PermissionUtil.requestContactsPermission(getActivity(), this);
    }


    @Subscribe
    public void onEvent(PhoneContactEvent event) {
        switch (event.eventType) {
            case 1000:
                List<PhoneContact> list = event.list;
                // A null or empty list shows the empty page and keeps any earlier contacts.
                if (list != null && list.size() != 0) {
                    pageStateLayout.showContent();
                    contacts.clear();
                    contacts.addAll(list);
                    //请求家人信息
                    ((PhoneContactPresenter) presenter).queryFamilyUsers(contacts);
                    // The family query starts before the adapter gets the list; its answer updates
                    // rows in the FamilyContactEvent handler.
                    for (int i = 0; i < contacts.size(); i++) {
                        String pinyin = contacts.get(i).getSortLetters();
                        // A letter is recorded where it first appears: at index 0, or when the
                        // previous contact's sort letters do not contain it. Example: letters A,
                        // A, B give A at 0 and B at 2. Each letter maps to its first row only if
                        // the list arrives grouped by letter.
                        if (i == 0) {
                            letterPositions.put(pinyin.toUpperCase(), i);
                        } else {
                            if (!contacts.get(i - 1).getSortLetters().contains(pinyin)) {
                                letterPositions.put(pinyin.toUpperCase(), i);
                            }
                        }
                    }
                    adapter.setContacts(contacts);
                } else {
                    pageStateLayout.showEmpty();
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }


    @Subscribe
    public void onEvent(FamilyContactEvent event) {
        switch (event.eventType) {
            case 1000:
                ((PhoneContactPresenter) presenter).linkFamilyContacts(event.dataList, adapter.contacts);
                // linkFamilyContacts works on the adapter's contacts, so the whole list is redrawn
                // to show the family state.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onResult(boolean result) {
        shown = result;
        // Denial closes the page, because the list cannot be read without the permission.
        if (!result) {
            this.onNavigationClick();
        } else {
            loadContacts();
        }
    }

    /**
     * The result arrives as a PhoneContactEvent.
     */
    public void loadContacts() {
        ((PhoneContactPresenter) presenter).loadPhoneContacts(getContext());
    }
}
