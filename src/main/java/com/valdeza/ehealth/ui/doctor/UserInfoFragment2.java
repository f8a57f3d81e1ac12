/*
 * Edits the signed-in user's profile, with the avatar, nickname, real name, sex, birth date,
 * height, weight, blood type, bound phone and ID card. onCreate picks the user from the arguments
 * or the application, and loadData turns it into row text. Row clicks open input pages, dialogs or
 * pickers, and their results come back through onActivityResult or listener callbacks that rewrite
 * rows and the height, weight and bloodType fields. The save menu goes through onCommitAction to
 * the presenter, and a successful UpdateUserInfoEvent copies the rows into the application's user
 * and closes the screen. The avatar runs from the photo menu through the picker and a crop into
 * avatarPath, then to an upload whose FileUploadEvent stores the new URL.
 */
package com.valdeza.ehealth.ui.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FileUploadEvent;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.event.UpdateUserInfoEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.settings.UserInputFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.ui.widget.dialog.ListDialog;
import com.valdeza.ehealth.ui.widget.dialog.PhotoMenuDialog;
import com.valdeza.ehealth.ui.widget.dialog.RulerDialog;
import com.valdeza.ehealth.ui.widget.dialog.SexDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.FileUtil;
import com.valdeza.ehealth.util.IdCardValidator;
import com.valdeza.lib.util.ToastUtil;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

public class UserInfoFragment2 extends BaseFragment implements View.OnClickListener, RulerDialog.OnRulerConfirmListener, ListDialog.OnDictSelectedListener {
    /**
     * onResume replaces this with the application's user, so a user passed in the arguments only
     * lasts until the first resume.
     */
    UserInfo userInfo;
    RelativeLayout avatarLayout;
    ImageView avatarView;
    @ViewInject(R.id.item_nickName)
    UserInfoItem nickNameItem;
    @ViewInject(R.id.item_sex)
    UserInfoItem sexItem;
    @ViewInject(R.id.item_bir)
    UserInfoItem birthItem;
    @ViewInject(R.id.item_height)
    UserInfoItem heightItem;
    @ViewInject(R.id.item_weight)
    UserInfoItem weightItem;
    @ViewInject(R.id.item_blood)
    UserInfoItem bloodItem;
    @ViewInject(R.id.item_bind_phone)
    UserInfoItem bindPhoneItem;
    @ViewInject(R.id.item_userName)
    UserInfoItem userNameItem;
    @ViewInject(R.id.item_user_auth)
    UserInfoItem authItem;
    @ViewInject(R.id.tv_auth)
    TextView authTextView;
    /**
     * Height is kept in tenths of a centimetre and weight in grams, so 1755 shows as "175cm" and
     * 65500 as "65.5kg".
     */
    long height;
    long weight;
    String bloodType;

    /**
     * The crop step writes the avatar to this file, and the REQUEST_CROP branch reads it back from
     * here rather than from the returned intent.
     */
    String avatarPath = StoragePaths.cacheDir + "promoAva.jpg";

    @Override
    public BasePresenter createPresenter() {
        return createUserPresenter();
    }

    public UserPresenter createUserPresenter() {
        return new UserPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    public int getMenuId() {
        return R.menu.save_menu;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userInfo = bundle.getParcelable("userInfo");
        }
        if (userInfo == null) {
            userInfo = ISATApplication.getUserInfo();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.user_info);
    }

    @Override
    public void onCommitAction() {
        // A visible auth label means the ID card is already verified, so the stored idCardAuth is
        // sent without a check. Otherwise an empty entry is allowed, but a non-empty one must
        // validate to "YES".
        if (!this.authTextView.isShown()) {
            String authStr = authItem.getValue();
            IdCardValidator validator = new IdCardValidator();
            if (!TextUtils.isEmpty(authStr) && !validator.validate(authStr).equals("YES")) {
                ToastUtil.show(getContext(), R.string.please_input_correct_idcard);
            } else {
                saveUserInfo();
            }
        } else {
            saveUserInfo();
        }

    }

    public void saveUserInfo() {
        // The rows hold prompt text when nothing was chosen, and the prompt is turned into null so
        // it is never saved as a real name or birth date.
        String birth = birthItem.getValue();
        if (birth.equals(getString(R.string.please_chose))) {
            birth = null;
        }
        String username = userNameItem.getValue();
        if (username.equals(getString(R.string.please_input))) {
            username = null;
        }
        UserPresenter presenter = (UserPresenter) this.presenter;
        // Sex is read back from the row text, and the ID card argument is the stored idCardAuth
        // when already verified, otherwise the typed row value.
        presenter.updateUserInfo(nickNameItem.getValue(), getGenderCode(), birth, username, height, weight, bloodType,
                authTextView.isShown() ? userInfo.idCardAuth : authItem.getValue(), userInfo.idCardAuth);
    }


    @Override
    public void initViews() {
        avatarLayout = (RelativeLayout) rootView.findViewById(R.id.re_ava);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_ava);
        avatarLayout.setOnClickListener(this);
        nickNameItem.setOnClickListener(this);
        sexItem.setOnClickListener(this);
        birthItem.setOnClickListener(this);
        userNameItem.setOnClickListener(this);
        bindPhoneItem.setOnClickListener(this);
        authItem.setOnClickListener(this);
        heightItem.setOnClickListener(this);
        weightItem.setOnClickListener(this);
        bloodItem.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        LogUtil.i("initData userInfo\uff1a" + userInfo);
        if (userInfo == null)
            return;

        // The gender-based default avatar is passed as both fallback resources for the photo URL.
        int resId = AvatarRes.getDocAvatar(userInfo.gender, false);
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), avatarView, Uri.parse(userInfo.getPhotoUrl()), true, resId, resId);
        nickNameItem.setValue(userInfo.nickName);
        if (TextUtils.isEmpty(userInfo.userName)) {
            userNameItem.setValue(getString(R.string.please_input));
        } else {
            userNameItem.setValue(userInfo.userName);
        }
        if (TextUtils.isEmpty(userInfo.birth)) {
            birthItem.setValue(getString(R.string.please_chose));
        } else {
            birthItem.setValue(userInfo.birth);
        }
        // Codes other than 1 and 0 show the "please choose" prompt, and getGenderCode later reads
        // that prompt back as -1.
        if (genderText(userInfo.gender).equals(getString(R.string.other))) {
            sexItem.setValue(getString(R.string.please_chose));
        } else {
            sexItem.setValue(genderText(userInfo.gender));
        }

        height = userInfo.height;
        if (height > 0) {
            // Integer division drops the tenths, so 1759 also shows as "175cm".
            heightItem.setValue(height / 10 + "cm");
        } else {
            heightItem.setValue(getString(R.string.go_setting));
        }
        weight = userInfo.weight;
        if (weight > 0) {
            weightItem.setValue(weight / 1000.0f + "kg");
        } else {
            weightItem.setValue(getString(R.string.go_setting));
        }
        bloodType = userInfo.blood;
        if (TextUtils.isEmpty(bloodType)) {
            bloodItem.setValue(getString(R.string.go_select));
        } else {
            bloodItem.setValue(bloodType);
        }
        bindPhoneItem.setValue(userInfo.getBindPhone());
        // With a valid ID card this also overwrites the sex and birth rows with values taken from
        // the card.
        showAuth(userInfo.idCardAuth);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the application's user on every resume. When idCardAuth is empty only the label
        // is hidden and the rows are left unchanged.
        userInfo = ISATApplication.getUserInfo();
        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.idCardAuth)) {
                this.authTextView.setVisibility(View.GONE);
            } else {
                showAuth(userInfo.idCardAuth);
            }
        }
    }

    private void showAuth(String auth) {
        // local is true here, so the row shows the user's getShowCard() value, while the
        // validation below still runs on auth itself.
        this.authTextView.setVisibility(TextUtils.isEmpty(auth) ? View.GONE : View.VISIBLE);
        setAuthValue(auth, true);
    }

    /**
     * Shows the ID card value; a valid ID card also fills in sex and birth date.
     */
    public void setAuthValue(String auth, boolean local) {
        // local is true for the stored card and false for a value typed on the input page (request
        // 102). The validator's sex and birth are read only after validate returns "YES".
        if (local) {
            this.authItem.setValue(userInfo.getShowCard());
        } else {
            this.authItem.setValue(auth);
        }

        IdCardValidator validator = new IdCardValidator();
        if (validator.validate(auth).equals("YES")) {
            this.sexItem.setValue(validator.sex);
            this.birthItem.setValue(validator.getBirth());
        }

    }

    @Override
    public void onClick(View v) {
        // This local user shadows the field and gates which rows may be edited.
        UserInfo userInfo = ISATApplication.getUserInfo();
        Bundle bundle = new Bundle();
        // Request codes 100 to 103 match the cases in onActivityResult, which reads each result
        // from the "content" extra.
        switch (v.getId()) {
            case R.id.re_ava:
                new PhotoMenuDialog(getContext(), this).showAtBottom();
                break;
            case R.id.item_nickName:
                bundle.putString("content", nickNameItem.getValue());
                bundle.putInt("type", 100);
                ActivityLauncher.startCommonPageForResult(getActivity(), UserInputFragment.class.getName(), bundle, 100);
                break;
            case R.id.item_userName:
                // The real name can be edited when there is no ID auth, or when there is one but
                // the name is still empty.
                if (userInfo != null && (TextUtils.isEmpty(userInfo.idCardAuth) ||
                        (!TextUtils.isEmpty(userInfo.idCardAuth) && TextUtils.isEmpty(userInfo.userName)))) {
                    bundle.putString("content", userNameItem.getValue());
                    bundle.putInt("type", 101);
                    ActivityLauncher.startCommonPageForResult(getActivity(), UserInputFragment.class.getName(), bundle, 101);
                }
                break;
            case R.id.item_user_auth:
                // The ID card, sex and birth rows can be edited only before ID auth, since a
                // verified card fills sex and birth.
                if (userInfo != null && TextUtils.isEmpty(userInfo.idCardAuth)) {
                    bundle.putString("content", authItem.getValue());
                    bundle.putInt("type", 102);
                    ActivityLauncher.startCommonPageForResult(getActivity(), UserInputFragment.class.getName(), bundle, 102);
                }
                break;
            case R.id.item_sex:
                if (userInfo != null && TextUtils.isEmpty(userInfo.idCardAuth)) {
                    showGenderDialog();
                }
                break;
            case R.id.item_bir:
                if (userInfo != null && TextUtils.isEmpty(userInfo.idCardAuth)) {
                    showBirthPicker(birthItem.getValue());
                }
                break;
            case R.id.item_height:
                // The third argument, 101 or 102, comes back as resId in onRulerConfirm and tells
                // whether height or weight was set.
                RulerDialog dialog = new RulerDialog(getContext(), height, 101, this);
                dialog.showAtBottom();
                break;
            case R.id.item_weight:
                dialog = new RulerDialog(getContext(), weight, 102, this);
                dialog.showAtBottom();
                break;
            case R.id.item_blood:
                ListDialog listDialog = new ListDialog(getContext(), bloodType, R.array.blood_array, this);
                listDialog.showAtBottom();
                break;
            case R.id.item_bind_phone:
                // This page is started from the fragment itself, so result 103 with the new phone
                // arrives in this onActivityResult.
                bundle.putLong("type", 1000100112L);
                startActivityForResult(ActivityLauncher.buildCommonIntentWithBundle(getContext(), ChangePhoneFragment.class.getName(), bundle), 103);
                break;
            // The tv_menu ids belong to the PhotoMenuDialog, which got this fragment as its click
            // listener. They are camera, gallery, and a preview of the current photo URL.
            case R.id.tv_menu1:
                openPhotoPicker(true);
                break;
            case R.id.tv_menu2:
                openPhotoPicker(false);
                break;
            case R.id.tv_menu3:
                if (userInfo != null) {
                    String strUrl = userInfo.getPhotoUrl();
                    List<LocalMedia> localPictureList = new ArrayList<>();
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(strUrl);
                    localPictureList.add(localMedia);
                    PictureSelector.create(this)
                            .externalPicturePreview(0, localPictureList);
                }
                break;
        }
    }

    public void openPhotoPicker(boolean isCamera) {
        // Single image selection, with camera shots written to the cache dir. The result comes
        // back as CHOOSE_REQUEST.
        PictureSelector selector = PictureSelector.create(this);
        PictureSelectionModel model;
        if (isCamera) {
            model = selector.openCamera(PictureMimeType.ofImage());
        } else {
            model = selector.openGallery(PictureMimeType.ofImage()).isCamera(false);
        }
        model.selectionMode(PictureConfig.SINGLE)
                .setOutputCameraPath(StoragePaths.cacheDir)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private void showGenderDialog() {
        // The dialog starts on the code derived from the current row text.
        SexDialog sexDialog = new SexDialog(getContext(), getGenderCode(), new SexDialog.OnSexSelectedListener() {
            @Override
            public void onSexSelected(int sex) {
                sexItem.setValue(genderText(sex));
            }
        });
        sexDialog.showAtBottom();
    }


    /**
     * @return 1 for man, 0 for women, -1 if not chosen
     */
    public int getGenderCode() {
        // The displayed text is the only source of sex, so any text other than the two localized
        // strings, such as the prompt, gives -1.
        if (sexItem.getValue().equals(getString(R.string.man))) {
            return 1;
        } else if (sexItem.getValue().equals(getString(R.string.women))) {
            return 0;
        }
        return -1;
    }

    public String genderText(int gender) {
        // This is the inverse of getGenderCode, and any other code maps to the "other" string.
        if (gender == 1) {
            return getString(R.string.man);
        } else if (gender == 0) {
            return getString(R.string.women);
        }
        return getString(R.string.other);
    }


    /****************************     event callback      *****************************/
    @Subscribe
    public void onEvent(FileUploadEvent event) {
        // Only uploads tagged with the id passed to uploadBitmap are handled. eventType 1000 is
        // success and 1001 is an error.
        if (event.tabId != 1004100100L)
            return;
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.upload_user_photo_success);
                UserInfo userInfo = ISATApplication.getUserInfo();
                if (userInfo != null) {
                    // Only the application's copy gets the new URL, because avatarView already
                    // shows the cropped bitmap.
                    userInfo.setPhotoUrl(event.fileUrl);
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(UpdateUserInfoEvent event) {
        // eventType 1000 means the update succeeded. The values sent are rebuilt from the rows and
        // fields, with prompt text mapped back to null as in saveUserInfo.
        switch (event.eventType) {
            case 1000:
                UserInfo user = ISATApplication.getUserInfo();
                if (user != null) {
                    user.nickName = nickNameItem.getValue();
                    user.userName = userNameItem.getValue().equals(getString(R.string.please_input)) ? null : userNameItem.getValue();
                    user.gender = getGenderCode();
                    user.birth = birthItem.getValue().equals(getString(R.string.please_chose)) ? null : birthItem.getValue();
                    user.idCard = authItem.getValue();
                    user.height = height;
                    user.weight = weight;
                    user.blood = bloodType;
                }

                ToastUtil.show(getContext(), R.string.edit_person_info_success);
                // Closes the hosting activity, so the screen is left only after a successful save.
                getActivity().finish();
                break;
            case 1001:
                showError(event);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
        // For requests 100 to 103 the new text arrives in the "content" extra, and it stays null
        // when no intent came back.
        String value = null;
        if (data != null) {
            value = data.getStringExtra("content");
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    nickNameItem.setValue(value);
                    break;
                case 101:
                    userNameItem.setValue(value);
                    break;
                case 102:
                    setAuthValue(value, false);
                    break;
                case 103:
                    bindPhoneItem.setValue(value);
                    break;
                // The cropped image is read from avatarPath. If it cannot be decoded the method
                // returns without showing or uploading anything.
                case BitmapUtil.REQUEST_CROP:
                    // cropped avatar: show it and upload it
                    if (data != null) {
                        Bitmap bitmap = BitmapUtil.decodeUri(Uri.fromFile(new File(avatarPath)));
                        if (bitmap == null)
                            return;
                        avatarView.setImageBitmap(bitmap);
                        ((UserPresenter) presenter).uploadBitmap(bitmap, 1004100100L);
                    }
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    // picked photo: crop it into avatarPath
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        String fileName = selectList.get(0).getPath();
                        String dest = FileUtil.getFilePath(getContext(), new File(fileName));
                        BitmapUtil.cropImage(this, dest, avatarPath);
                    }
                    break;
            }
        }
    }

    /**
     * Only year, month and day are selectable, and the chosen date is formatted back into the
     * birth row.
     */
    public void showBirthPicker(String value) {
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                birthItem.setValue(DateUtil2.formatDate(date.getTime()));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("\u5e74", "\u6708", "\u65e5", "", "", "")
                .isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0F)
                .build();

        // The picker opens on the date parsed from the current row text, wrapped in a Calendar for
        // setDate.
        Date date = DateUtil2.parseDate(value);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        pvTime.setDate(calendar);

        pvTime.show();
    }


    @Override
    public void onDictSelected(Dict dict, int resId) {
        // The dictionary name is both stored and displayed as the blood type.
        bloodType = dict.dictName;
        bloodItem.setValue(bloodType);
    }

    @Override
    public void onRulerConfirm(float value, int resId) {
        // value is in cm or kg. For 175.5 the height becomes 1755 and shows "176cm", and for 65.5
        // the weight becomes 65500 and shows "65.5kg".
        if (resId == 101) {
            height = Math.round(value * 10);
            heightItem.setValue(Math.round(value) + "cm");
        } else if (resId == 102) {
            weight = Math.round(value * 1000);
            weightItem.setValue(value + "kg");
        }
    }


    @Subscribe
    public void onEvent(MyInfoEvent event) {
        // eventType 1002 reloads the user through the presenter, using the userId of the field
        // userInfo.
        if (event.eventType == 1002) {
            ((UserPresenter) presenter).getUserInfo(userInfo.userId);
        }
    }
}
