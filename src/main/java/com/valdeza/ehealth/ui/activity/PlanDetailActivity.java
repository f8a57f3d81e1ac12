/*
 * Hosts a single PlanDetailFragment in the window's content area, passing the plan, user, doctor
 * and account extras from the launching intent as fragment arguments. A new intent swaps in a new
 * fragment only when its plan id differs from the current one.
 */
package com.valdeza.ehealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valdeza.ehealth.ui.plan.PlanDetailFragment;

/**
 * 计划详情页.
 *
 */

public class PlanDetailActivity extends BaseActivity {

    /**
     * Id of the plan currently shown; onNewIntent compares against it.
     */
    long planId;
    long drId;
    String account;
    long userId;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        planId = intent.getLongExtra("planId", 0);
        drId = intent.getLongExtra("drId", 0);
        account = intent.getStringExtra("account");
        userId = intent.getLongExtra("userId", 0);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState==null){
            openPlanFragment(planId,userId,drId,account);
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        long pid = intent.getLongExtra("planId", 0);
        long did = intent.getLongExtra("drId", 0);
        long uid = intent.getLongExtra("userId", 0);
        String acc = intent.getStringExtra("account");
        // A new intent for the same plan is ignored, even if its other extras differ.
        if (planId != pid){
            planId = pid;
            openPlanFragment(pid,uid,did,acc);
        }
    }

    public void openPlanFragment(long planId, long userId, long drId, String account) {
        PlanDetailFragment planDetailFragment = new PlanDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("planId", planId);
        bundle.putString("account", account);
        bundle.putLong("userId", userId);
        bundle.putLong("drId", drId);
        planDetailFragment.setArguments(bundle);

        // replace removes whatever fragment is in android.R.id.content; no layout is inflated, so
        // the fragment fills the content root.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, planDetailFragment,getClass().getSimpleName())
                .commit();
    }

}
