package com.valdeza.ehealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.RelationAddEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.ui.adapter.CategoryPagerAdapter;
import com.valdeza.ehealth.ui.contact.ContactSelectFragment2;
import com.valdeza.ehealth.ui.contact.GroupListFragment;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.ContactPresenter;
import com.valdeza.ehealth.ui.widget.viewpaper.PagerSlidingTabStrip;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.IconToastUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Picks contacts from tabs of ContactSelectFragment2 pages, for one of three callers. With extra
 * "account" (a chat partner) tapping a doctor sends his card into that chat (the pages do it).
 * With "groupId" the picked contacts are added to that group; with "share" the news "newsId" is
 * shared to the picked contacts and groups (an extra tab of groups). "groupType" says whose
 * contacts are offered: 1 family and doctors, 2 doctors, otherwise (a doctor-patient group)
 * patients and doctors.
 */
public class GroupMemberChoseActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /** Any category id above 1 puts a ContactSelectFragment2 page in choose mode (1 is the family list). */
    private static final long CHOOSE_ID = 2L;

    long groupType;
    String groupId;
    String account;
    boolean share;
    long newsId;

    ContactPresenter presenter = new ContactPresenter();
    SparseArray<BaseFragment> pages = new SparseArray<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tabs);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        groupType = intent.getLongExtra("groupType", 0);
        groupId = intent.getStringExtra("groupId");
        account = intent.getStringExtra("account");
        share = intent.getBooleanExtra("share", false);
        newsId = intent.getLongExtra("newsId", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_blue);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_center_title)).setText(R.string.chose_contact);
        // In card mode a tap on a page sends at once; the other modes confirm the picked contacts.
        if (TextUtils.isEmpty(account)) {
            toolbar.inflateMenu(R.menu.menu_confirm);
            toolbar.setOnMenuItemClickListener(this);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), pages, buildCategories(), 0, 0);
        viewPager.setAdapter(pagerAdapter);
        // All pages stay alive, so the picks of each are there at commit.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        ((PagerSlidingTabStrip) findViewById(R.id.tab_layout)).setViewPager(viewPager);
    }

    private ArrayList<Category> buildCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        if (groupType == 1) {
            categories.add(tab(R.string.family, 1L));
            categories.add(tab(R.string.doctor, CHOOSE_ID));
        } else if (groupType == 2) {
            categories.add(tab(R.string.mine_org, CHOOSE_ID));
            categories.add(tab(R.string.other_org, CHOOSE_ID));
        } else {
            categories.add(tab(R.string.patient, CHOOSE_ID));
            categories.add(tab(R.string.mine_org, CHOOSE_ID));
            categories.add(tab(R.string.other_org, CHOOSE_ID));
        }
        if (share) {
            // GroupListFragment: id 0 lists every group, type "share" makes them pickable.
            categories.add(Category.createCategory(getString(R.string.group_chat), "share", GroupListFragment.class.getName(), 0L));
        }
        return categories;
    }

    /** A contact page whose type is its title (ContactPresenter.loadByTab picks the list by it). */
    private Category tab(int titleRes, long id) {
        String title = getString(titleRes);
        return Category.createCategory(title, title, ContactSelectFragment2.class.getName(), id, account);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_commit) {
            commit();
        }
        return true;
    }

    private void commit() {
        Set<String> picked = new LinkedHashSet<>();
        for (int i = 0; i < pages.size(); i++) {
            BaseFragment page = pages.valueAt(i);
            if (page.rootView == null) {
                continue; // never shown, nothing picked
            }
            if (page instanceof ContactSelectFragment2) {
                picked.addAll(((ContactSelectFragment2) page).getSelectedContacts());
            } else if (page instanceof GroupListFragment) {
                picked.addAll(((GroupListFragment) page).getGroupIds());
            }
        }
        if (picked.isEmpty()) {
            ToastUtil.show(this, R.string.please_chose_contact);
            return;
        }
        showLoading();
        if (share) {
            presenter.shareToAccounts(newsId, new ArrayList<>(picked));
        } else {
            presenter.addRelations(groupId, new ArrayList<>(picked));
        }
    }

    @Subscribe
    public void onEvent(RelationAddEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        dismissLoading();
        if (event.eventType == 1000) {
            ToastUtil.show(this, R.string.add_success);
            finish();
        } else {
            ToastUtil.show(this, ActivityLauncher.getErrorMessage(this, event));
        }
    }

    @Subscribe
    public void onEvent(ImShareEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        dismissLoading();
        if (event.eventType == 1000) {
            IconToastUtil.show(this, R.string.send_success, R.drawable.ic_recharge_success);
            finish();
        } else {
            ToastUtil.show(this, ActivityLauncher.getErrorMessage(this, event));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.onDestroy();
    }
}
