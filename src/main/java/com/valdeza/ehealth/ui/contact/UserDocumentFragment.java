/*
 * Shows the basic health profile of a user passed in as a parcelable UserInfo and links to that
 * user's record pages. No request is made: onCreate reads userInfo and relId from the arguments,
 * and loadData fills the text fields straight from them. onClick then builds a bundle with the
 * same keys UserDetailFragment uses and opens the chosen page through ActivityLauncher. The
 * display rules for age, gender, height and weight match bindBasicInfo in UserDetailFragment.
 */
package com.valdeza.ehealth.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.bloodpressure.HealthDocumentFragment;
import com.valdeza.ehealth.ui.bloodpressure.MedicalRecordFragment;
import com.valdeza.ehealth.ui.followup.VisitRecordListFragment;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.plan.PlanListFragment2;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.RelationPresenter;
import com.valdeza.ehealth.ui.sign.SignListFragment3;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.HealthUtil;

/**
 * Holds no network state of its own; all shown data comes from the userInfo argument.
 */
public class UserDocumentFragment extends BaseFragment implements View.OnClickListener{

    TextView nameText;

    TextView sexText;
    TextView ageText;
    TextView heightText;
    TextView bloodText;
    TextView weightText;

    UserInfoItem healthDataItem;
    UserInfoItem medicalRecordItem;
    UserInfoItem familyDoctorItem;
    UserInfoItem followUpItem;
    UserInfoItem healthItem;

    UserInfo userInfo;
    long relId;

    @Override
    public BasePresenter createPresenter() { return createRelationPresenter(); }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            // Uses the same "userInfo" and "relId" keys as the bundles built in
            // UserDetailFragment.onClick. Both fields stay at their defaults, null and 0, when
            // there are no arguments.
            userInfo = bundle.getParcelable("userInfo");
            relId = bundle.getLong("relId");
        }
    }

    /**
     * Returns no title for this page.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_document;
    }

    public RelationPresenter createRelationPresenter() {
        return new RelationPresenter();
    }

    @Override
    public void initViews() {
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        sexText = (TextView) rootView.findViewById(R.id.tv_sex);
        ageText = (TextView) rootView.findViewById(R.id.tv_age);
        heightText = (TextView) rootView.findViewById(R.id.tv_height);
        bloodText = (TextView) rootView.findViewById(R.id.tv_blood);
        weightText = (TextView) rootView.findViewById(R.id.tv_weight);
        medicalRecordItem = (UserInfoItem) rootView.findViewById(R.id.item_medical_record);
        healthDataItem = (UserInfoItem) rootView.findViewById(R.id.item_health_data);
        familyDoctorItem = (UserInfoItem) rootView.findViewById(R.id.item_family_doctor);
        followUpItem = (UserInfoItem) rootView.findViewById(R.id.item_follow_up);
        healthItem = (UserInfoItem) rootView.findViewById(R.id.item_health);
        // All five entries share onClick, which dispatches on view id.
        medicalRecordItem.setOnClickListener(this);
        healthDataItem.setOnClickListener(this);
        familyDoctorItem.setOnClickListener(this);
        followUpItem.setOnClickListener(this);
        healthItem.setOnClickListener(this);
        super.initViews();
    }

    /**
     * Binds at once because the data was supplied in the arguments. This needs userInfo to be
     * non-null, because bindBasicInfo reads it directly.
     */
    @Override
    public void loadData() {
        bindBasicInfo();
    }

    private void bindBasicInfo(){
        boolean hasBirth = !TextUtils.isEmpty(userInfo.birth);
        // The placeholder stays when birth is empty and is replaced by the computed age otherwise.
        ageText.setText("年龄：-");
        if(hasBirth){
            int age = HealthUtil.getAgeFromBirthday(userInfo.birth);
            ageText.setText("年龄："+age+"岁");
        }
        nameText.setText("姓名："+userInfo.getDocName());
        int gender = userInfo.gender;
        // Gender code 1 maps to male, 0 to female, and any other value to the placeholder.
        if(gender == 1)
            sexText.setText("性别：男");
        else if(gender == 0)
            sexText.setText("性别：女");
        else
            sexText.setText("性别：-");

        // Height uses int division, so 1755 shows as 175cm. Weight uses float division, so 65500
        // shows as 65.5kg.
        heightText.setText("身高："+(userInfo.height/10)+"cm");
        bloodText.setText("血型："+(TextUtils.isEmpty(userInfo.blood) ? "-" : userInfo.blood));
        weightText.setText("体重："+(userInfo.weight/1000f)+"kg");
    }

    @Override
    public void onClick(View v) {
        // Guards against a missing userInfo argument: taps are then ignored.
        if(userInfo == null)
            return;
        // Every page gets the userInfo parcel and relId; each case adds its own keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo",userInfo);
        bundle.putLong("relId",relId);
        switch (v.getId()){
            case R.id.item_health_data:
                //健康档案
                bundle.putLong("familyId",userInfo.familyId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), HealthDocumentFragment.class.getName(),bundle);
                break;
            case R.id.item_medical_record:
                // Passes the login user id as "addUser" alongside the profile's familyId.
                bundle.putLong("familyId",userInfo.familyId);
                bundle.putLong("addUser", ISATApplication.getLoginUserId());
                ActivityLauncher.startCommonPageWithBundle(getContext(), MedicalRecordFragment.class.getName(),bundle);
                break;
            case R.id.item_family_doctor:
                bundle.putLong("familyId",userInfo.familyId);
                // Unlike UserDetailFragment, the family doctor page gets userInfo.userId here,
                // since there is no separate userId argument.
                bundle.putLong("userId",userInfo.userId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), SignListFragment3.class.getName(),bundle);
                break;
            case R.id.item_follow_up:
                bundle.putLong("userId",userInfo.userId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), VisitRecordListFragment.class.getName(),bundle);
                break;
            case R.id.item_health:
                //健康方案
                bundle.putLong("userId",userInfo.userId);
                // The plan list is opened with drSend set to true, as in UserDetailFragment.
                bundle.putBoolean("drSend", true);
                ActivityLauncher.startCommonPageWithBundle(getContext(), PlanListFragment2.class.getName(),bundle);
                break;
        }
    }
}
