/*
 * Menu of eight health categories for a family member. Each tap opens a common page hosting that
 * category's fragment and forwards this fragment's own argument bundle. For blood pressure, blood
 * sugar, weight and motion, the "editable" argument decides between the data fragment and its
 * history fragment; food, sport, medication and diary open the same fragment either way. The
 * shared layout's header text and divider are hidden.
 */
package com.valdeza.ehealth.ui.family;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.bloodpressure.BloodPressureFragment;
import com.valdeza.ehealth.ui.bloodpressure.BloodPressureHistoryFragment;
import com.valdeza.ehealth.ui.bloodpressure.BloodSugarFragment;
import com.valdeza.ehealth.ui.bloodpressure.BloodSugarHistoryFragment;
import com.valdeza.ehealth.ui.bloodpressure.FoodListFragment;
import com.valdeza.ehealth.ui.bloodpressure.HealthDiaryListFragment;
import com.valdeza.ehealth.ui.bloodpressure.MedicineRecordFragment;
import com.valdeza.ehealth.ui.bloodpressure.MotionDataFragment;
import com.valdeza.ehealth.ui.bloodpressure.MotionWeekFragment;
import com.valdeza.ehealth.ui.bloodpressure.SportListFragment;
import com.valdeza.ehealth.ui.bloodpressure.WeightDataFragment;
import com.valdeza.ehealth.ui.bloodpressure.WeightHistoryFragment;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.util.ActivityLauncher;

public class HealthManagerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Defaults to true, so a missing argument opens the data fragments rather than the history
     * fragments.
     */
    boolean editable = true;

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            editable = bundle.getBoolean("editable", editable);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_health_manager;
    }

    @Override
    public void initViews() {
        // The header and its divider from the shared layout are hidden on this page.
        rootView.findViewById(R.id.tv_manager).setVisibility(View.GONE);
        rootView.findViewById(R.id.line).setVisibility(View.GONE);

        // All eight category rows share this fragment's onClick, which tells them apart by view
        // id.
        rootView.findViewById(R.id.ll_xy).setOnClickListener(this);
        rootView.findViewById(R.id.ll_xt).setOnClickListener(this);
        rootView.findViewById(R.id.ll_ss).setOnClickListener(this);
        rootView.findViewById(R.id.ll_qx).setOnClickListener(this);
        rootView.findViewById(R.id.ll_ys).setOnClickListener(this);
        rootView.findViewById(R.id.ll_yd).setOnClickListener(this);
        rootView.findViewById(R.id.ll_mediacation).setOnClickListener(this);
        rootView.findViewById(R.id.ll_diary).setOnClickListener(this);

        super.initViews();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_xy) {
            if(editable) {
                // getArguments() is forwarded unchanged, so the target page receives the same
                // keys, including "editable".
                ActivityLauncher.startCommonPageWithBundle(getContext(), BloodPressureFragment.class.getName(), getArguments());
            } else {
                ActivityLauncher.startCommonPageWithBundle(getContext(), BloodPressureHistoryFragment.class.getName(), getArguments());
            }

        } else if(v.getId() == R.id.ll_xt) {
            if(editable) {
                ActivityLauncher.startCommonPageWithBundle(getContext(), BloodSugarFragment.class.getName(), getArguments());
            } else {
                ActivityLauncher.startCommonPageWithBundle(getContext(), BloodSugarHistoryFragment.class.getName(), getArguments());
            }

        } else if(v.getId() == R.id.ll_ss) {
            if(editable) {
                ActivityLauncher.startCommonPageWithBundle(getContext(), WeightDataFragment.class.getName(), getArguments());
            } else {
                ActivityLauncher.startCommonPageWithBundle(getContext(), WeightHistoryFragment.class.getName(), getArguments());
            }

        } else if(v.getId() == R.id.ll_qx) {
            if(editable) {
                ActivityLauncher.startCommonPageWithBundle(getContext(), MotionDataFragment.class.getName(), getArguments());
            } else {
                ActivityLauncher.startCommonPageWithBundle(getContext(), MotionWeekFragment.class.getName(), getArguments());
            }

        } else if(v.getId() == R.id.ll_ys) {
            // The remaining four categories ignore editable and always open the same fragment.
            ActivityLauncher.startCommonPageWithBundle(getContext(), FoodListFragment.class.getName(), getArguments());

        } else if(v.getId() == R.id.ll_yd) {
            ActivityLauncher.startCommonPageWithBundle(getContext(), SportListFragment.class.getName(), getArguments());

        } else if(v.getId() == R.id.ll_mediacation) {
            ActivityLauncher.startCommonPageWithBundle(getContext(), MedicineRecordFragment.class.getName(), getArguments());

        } else if(v.getId() == R.id.ll_diary) {
            ActivityLauncher.startCommonPageWithBundle(getContext(), HealthDiaryListFragment.class.getName(), getArguments());
        }
    }
}
