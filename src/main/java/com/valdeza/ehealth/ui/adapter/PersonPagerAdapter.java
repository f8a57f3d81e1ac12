/*
 * Pages one PackChoseFragment per person and passes orgId, ptId and ptName as its arguments. The
 * fragment cache is the SparseArray given by the caller, so fragments created here are stored in
 * the caller's object too. matchFragments lets the caller rebuild that cache for a new person
 * order, matched by ptId.
 */
package com.valdeza.ehealth.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.valdeza.ehealth.model.entity.sign.Person;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.sign.PackChoseFragment;

import java.util.List;

public class PersonPagerAdapter extends FragmentStatePagerAdapter {

    List<Person> persons;

    long orgId;

    /**
     * The constructor replaces this with the caller's array, so the initial empty one is not kept.
     */
    private SparseArray<BaseFragment> fragments = new SparseArray<>();

    public PersonPagerAdapter(FragmentManager fm, long orgId, List<Person> persons, SparseArray<BaseFragment> fragments) {
        super(fm);
        this.orgId = orgId;
        this.persons = persons;
        this.fragments = fragments;
    }

    /**
     * Moves cached fragments to new positions by matching ptId: the fragment whose ptId equals
     * persons[i] goes to key i. For example, persons [B, A] with cache {0: A, 1: B} gives {0: B,
     * 1: A}.
     */
    public SparseArray<BaseFragment> matchFragments(List<Person> persons) {

        // Returns an empty array when the cache is empty or this adapter's current person list is
        // empty; getCount checks this adapter's list, not the one passed in.
        if (fragments.size() > 0 && getCount() > 0) {
            SparseArray<BaseFragment> frags = new SparseArray<>();

            if (persons != null && persons.size() > 0) {
                for (int i = 0; i < persons.size(); i++) {
                    Person person = persons.get(i);
                    for (int j = 0; j < fragments.size(); j++) {
                        BaseFragment fragment = fragments.valueAt(j);
                        if(fragment instanceof PackChoseFragment) {
                            long ptId = ((PackChoseFragment)fragment).getPtId();
                            // A person with no matching fragment gets no key, so getItem will
                            // create a fresh fragment at that position when the result is used as
                            // the cache.
                            if (person.ptId == ptId) {
                                frags.put(i, fragment);
                            }
                        }
                    }
                }
            }

            // Cached fragments whose ptId matches no person are dropped from the result.
            return frags;
        }

        return new SparseArray<BaseFragment>();
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = new PackChoseFragment();
            Bundle args = new Bundle();
            Person person = getPerson(position);
            args.putLong("orgId", orgId);
            args.putLong("ptId", person.ptId);
            args.putString("ptName", person.ptName);
            // The fragment is stored before it is returned, so later calls for this position reuse
            // it.
            fragments.put(position, fragment);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return persons == null ? 0 : persons.size();
    }

    private Person getPerson(int i) {
        return persons.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return persons.get(position).ptName;
    }
}
