/*
 * Shows a profile for the user whose id arrives in the fragment arguments, switching between a
 * plain-user layout and a doctor layout. loadData asks a RelationPresenter for the relation to
 * that user, and the result comes back as an ImRelationEvent on the event bus. onEvent hands a
 * successful result to bindUserInfo, which stores userInfo, familyId and relId, fills the header,
 * hides restricted entries when the viewer has no relation, then calls bindBasicInfo. Until that
 * event arrives userInfo is null, so onClick ignores taps; afterwards each entry opens a page
 * through ActivityLauncher with a bundle built from the stored state.
 */
package com.valdeza.ehealth.ui.contact;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ImRelationEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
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
import com.valdeza.ehealth.ui.widget.dialog.DeleteMenuDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.greenrobot.eventbus.Subscribe;

public class UserDetailFragment extends BaseFragment implements View.OnClickListener{

    ImageView avatarView;

    TextView nameText;

    TextView titleText;

    TextView descText;

    TextView docNameText;

    TextView sexText;
    TextView ageText;
    TextView heightText;
    TextView bloodText;
    TextView weightText;
    TextView remarkText;

    UserInfoItem healthDataItem;
    UserInfoItem medicalRecordItem;
    UserInfoItem familyDoctorItem;
    UserInfoItem followUpItem;
    UserInfoItem healthItem;
    LinearLayout userLayout;
    LinearLayout doctorLayoutFirst;
    LinearLayout doctorLayoutSecond;
    TextView introText;
    TagFlowLayout tagLayout;
    UserInfoItem serviceItem;
    ImageView genderIcon;
    TextView relationText;

    /**
     * Read from the "userId" argument in onCreate; stays 0 when the fragment has no arguments.
     */
    long userId;
    long relId;
    /**
     * Read from the "finish" argument in onCreate.
     */
    boolean finished = false;
    /**
     * True only when the viewed user is the logged-in user; it is one of the three ways
     * bindUserInfo grants permission.
     */
    boolean isSelf;
    /**
     * familyId and relId are set by bindUserInfo from the relation event. relId is forwarded in
     * every onClick bundle.
     */
    long familyId;
    UserInfo userInfo;

    /**
     * loadData casts presenter to RelationPresenter, so this must keep returning that type.
     */
    @Override
    public BasePresenter createPresenter() { return createRelationPresenter(); }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            userId = bundle.getLong("userId");
            // With no arguments userId is 0, so this compares the login id against 0.
            isSelf = ISATApplication.getLoginUserId() == userId;
            finished = bundle.getBoolean("finish");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.profile_detail);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_detail;
    }

    public RelationPresenter createRelationPresenter() {
        return new RelationPresenter();
    }

    @Override
    public void onCommitAction() {
        showDialog();
    }

    /**
     * Passes this fragment to the dialog and shows it anchored at the bottom of the screen.
     */
    private void showDialog(){
        DeleteMenuDialog dialog = new DeleteMenuDialog(getContext(), this);
        dialog.showAtBottom();
    }

    @Override
    public void initViews() {
        avatarView = (ImageView) rootView.findViewById(R.id.iv_ava);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);
        docNameText = (TextView) rootView.findViewById(R.id.tv_name_1);
        sexText = (TextView) rootView.findViewById(R.id.tv_sex);
        ageText = (TextView) rootView.findViewById(R.id.tv_age);
        heightText = (TextView) rootView.findViewById(R.id.tv_height);
        bloodText = (TextView) rootView.findViewById(R.id.tv_blood);
        weightText = (TextView) rootView.findViewById(R.id.tv_weight);
        remarkText = (TextView) rootView.findViewById(R.id.tv_remark);
        healthDataItem = (UserInfoItem) rootView.findViewById(R.id.item_health_data);
        medicalRecordItem = (UserInfoItem) rootView.findViewById(R.id.item_medical_record);
        familyDoctorItem = (UserInfoItem) rootView.findViewById(R.id.item_family_doctor);
        followUpItem = (UserInfoItem) rootView.findViewById(R.id.item_follow_up);
        healthItem = (UserInfoItem) rootView.findViewById(R.id.item_health);
        userLayout = (LinearLayout) rootView.findViewById(R.id.ll_user);
        doctorLayoutFirst = (LinearLayout) rootView.findViewById(R.id.ll_doctor_1);
        doctorLayoutSecond = (LinearLayout) rootView.findViewById(R.id.ll_doctor_2);
        introText = (TextView) rootView.findViewById(R.id.tv_intro);
        tagLayout = (TagFlowLayout) rootView.findViewById(R.id.flowLayout_tag);
        serviceItem = (UserInfoItem) rootView.findViewById(R.id.item_service);
        genderIcon = (ImageView) rootView.findViewById(R.id.iv_gender);
        relationText = (TextView) rootView.findViewById(R.id.tv_relation);
        // Every clickable entry shares onClick, which dispatches on view id; a view not registered
        // here never reaches it.
        remarkText.setOnClickListener(this);
        healthDataItem.setOnClickListener(this);
        medicalRecordItem.setOnClickListener(this);
        familyDoctorItem.setOnClickListener(this);
        serviceItem.setOnClickListener(this);
        followUpItem.setOnClickListener(this);
        healthItem.setOnClickListener(this);
        super.initViews();
    }

    /**
     * Only starts the request; the data arrives later through onEvent, so no view is filled here.
     */
    @Override
    public void loadData() {
        ((RelationPresenter)presenter).loadUserRelation(userId);
    }

    private void bindUserInfo(UserInfo userInfo,long familyId,String realName,long relId){
        this.userInfo = userInfo;
        this.familyId = familyId;
        this.relId = relId;

        // Example: a stranger with familyId 0 and relId 0 who is not the viewer gets hasPermission
        // false and secrecy true. The phone is then shown through getBindPhone(true), and the age
        // shows a placeholder instead of the number.
        boolean hasPermission = isSelf || familyId > 0 || relId > 0;
        boolean secrecy = !hasPermission;
        int defaultBg = R.drawable.ic_im_default_user;
        // A non-null expert object is what selects the doctor layout; otherwise the plain-user
        // layout with phone and age is used.
        DoctorDetail doctorDetail = userInfo.getExpertObj();
        if(doctorDetail == null){
            userLayout.setVisibility(View.VISIBLE);
            doctorLayoutFirst.setVisibility(View.GONE);
            doctorLayoutSecond.setVisibility(View.GONE);
            descText.setText("手机:    "+userInfo.getBindPhone(secrecy));
            // When birth is empty the age line is hidden entirely rather than showing a
            // placeholder.
            boolean hasBirth = !TextUtils.isEmpty(userInfo.birth);
            titleText.setVisibility(hasBirth ? View.VISIBLE : View.GONE);
            if(hasBirth){
                int age = HealthUtil.getAgeFromBirthday(userInfo.birth);
                titleText.setText("年龄:    "+(secrecy ? "保密" : age+"岁"));
            }
        }else{
            userLayout.setVisibility(View.GONE);
            doctorLayoutFirst.setVisibility(View.VISIBLE);
            doctorLayoutSecond.setVisibility(View.VISIBLE);
            // For doctors the fallback avatar is chosen by AvatarRes from the doctor's gender
            // instead of the generic user icon.
            defaultBg = AvatarRes.getAvatarByType(doctorDetail.gender,1003105L);
            //专长标签
            String content = doctorDetail.despSpecial;
            // With an empty specialty string no adapter is set, so the tag layout shows no tags.
            if(!TextUtils.isEmpty(content)){
                // Full-width commas are turned into ASCII commas first, so mixed separators still
                // split: "A，B,C" becomes ["A", "B", "C"].
                String[] data = content.replaceAll("，",",").split(",");
                tagLayout.setAdapter(new TagAdapter<String>(data) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        return buildTagView(parent,position,s);
                    }
                });
            }
            introText.setText(doctorDetail.despPerson);
            descText.setText(doctorDetail.getOrgNames()+"    "+doctorDetail.departmentName);
            boolean hasTitle = !TextUtils.isEmpty(doctorDetail.titlesName);
            titleText.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            if(hasTitle)
                titleText.setText(doctorDetail.titlesName);
        }
        // The same default drawable is passed twice, used both while the image loads and if
        // loading fails.
        ImageLoaderFactory.getInstance().displayImageResized(getContext(),avatarView,Uri.parse(userInfo.getPhotoUrl()),true,defaultBg,defaultBg);
        nameText.setText(userInfo.getDocName());
        int gender = userInfo.gender;
        // Gender code 1 shows the male icon, 0 the female icon, and any other value hides the
        // icon.
        if(gender == 1){
            genderIcon.setImageResource(R.drawable.ic_male);
            genderIcon.setVisibility(View.VISIBLE);
        }else if(gender == 0){
            genderIcon.setImageResource(R.drawable.ic_female);
            genderIcon.setVisibility(View.VISIBLE);
        }else{
            genderIcon.setVisibility(View.GONE);
        }
        // The label is hidden for both null and empty names; the null check on the next line
        // avoids setting a null text.
        relationText.setVisibility(TextUtils.isEmpty(realName) ? View.GONE : View.VISIBLE);
        if(realName != null)
            relationText.setText(realName);
        if(!hasPermission){
            medicalRecordItem.setVisibility(View.GONE);
            familyDoctorItem.setVisibility(View.GONE);
            followUpItem.setVisibility(View.GONE);
            healthItem.setVisibility(View.GONE);

            rootView.findViewById(R.id.line_2).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_3).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_4).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_5).setVisibility(View.GONE);
        }
        // Runs last because bindBasicInfo reads the userInfo field, which is assigned at the top
        // of this method.
        bindBasicInfo();
    }

    private void bindBasicInfo(){
        boolean hasBirth = !TextUtils.isEmpty(userInfo.birth);
        // Set to the placeholder first so that an empty birth still leaves a defined text.
        ageText.setText("年龄：-");
        if(hasBirth){
            int age = HealthUtil.getAgeFromBirthday(userInfo.birth);
            ageText.setText("年龄："+age+"岁");
        }
        docNameText.setText("姓名："+userInfo.getDocName());
        int gender = userInfo.gender;
        if(gender == 1)
            sexText.setText("性别：男");
        else if(gender == 0)
            sexText.setText("性别：女");
        else
            sexText.setText("性别：-");

        // Height is divided as an int, so fractions are dropped: 1755 shows as 175cm.
        heightText.setText("身高："+(userInfo.height/10)+"cm");
        bloodText.setText("血型："+(TextUtils.isEmpty(userInfo.blood) ? "-" : userInfo.blood));
        // Weight is divided as a float, so 65500 shows as 65.5kg.
        weightText.setText("体重："+(userInfo.weight/1000f)+"kg");
    }

    @Subscribe
    public void onEvent(ImRelationEvent event){
        // Events are matched by presenter identity, so results requested by another screen's
        // presenter are ignored here.
        if(event.presenter != presenter)
            return;
        // Type 1000 carries the loaded relation and binds it, type 1001 shows the error, and any
        // other type is ignored.
        switch (event.eventType){
            case 1000:
                bindUserInfo(event.userInfo, event.familyId, event.familyRelationName, event.relId);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    private View buildTagView(FlowLayout parent,int position,String s){
        // Inflating against the parent without attaching gives the view layout params from that
        // parent, which the cast to MarginLayoutParams relies on.
        TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_tag_text, parent, false);
        // The regex removes newline characters so that each tag stays on one line.
        String content = s.replaceAll("\\n", "");
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)tv.getLayoutParams();
        // Right and bottom margins of 7.5dp each space the tags apart inside the flow layout.
        layoutParams.rightMargin = DensityUtil.dpToPx(getContext(),7.5f);
        layoutParams.bottomMargin = DensityUtil.dpToPx(getContext(),7.5f);
        tv.setText(content);
        return tv;
    }

    @Override
    public void onClick(View v) {
        // userInfo is only set by bindUserInfo, so taps before the relation event has loaded do
        // nothing.
        if(userInfo == null)
            return;
        // Every page gets the userInfo parcel and relId; each case below adds its own extra keys.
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
                //病历资料
                bundle.putLong("familyId",userInfo.familyId);
                bundle.putLong("addUser", ISATApplication.getLoginUserId());
                ActivityLauncher.startCommonPageWithBundle(getContext(), MedicalRecordFragment.class.getName(),bundle);
                break;
            case R.id.item_family_doctor:
                //我的医生
                bundle.putLong("familyId",userInfo.familyId);
                // This entry passes the userId from the fragment arguments, whereas follow-up and
                // plan pass userInfo.userId.
                bundle.putLong("userId",userId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), SignListFragment3.class.getName(),bundle);
                break;
            case R.id.item_follow_up:
                //随访记录
                bundle.putLong("userId",userInfo.userId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), VisitRecordListFragment.class.getName(),bundle);
                break;
            case R.id.item_health:
                //健康方案
                bundle.putLong("userId",userInfo.userId);
                bundle.putBoolean("drSend", true);
                ActivityLauncher.startCommonPageWithBundle(getContext(), PlanListFragment2.class.getName(),bundle);
                break;
            case R.id.item_service:
                // Opens the doctor page using the expert object's own userId, not the profile's
                // userId.
                ActivityLauncher.openDoctorDetailDefault(getContext(),userInfo.getExpertObj().userId);
                break;
            case R.id.tv_remark:
                //添加备注页面
                ActivityLauncher.startCommonPageWithBundle(getContext(), RemarkFragment.class.getName(),bundle);
                break;
        }
    }
}
