/*
 * Hosts a PlanTabsFragment in the activity content area, flagged as "mine", and passes along orgId
 * (0 when the extra is missing) and account from the launching intent.
 */
package com.valdeza.ehealth.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valdeza.ehealth.ui.plan.PlanTabsFragment;

public class MinePlanActivity extends BaseActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so it is only added
        // when there is no saved state.
        if(savedInstanceState==null){
            final PlanTabsFragment planTabsFragment = new PlanTabsFragment();
            final Bundle bundle = new Bundle();
            bundle.putBoolean("mine", true);
            bundle.putLong("orgId", getIntent().getLongExtra("orgId", 0));
            bundle.putString("account", getIntent().getStringExtra("account"));
            planTabsFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, planTabsFragment, getClass().getSimpleName()).commit();
        }
    }
}
