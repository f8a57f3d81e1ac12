package com.valdeza.ehealth.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.ui.contact.ContactSelectFragment;
import com.valdeza.ehealth.ui.contact.ContactSelectFragment2;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.fragment.TabsFragment;

import java.util.ArrayList;

/**
 * The address book (ActivityLauncher.openCommonContacts): the contact lists as tabs of a
 * TabsFragment; tapping a contact opens the chat with it. A doctor's book has the service users,
 * patients, doctors of the own and of other organisations, and the tags; anyone else's has the
 * doctors. groupType 1 (the book of the conversation list) starts with the family tab.
 */
public class CommonContactActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            long groupType = getIntent().getLongExtra("groupType", 0);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("categories", buildCategories(groupType));
            bundle.putString("title", getString(R.string.address_book));
            Fragment fragment = BaseFragment.instantiateFragment(TabsFragment.class.getName(), bundle);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    private ArrayList<Category> buildCategories(long groupType) {
        ArrayList<Category> categories = new ArrayList<>();
        if (groupType == 1) {
            categories.add(tab(R.string.family, ContactSelectFragment2.class));
        }
        if (ISATApplication.getExpertDetail() != null) {
            categories.add(tab(R.string.service, ContactSelectFragment.class));
            categories.add(tab(R.string.patient, ContactSelectFragment2.class));
            categories.add(tab(R.string.mine_org, ContactSelectFragment.class));
            categories.add(tab(R.string.other_org, ContactSelectFragment2.class));
            categories.add(tab(R.string.mark, ContactSelectFragment.class));
        } else {
            categories.add(tab(R.string.doctor, ContactSelectFragment2.class));
        }
        return categories;
    }

    /** A tab whose type is its title: ContactPresenter.loadByTab picks the list by the title. */
    private Category tab(int titleRes, Class<?> fragment) {
        String title = getString(titleRes);
        return Category.createCategory(title, title, fragment.getName());
    }
}
