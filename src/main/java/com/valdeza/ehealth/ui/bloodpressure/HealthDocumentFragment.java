/*
 * Shows a health record page for either the logged-in user or a family member: a profile header
 * plus summary sections for blood pressure, blood sugar, weight, mood, food, sport, medicine,
 * hospital records and diary. onCreate copies profile fields from a UserInfo or FamilyInfo
 * argument, initViews binds the views, loadData fills the header and applies the privacy setting,
 * and onResume asks HealthDataPresenter to load data for familyId. The presenter's HealthDataEvent
 * is routed to one show method per section, and a DocumentUpdateEvent flips the public/private
 * state after the menu button has asked for a change. A tap on a section opens either an add page
 * or a history/list page, chosen from the tag or text the show methods left behind.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DocumentUpdateEvent;
import com.valdeza.ehealth.event.HealthDataEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.model.entity.MedicineInfo;
import com.valdeza.ehealth.model.entity.MedicineLog;
import com.valdeza.ehealth.model.entity.document.BloodPressure;
import com.valdeza.ehealth.model.entity.document.BloodSugar;
import com.valdeza.ehealth.model.entity.document.Food;
import com.valdeza.ehealth.model.entity.document.MotionInfo;
import com.valdeza.ehealth.model.entity.document.Sport;
import com.valdeza.ehealth.model.entity.document.Weight;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.HealthDataPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;
import com.valdeza.ehealth.util.IdCardValidator;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * One click listener serves the menu button and every section layout; onClick tells them apart by
 * view id.
 */
public class HealthDocumentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * True when the profile belongs to the logged-in account. It makes the menu button visible,
     * turns empty sections into prompts that lead to add pages instead of hiding them, and is
     * passed on as "editable" to every page opened from here.
     */
    boolean isSelf = false; //是否本人的健康档案
    /**
     * Sent to the presenter on every resume and put into the bundle of every page opened from
     * here.
     */
    long familyId; //需要查询和修改的familyId
    /**
     * Only the value 1 counts as public in setShown and the private tip, while the menu icon shows
     * private for 0 and public for any other value.
     */
    long publicStatus;
    /**
     * 1 shows the male icon and 0 the female icon; any other value, such as the -1 from
     * parseGender, leaves the gender icon untouched.
     */
    int gender;
    String photoUrl, docName, birth, phone, bloodType;
    /**
     * Raw stored numbers: loadData shows height divided by 10 with integer division and weight
     * divided by 1000 as a float, and skips either one when it is 0 or below.
     */
    long height, weight;
    ImageView ivUserAvatar;
    TextView tvName;
    ImageView ivGender;
    LinearLayout linAgeTel;
    TextView tvAge;
    TextView tvTel;
    TextView tvHeight;
    TextView tvWeight;
    TextView tvBlood;
    ImageButton btnMenu;
    LinearLayout linBloodPress;
    TextView tvPreHigh;
    TextView tvPreLow;
    TextView tvPrePulse;
    LinearLayout linBloodSugar;
    TextView tvBreakfastBefore;
    TextView tvBreakfastAfter;
    TextView tvLunchBefore;
    TextView tvLunchAfter;
    TextView tvDinnerBefore;
    TextView tvDinnerAfter;
    TextView tvDawn;
    LinearLayout linWeight;
    TextView tvWeightData;
    LinearLayout linMood;
    TextView tvMoodData;
    LinearLayout linFood;
    TextView tvFoodData;
    LinearLayout linFoodContent;
    ImageView ivFoodImage;
    TextView tvFoodContent;
    LinearLayout linSport;
    TextView tvSportData;
    LinearLayout linSportContent;
    TextView tvSportType;
    TextView tvDistance;
    LinearLayout linMedical;
    TextView tvMedicalLogData;
    RelativeLayout reMedicalContent;
    TextView tvMedicalName;
    ImageView ivUnit;
    TextView tvDayNumber;
    LinearLayout linHospitalRecord;
    TextView tvRecordData;
    LinearLayout linRecordContent;
    TextView tvHospitalName;
    TextView tvDepartName;
    TextView tvRecordType;
    LinearLayout linDiary;
    TextView tvDiaryData;
    LinearLayout linDiaryContent;//日志列表内容布局
    TextView tvDiaryContent;
    RelativeLayout relImg;
    ImageView ivPic;
    ImageView ivPic1;
    ImageView ivPic2;
    ImageView ivPic3;
    /**
     * Only changed for someone else's profile, where it is shown unless publicStatus is 1.
     */
    TextView tvPrivateTip;

    @Override
    public String getTitle() {
        return getString(R.string.mine_health_document);
    }

    @Override
    public HealthDataPresenter createPresenter() {
        // Every cast of presenter to HealthDataPresenter in this class depends on this factory
        // returning that type.
        return new HealthDataPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A UserInfo argument wins over a FamilyInfo one. With neither, or with no arguments at
        // all, every profile field keeps its default: isSelf false, familyId 0 and null strings.
        Bundle bundle = getArguments();
        if (bundle != null) {
            UserInfo userInfo = bundle.getParcelable("userInfo");
            FamilyInfo familyInfo = bundle.getParcelable("familyInfo");
            if (userInfo != null) {
                // For a user profile, own record means its userId equals the logged-in user id.
                isSelf = userInfo.userId == ISATApplication.getLoginUserId();
                familyId = userInfo.familyId;
                publicStatus = userInfo.publicStatus;
                gender = userInfo.gender;
                photoUrl = userInfo.getPhotoUrl();
                docName = userInfo.getDocName();
                birth = userInfo.birth;
                phone = userInfo.getBindPhone();
                height = userInfo.height;
                weight = userInfo.weight;
                bloodType = userInfo.blood;
            } else if (familyInfo != null) {
                // For a family member, own record means its familyId equals the logged-in family
                // id.
                isSelf = familyInfo.familyId == ISATApplication.getFamilyId();
                familyId = familyInfo.familyId;
                //如果有身份证号，取身份证号上的性别和出生年月日，不然就用接口返回的
                String idCard = familyInfo.idCard;
                IdCardValidator validator = new IdCardValidator();
                if (validator.validate(idCard).equals("YES")) {
                    // The validator's gender text goes through parseGender, which gives 1, 0 or -1
                    // and so matches the numeric gender used in the else branch.
                    gender = parseGender(validator.gender);
                    birth = validator.getBirthday();
                } else {
                    gender = familyInfo.gender;
                    birth = familyInfo.birth;
                }
                publicStatus = familyInfo.publicStatus;
                // Family members get an empty photo URL, so loadData passes an empty Uri and
                // relies on the gender-based avatar resource passed with it.
                photoUrl = "";
                docName = familyInfo.name;
                phone = familyInfo.link;
                height = familyInfo.height;
                weight = familyInfo.weight;
                bloodType = familyInfo.blood;
            }
        }

        // 82 dp and 40 dp are converted to pixels once here; showDiary uses them as the large and
        // small thumbnail sizes.
        imageSizeLarge = DensityUtil.dip2px(ISATApplication.getInstance(), 82);
        imageSizeSmall = DensityUtil.dip2px(ISATApplication.getInstance(), 40);
    }

    @Override
    public void initViews() {
        ivUserAvatar = (ImageView) rootView.findViewById(R.id.iv_user_ava);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        ivGender = (ImageView) rootView.findViewById(R.id.iv_gender);
        linAgeTel = (LinearLayout) rootView.findViewById(R.id.lin_age_tel);
        tvAge = (TextView) rootView.findViewById(R.id.tv_age);
        tvTel = (TextView) rootView.findViewById(R.id.tv_tel);
        tvHeight = (TextView) rootView.findViewById(R.id.tv_height);
        tvWeight = (TextView) rootView.findViewById(R.id.tv_weight);
        tvBlood = (TextView) rootView.findViewById(R.id.tv_blood);
        btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(this);

        linBloodPress = (LinearLayout) rootView.findViewById(R.id.lin_blood_press);
        linBloodPress.setOnClickListener(this);
        tvPreHigh = (TextView) rootView.findViewById(R.id.tv_pre_high);
        tvPreLow = (TextView) rootView.findViewById(R.id.tv_pre_low);
        tvPrePulse = (TextView) rootView.findViewById(R.id.tv_pre_pulse);

        linBloodSugar = (LinearLayout) rootView.findViewById(R.id.lin_blood_sugar);
        linBloodSugar.setOnClickListener(this);
        tvBreakfastBefore = (TextView) rootView.findViewById(R.id.tv_breakfast_before);
        tvBreakfastAfter = (TextView) rootView.findViewById(R.id.tv_breakfast_after);
        tvLunchBefore = (TextView) rootView.findViewById(R.id.tv_lunch_before);
        tvLunchAfter = (TextView) rootView.findViewById(R.id.tv_lunch_after);
        tvDinnerBefore = (TextView) rootView.findViewById(R.id.tv_dinner_before);
        tvDinnerAfter = (TextView) rootView.findViewById(R.id.tv_dinner_after);
        tvDawn = (TextView) rootView.findViewById(R.id.tv_dawn);

        linWeight = (LinearLayout) rootView.findViewById(R.id.lin_weight);
        linWeight.setOnClickListener(this);
        tvWeightData = (TextView) rootView.findViewById(R.id.tv_weight_data);

        linMood = (LinearLayout) rootView.findViewById(R.id.lin_mood);
        linMood.setOnClickListener(this);
        tvMoodData = (TextView) rootView.findViewById(R.id.tv_mood_data);

        linFood = (LinearLayout) rootView.findViewById(R.id.lin_food);
        linFood.setOnClickListener(this);
        tvFoodData = (TextView) rootView.findViewById(R.id.tv_food_data);
        linFoodContent = (LinearLayout) rootView.findViewById(R.id.lin_food_content);
        ivFoodImage = (ImageView) rootView.findViewById(R.id.iv_food_img);
        tvFoodContent = (TextView) rootView.findViewById(R.id.tv_food_content);

        linSport = (LinearLayout) rootView.findViewById(R.id.lin_sport);
        linSport.setOnClickListener(this);
        tvSportData = (TextView) rootView.findViewById(R.id.tv_sport_data);
        linSportContent = (LinearLayout) rootView.findViewById(R.id.lin_sport_content);
        tvSportType = (TextView) rootView.findViewById(R.id.tv_sport_type);
        tvDistance = (TextView) rootView.findViewById(R.id.tv_distance);

        linMedical = (LinearLayout) rootView.findViewById(R.id.lin_medical);
        linMedical.setOnClickListener(this);
        tvMedicalLogData = (TextView) rootView.findViewById(R.id.tv_medicalLog_data);
        reMedicalContent = (RelativeLayout) rootView.findViewById(R.id.re_medical_content);
        tvMedicalName = (TextView) rootView.findViewById(R.id.tv_medical_name);
        ivUnit = (ImageView) rootView.findViewById(R.id.img_unit);
        tvDayNumber = (TextView) rootView.findViewById(R.id.tv_day_number);

        linHospitalRecord = (LinearLayout) rootView.findViewById(R.id.lin_hospital_record);
        linHospitalRecord.setOnClickListener(this);
        tvRecordData = (TextView) rootView.findViewById(R.id.tv_record_data);
        linRecordContent = (LinearLayout) rootView.findViewById(R.id.lin_record_content);
        tvHospitalName = (TextView) rootView.findViewById(R.id.tv_hospital_name);
        tvDepartName = (TextView) rootView.findViewById(R.id.tv_depart_name);
        tvRecordType = (TextView) rootView.findViewById(R.id.tv_record_type);

        linDiary = (LinearLayout) rootView.findViewById(R.id.lin_diary);
        linDiary.setOnClickListener(this);
        tvDiaryData = (TextView) rootView.findViewById(R.id.tv_diary_data);
        linDiaryContent = (LinearLayout) rootView.findViewById(R.id.lin_diary_content);
        // The diary views are looked up within linDiaryContent rather than rootView, so a matching
        // id elsewhere in the layout is not picked up.
        tvDiaryContent = (TextView) linDiaryContent.findViewById(R.id.tv_content);
        relImg = (RelativeLayout) linDiaryContent.findViewById(R.id.lin_img);
        ivPic = (ImageView) linDiaryContent.findViewById(R.id.img_pic);
        ivPic1 = (ImageView) linDiaryContent.findViewById(R.id.img_pic1);
        ivPic2 = (ImageView) linDiaryContent.findViewById(R.id.img_pic2);
        ivPic3 = (ImageView) linDiaryContent.findViewById(R.id.img_pic3);
        tvPrivateTip = (TextView) rootView.findViewById(R.id.tv_private_tip);
        super.initViews();
    }

    @Override
    public void loadData() {
        // The icon mirrors the current state: private for 0, public otherwise. Only the owner sees
        // the button, and its click sends the logged-in family id.
        if (publicStatus == 0) {
            btnMenu.setImageResource(R.drawable.ic_private);
        } else {
            btnMenu.setImageResource(R.drawable.ic_public);
        }
        btnMenu.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        int avatarRes = AvatarRes.getDocAvatar(gender, false);
        // The avatar drawable chosen from gender is passed as both the placeholder and the error
        // image while photoUrl loads.
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), ivUserAvatar, Uri.parse(photoUrl), true, avatarRes, avatarRes);
        if (gender == 1) {
            ivGender.setImageResource(R.drawable.ic_male);
        } else if (gender == 0) {
            ivGender.setImageResource(R.drawable.ic_female);
        }
        if (!TextUtils.isEmpty(docName)) {
            tvName.setText(docName);
        }

        if (!TextUtils.isEmpty(birth)) {
            // Age is worked out from the birth string by HealthUtil and followed by the suffix 岁.
            tvAge.setText(HealthUtil.getAgeFromBirthday(birth) + "岁");
        }

        if (!TextUtils.isEmpty(phone)) {
            tvTel.setText(phone);
        }

        if (height > 0) {
            // Integer division of a long: a stored 1755 shows as "175".
            tvHeight.setText(height / 10 + "");
        }

        if (weight > 0) {
            // Float division keeps the fraction: a stored 65500 shows as "65.5".
            tvWeight.setText(weight / 1000f + "");
        }

        if (!TextUtils.isEmpty(bloodType)) {
            tvBlood.setText(bloodType);
        }
        //如果不是本人，根据公开隐私，界面做处理
        if (!isSelf) {
            // For someone else's record, the tip appears and each section is hidden unless
            // publicStatus is exactly 1.
            tvPrivateTip.setVisibility(publicStatus == 1 ? View.GONE : View.VISIBLE);
            setShown(linBloodPress);
            setShown(linBloodSugar);
            setShown(linWeight);
            setShown(linMood);
            setShown(linFood);
            setShown(linSport);
            setShown(linMedical);
            setShown(linHospitalRecord);
            setShown(linDiary);
        }

    }

    /**
     * Compares against the app's localized man and woman strings, so the validator's text must
     * match those resources exactly: 1 for man, 0 for woman, -1 for anything else. A null s
     * throws, since equals is called on it.
     */
    public int parseGender(String s) {
        if (s.equals(getString(R.string.man))) {
            return 1;
        } else if (s.equals(getString(R.string.women))) {
            return 0;
        }
        return -1;
    }

    public void setShown(View v) {
        // The view is visible only when publicStatus is 1; otherwise it is removed from the layout
        // with GONE.
        v.setVisibility(publicStatus == 1 ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        //通知model层更新数据
        ((HealthDataPresenter) presenter).loadHealthData(familyId);
    }

    @Subscribe
    public void onEvent(HealthDataEvent event) {
        // Type 1000 carries the loaded objects and redraws every section in a fixed order; type
        // 1001 is passed to showError; any other type is ignored.
        switch (event.eventType) {
            case 1000:
                showBloodPressure(event.bloodPressureObj);
                showBloodSugar(event.sugarList);
                showWeight(event.weightObj);
                showMood(event.userMoodObj);
                showFood(event.foodObj);
                showSport(event.sportObj);
                showMedicine(event.medicineLogObj);
                showHospitalRecord(event.medicalObj);
                showDiary(event.diaryObj);
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;

        }
    }


    /**
     * Pixel sizes set in onCreate, before any diary can be shown; both stay 0 until then.
     */
    int imageSizeLarge;
    int imageSizeSmall;

    /**
     * 显示健康日记部分
     */
    private void showDiary(HealthDiary healthDiary) {
        // Each show method first makes its section visible again, so a section hidden by an
        // earlier load reappears when data arrives.
        linDiary.setVisibility(View.VISIBLE);
        if (healthDiary != null) {//有数据就是 显示内容布局
            // Clearing the prompt text matters: onClick opens the list page only when this text
            // differs from the go_diary prompt.
            tvDiaryData.setVisibility(View.GONE);
            tvDiaryData.setText("");
            linDiaryContent.setVisibility(View.VISIBLE);
            tvDiaryContent.setText(healthDiary.content);
            int total = 0;
            if (healthDiary.recList != null && healthDiary.recList.size() > 0) {
                total = healthDiary.recList.size();
                // At most four thumbnails are shown; any further entries in recList are ignored.
                if (total > 4) {
                    total = 4;
                }
                String picUrl1 = null, picUrl2 = null, picUrl3 = null, picUrl4 = null;
                // The cases fall through with no break, so a total of 3 fills picUrl3, picUrl2 and
                // picUrl1 and leaves picUrl4 null.
                switch (total) {
                    case 4:
                        picUrl4 = healthDiary.recList.get(3);
                    case 3:
                        picUrl3 = healthDiary.recList.get(2);
                    case 2:
                        picUrl2 = healthDiary.recList.get(1);
                    case 1:
                        picUrl1 = healthDiary.recList.get(0);
                }
                // Sizes by count. With 1, ivPic is 82 by 82 dp and stands alone. With 2, ivPic is
                // 40 wide and 82 high, and ivPic1 is 82 high. With 3, ivPic stays 40 by 82 and
                // ivPic1 is 40 high. With 4, ivPic is 40 by 40.
                ivPic.getLayoutParams().width = total == 1 ? imageSizeLarge : imageSizeSmall;//1=82
                ivPic.getLayoutParams().height = total > 3 ? imageSizeSmall : imageSizeLarge;//1,2,3=82
                ivPic1.getLayoutParams().height = total == 2 ? imageSizeLarge : imageSizeSmall;//2=82
                ivPic1.setVisibility(total > 1 ? View.VISIBLE : View.GONE);
                ivPic2.setVisibility(total > 3 ? View.VISIBLE : View.GONE);
                ivPic3.setVisibility(total > 2 ? View.VISIBLE : View.GONE);
                // Hidden views still get a load call; their URL is null, and loadImage turns that
                // into an empty Uri.
                loadImage(ivPic, picUrl1);
                loadImage(ivPic1, picUrl2);
                loadImage(ivPic2, picUrl3);
                // With three pictures ivPic2 stays GONE and the third URL is loaded into ivPic3
                // instead, so the three show in ivPic, ivPic1 and ivPic3.
                if (total == 3) {
                    loadImage(ivPic3, picUrl3);
                } else {
                    loadImage(ivPic3, picUrl4);
                }
                // With pictures, the card gets a white background and up to three text lines;
                // without pictures it uses common_bg and two lines.
                linDiaryContent.setBackgroundResource(R.color.white);
                tvDiaryContent.setMaxLines(3);
                relImg.setVisibility(View.VISIBLE);
            } else {
                relImg.setVisibility(View.GONE);
                linDiaryContent.setBackgroundResource(R.color.common_bg);
                tvDiaryContent.setMaxLines(2);
            }


        } else {

            // With no diary, the owner sees the go_diary prompt, which onClick uses to open the
            // add page; for anyone else the whole section is removed.
            tvDiaryData.setVisibility(View.VISIBLE);
            linDiaryContent.setVisibility(View.GONE);
            if (isSelf) {
                tvDiaryData.setText(R.string.go_diary);
            } else {
                linDiary.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null or empty URL becomes "" before Uri.parse, and the common_bg color is passed as both
     * the placeholder and the error resource.
     */
    public void loadImage(ImageView view, String url) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), view, Uri.parse(url), true, true, R.color.common_bg, R.color.common_bg);
    }

    /**
     * 显示住院记录部分
     */
    private void showHospitalRecord(HealthDiary medicalObj) {
        // The final GONE below overrides whatever the branches choose, so this section ends up
        // hidden after every load even though its views are still filled.
        linHospitalRecord.setVisibility(View.VISIBLE);
        if (medicalObj != null) {
            tvRecordData.setVisibility(View.GONE);
            linRecordContent.setVisibility(View.VISIBLE);
            tvHospitalName.setText(medicalObj.title);
            tvDepartName.setText(medicalObj.deptName);
            tvRecordType.setText(medicalObj.consultTypeName);
        } else {
            tvRecordData.setVisibility(View.VISIBLE);
            linRecordContent.setVisibility(View.GONE);
            if (isSelf) {
                tvRecordData.setText(R.string.go_record_hospital);
            } else {
                linHospitalRecord.setVisibility(View.GONE);
            }
        }
        //始终隐藏
        linHospitalRecord.setVisibility(View.GONE);
    }

    /**
     * 显示用药监控
     */
    private void showMedicine(MedicineLog medicineLogObj) {
        linMedical.setVisibility(View.VISIBLE);
        // Content is shown only when both the log and its medicineObj exist; a log without a
        // medicine counts as empty.
        if (medicineLogObj != null && medicineLogObj.medicineObj != null) {
            tvMedicalLogData.setVisibility(View.GONE);
            reMedicalContent.setVisibility(View.VISIBLE);
            MedicineInfo medicineInfo = medicineLogObj.medicineObj;
            // The unit code picks the icon: 1019101101 gives ic_slice, 1019101102 gives ic_ml, and
            // every other value, 0 included, gives ic_pack.
            if (medicineInfo.unit == 1019101101L) {
                ivUnit.setImageResource(R.drawable.ic_slice);
            } else if (medicineInfo.unit == 1019101102L) {
                ivUnit.setImageResource(R.drawable.ic_ml);
            } else {
                ivUnit.setImageResource(R.drawable.ic_pack);
            }
            tvMedicalName.setText(medicineInfo.barName);
            // numPill is shown as a plain number; the unit is shown only by the icon beside it.
            tvDayNumber.setText(String.valueOf(medicineInfo.numPill));
        } else {
            tvMedicalLogData.setVisibility(View.VISIBLE);
            reMedicalContent.setVisibility(View.GONE);
            if (isSelf) {
                // Unlike the other sections, onClick always opens MedicineRecordFragment here, so
                // this prompt text plays no part in choosing a page.
                tvMedicalLogData.setText(R.string.go_medial);
            } else {
                linMedical.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 显示运动记录部分
     */
    private void showSport(Sport sportObj) {
        linSport.setVisibility(View.VISIBLE);
        if (sportObj != null) {
            tvSportData.setVisibility(View.GONE);
            // As with the diary, clearing the text makes onClick open the list page instead of the
            // add page.
            tvSportData.setText("");
            linSportContent.setVisibility(View.VISIBLE);
            tvSportType.setText(HealthUtil.getSportStringRes(sportObj.sportType));
            // The value from getDistance is joined directly to the distance_unit string.
            tvDistance.setText(sportObj.getDistance() + getString(R.string.distance_unit));


        } else {
            tvSportData.setVisibility(View.VISIBLE);
            linSportContent.setVisibility(View.GONE);
            if (isSelf) {
                tvSportData.setText(R.string.go_sport);
            } else {
                linSport.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 显示饮食记录部分
     */
    private void showFood(Food foodObj) {
        linFood.setVisibility(View.VISIBLE);
        if (foodObj != null) {
            tvFoodData.setVisibility(View.GONE);
            tvFoodData.setText("");
            linFoodContent.setVisibility(View.VISIBLE);
            // Only the first image is used. With a null or empty imgList the URL is "", and the
            // default food drawable is passed as the placeholder and error image.
            List<String> urlList = foodObj.imgList;
            String url = null;
            if (urlList != null && urlList.size() > 0) {
                url = urlList.get(0);
            } else {
                url = "";
            }
            ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), ivFoodImage, Uri.parse(url), true, R.drawable.ic_food_default, R.drawable.ic_food_default);
            tvFoodContent.setText(foodObj.content);
        } else {
            tvFoodData.setVisibility(View.VISIBLE);
            linFoodContent.setVisibility(View.GONE);
            if (isSelf) {
                tvFoodData.setText(R.string.go_food);
            } else {
                linFood.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示心情
     */
    private void showMood(MotionInfo userMoodObj) {
        linMood.setVisibility(View.VISIBLE);
        if (userMoodObj != null) {
            // Mood has a single text view that holds either the mood name or the go_motion prompt;
            // onClick tells the two apart by comparing this text with the prompt.
            tvMoodData.setText(userMoodObj.moodName);
        } else if (isSelf) {
            tvMoodData.setText(R.string.go_motion);
        } else {
            linMood.setVisibility(View.GONE);
        }
    }

    /**
     * 显示体重
     */
    private void showWeight(Weight weightObj) {
        linWeight.setVisibility(View.VISIBLE);
        if (weightObj != null) {
            // Formatted to one decimal by HealthUtil and followed by weight_unit. The same view
            // holds the go_weight prompt when there is no record, and onClick compares against
            // that prompt.
            tvWeightData.setText(HealthUtil.formatOneDecimal(weightObj.weight) + getString(R.string.weight_unit));
        } else if (isSelf) {
            tvWeightData.setText(R.string.go_weight);
        } else {
            linWeight.setVisibility(View.GONE);
        }
    }

    /**
     * 展示血糖
     */
    private void showBloodSugar(List<BloodSugar> sugarList) {
        linBloodSugar.setVisibility(View.VISIBLE);
        // Each of the seven slots asks the presenter to format the list for one fixed code, so
        // every slot gets text even when the list is null or empty.
        tvBreakfastBefore.setText(((HealthDataPresenter) presenter).formatBloodSugar(sugarList, 1025102L));
        tvBreakfastAfter.setText(((HealthDataPresenter) presenter).formatBloodSugar(sugarList, 1025103L));
        tvLunchBefore.setText(((HealthDataPresenter) presenter).formatBloodSugar(sugarList, 1025104L));
        tvLunchAfter.setText(((HealthDataPresenter) presenter).formatBloodSugar(sugarList, 1025105L));
        tvDinnerBefore.setText(((HealthDataPresenter) presenter).formatBloodSugar(sugarList, 1025106L));
        tvDinnerAfter.setText(((HealthDataPresenter) presenter).formatBloodSugar(sugarList, 1025107L));
        tvDawn.setText(((HealthDataPresenter) presenter).formatBloodSugar(sugarList, 1025101L));
        // The list is kept as the section's tag; onClick opens the history page only when it holds
        // at least one reading.
        linBloodSugar.setTag(sugarList);
        // Unlike the other sections, the owner sees no prompt here, only the formatted empty
        // slots; anyone else loses the section when there are no readings.
        if (!isSelf && (sugarList == null || sugarList.size() == 0)) {
            linBloodSugar.setVisibility(View.GONE);
        }
    }


    /**
     * 显示血压
     */
    private void showBloodPressure(BloodPressure bloodPressureObj) {
        linBloodPress.setVisibility(View.VISIBLE);
        if (bloodPressureObj == null) {
            linBloodPress.setTag(null);
            if (isSelf) {
                // The owner sees a dash in each of the three values, and the null tag set above
                // makes onClick open the add page.
                tvPreHigh.setText("-");
                tvPreLow.setText("-");
                tvPrePulse.setText("-");
            } else {
                linBloodPress.setVisibility(View.GONE);
            }
        } else {
            // The tag is set only here and is cleared when a later load returns no record.
            linBloodPress.setTag(bloodPressureObj);
            tvPreHigh.setText(String.valueOf(bloodPressureObj.preHigh));
            tvPreLow.setText(String.valueOf(bloodPressureObj.preLow));
            tvPrePulse.setText(String.valueOf(bloodPressureObj.prePulse));
        }
    }

    @Subscribe
    public void onEvent(DocumentUpdateEvent event) {
        // Type 1000 flips the local publicStatus and its icon without reading the value back: 1
        // becomes 0 with the private icon, any other value becomes 1 with the public icon. Type
        // 1001 goes to showError.
        switch (event.eventType) {
            case 1000:
                if (publicStatus == 1) {
                    btnMenu.setImageResource(R.drawable.ic_private);
                    publicStatus = 0;
                } else {
                    btnMenu.setImageResource(R.drawable.ic_public);
                    publicStatus = 1;
                }
                ToastUtil.show(getContext(), R.string.update_success);
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // The fragment's own arguments bundle is changed in place and passed on, so each opened
        // page receives "editable" and "familyId" along with the userInfo or familyInfo entries
        // already in it.
        Bundle bundle = getArguments();
        bundle.putBoolean("editable", isSelf);
        bundle.putLong("familyId", familyId);
        switch (v.getId()) {
            case R.id.btn_menu:
                //更新公开隐私设置
                ((HealthDataPresenter) presenter).updatePublicStatus(ISATApplication.getFamilyId(), publicStatus);
                break;
            case R.id.lin_blood_press:
                // A non-null tag is set by showBloodPressure only when a record exists, and leads
                // to the history page; otherwise the add page opens.
                if (linBloodPress.getTag() != null) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), BloodPressureHistoryFragment.class.getName(), bundle);
                } else {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), BloodPressureAddFragment.class.getName(), bundle);
                }
                break;
            case R.id.lin_blood_sugar:
                // The tag is the list stored by showBloodSugar and is null before the first data
                // event, which also sends the user to the add page.
                List<BloodSugar> sugarList = (List<BloodSugar>) linBloodSugar.getTag();
                if (sugarList != null && sugarList.size() > 0) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), BloodSugarHistoryFragment.class.getName(), bundle);
                } else {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), BloodSugarAddFragment.class.getName(), bundle);
                }
                break;
            case R.id.lin_weight:
                // Text equal to the go_weight prompt means there is no record, so the add page
                // opens; any other text opens the history page.
                if (tvWeightData.getText().toString().equals(getString(R.string.go_weight))) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), WeightAddFragment.class.getName(), bundle);
                } else {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), WeightHistoryFragment.class.getName(), bundle);
                }
                break;
            case R.id.lin_mood:
                // The go_motion prompt opens MotionDataFragment; a shown mood name opens
                // MotionDayFragment.
                if (tvMoodData.getText().toString().equals(getString(R.string.go_motion))) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), MotionDataFragment.class.getName(), bundle);
                } else {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), MotionDayFragment.class.getName(), bundle);
                }
                break;
            case R.id.lin_food:
                // showFood clears this text when a record exists, so only the prompt leads to the
                // add page.
                if (tvFoodData.getText().toString().equals(getString(R.string.go_food))) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), FoodAddFragment.class.getName(), bundle);
                } else {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), FoodListFragment.class.getName(), bundle);
                }
                break;
            case R.id.lin_sport:
                // showSport clears this text when a record exists, so only the go_sport prompt
                // leads to SportAddFragment.
                if (tvSportData.getText().toString().equals(getString(R.string.go_sport))) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), SportAddFragment.class.getName(), bundle);
                } else {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), SportListFragment.class.getName(), bundle);
                }
                break;
            case R.id.lin_medical:
                ActivityLauncher.startCommonPageWithBundle(getContext(), MedicineRecordFragment.class.getName(), bundle);
                break;
            case R.id.lin_hospital_record:
                if (tvRecordData.getText().toString().equals(getString(R.string.go_record_hospital))) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), AddHospitalRecordFragment.class.getName(), bundle);
                } else {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), HealthReportFragment.class.getName(), bundle);
                }
                break;
            case R.id.lin_diary:
                // showDiary clears this text when a diary exists, so the list page opens then; the
                // go_diary prompt leads to the add page.
                if (tvDiaryData.getText().toString().equals(getString(R.string.go_diary))) {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), DiaryAddFragment.class.getName(), bundle);
                } else {
                    ActivityLauncher.startCommonPageWithBundle(getContext(), HealthDiaryListFragment.class.getName(), bundle);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_health_document;
    }
}
