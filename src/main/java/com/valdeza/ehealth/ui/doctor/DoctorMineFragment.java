/*
 * Shows the doctor's home page. loadData fills the name and avatar from the cached UserInfo and
 * the title and certification state from the cached DoctorDetail, then asks the presenter for the
 * guide author id. Each click either opens another page through ActivityLauncher or goes through
 * the same pick, crop and upload avatar flow as the edit screen. onResume requests fresh user
 * info, and a successful MyInfoEvent reruns loadData. The uploading flag keeps that reload from
 * running while a new avatar is being cropped or uploaded.
 */
package com.valdeza.ehealth.ui.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FileUploadEvent;
import com.valdeza.ehealth.event.GuideAuthorGetEvent;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.coupon.RecommendFragment;
import com.valdeza.ehealth.ui.news.PublisherFragment;
import com.valdeza.ehealth.ui.settings.SettingFragment;
import com.valdeza.ehealth.ui.settings.SystemMessageFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.ui.widget.dialog.PhotoMenuDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.FileUtil;
import com.valdeza.ehealth.util.StatusBarUtil;
import com.valdeza.lib.util.ToastHelper;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DoctorMineFragment extends BaseFragment implements View.OnClickListener {

    ImageView avatarView;

    TextView nameView;

    TextView orgTitleView;

    TextView authView;

    TextView practiceView;

    UserInfoItem userInfoItem;

    UserInfoItem settingItem;

    UserInfoItem qrCodeItem;

    UserInfoItem prizeItem;

    UserInfoItem newsGuideItem;

    RelativeLayout topLayout;

    ImageView messageView;

    /**
     * Set when a picked image goes to crop, and cleared by a FileUploadEvent with a matching tab
     * id or when the crop yields no image. While it is set, onResume skips reloading user info, so the reload does not run while
     * the new avatar is pending.
     */
    boolean uploading = false;

    /**
     * Same file name in the cache dir as DoctorInfoEditFragment uses, so the two screens crop into
     * the same file.
     */
    String photoPath = StoragePaths.cacheDir + "promoAva.jpg";

    /**
     * Author id passed to the news guide page. It keeps this default until a GuideAuthorGetEvent
     * from this presenter supplies a non-zero id.
     */
    long authorId = 978152033368449024L;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public UserPresenter newPresenter() {
        return new UserPresenter();
    }

    @Override
    public void initViews() {
        avatarView = rootView.findViewById(R.id.iv_ava);
        avatarView.setOnClickListener(this);
        nameView = rootView.findViewById(R.id.tv_name);
        orgTitleView = rootView.findViewById(R.id.tv_org_title);
        authView = rootView.findViewById(R.id.tv_auth);
        practiceView = rootView.findViewById(R.id.tv_practice_background);
        settingItem = rootView.findViewById(R.id.set_item);
        authView.setOnClickListener(this);
        practiceView.setOnClickListener(this);
        settingItem.setOnClickListener(this);

        qrCodeItem = rootView.findViewById(R.id.ercode_item);
        qrCodeItem.setOnClickListener(this);

        userInfoItem = rootView.findViewById(R.id.sil_user_info);
        userInfoItem.setOnClickListener(this);

        prizeItem = rootView.findViewById(R.id.prize_item);
        prizeItem.setOnClickListener(this);

        newsGuideItem = rootView.findViewById(R.id.news_guide_item);
        newsGuideItem.setOnClickListener(this);

        topLayout = rootView.findViewById(R.id.re_top);
        // From API 21 the top block's top margin becomes the status bar height plus 10dp. The cast
        // requires the parent to use LinearLayout params.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            LinearLayout.LayoutParams lp  = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            lp.topMargin = StatusBarUtil.getStatusBarHeight(getContext()) + DensityUtil.dp2px(getContext(), 10.0F);
        }

        messageView = rootView.findViewById(R.id.iv_message);
        messageView.setOnClickListener(this);

        super.initViews();
    }

    @Override
    public void loadData() {
        UserInfo userInfo = ISATApplication.getUserInfo();
        if (userInfo != null) {
            nameView.setText(userInfo.getDocName());

            int res = AvatarRes.getDocAvatar(userInfo.gender, true);
            ImageLoaderFactory.getInstance().displayImageFull(getContext(), avatarView, Uri.parse(userInfo.getPhotoUrl()), true, true, res, res);
        }

        // Title and certification come from the expert detail and the name and avatar from the
        // user info. Either part is skipped when its cache is null, and the guide author request
        // is sent in every case.
        DoctorDetail expertDetail = ISATApplication.getExpertDetail();
        if (expertDetail != null) {
            orgTitleView.setText(expertDetail.getShowTitle());

            // Only statusCheck 1 shows the certified text and the top icon; any other value shows
            // the not-certified text and icon.
            if (expertDetail.statusCheck == 1) {
                authView.setText(R.string.physician_certification);
                authView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_auth_ok, 0, 0);
            }else{
                authView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_auth_none, 0, 0);
                authView.setText(getString(R.string.physician_certification_none));
            }
        }

        ((UserPresenter) presenter).getGuideAuthor();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_doctor_mine;
    }

    /***
     * 设置界面标题
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isShowBackIcon() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The dialog is built on every click but shown only in the iv_ava case. Its menu items
        // then come back into this method as tv_menu1..3.
        PhotoMenuDialog dialog = new PhotoMenuDialog(getContext(),this);

        switch (v.getId()) {
            case R.id.iv_ava:
                dialog.showAtBottom();
                break;
            case R.id.tv_practice_background:
                ActivityLauncher.startCommonPage(getContext(), PracticeBackgroundFragment.class.getName());
                break;
            case R.id.tv_auth:
                ActivityLauncher.startCommonPage(getContext(), DoctorAuthFragment.class.getName());
                break;
            case R.id.sil_user_info:
                ActivityLauncher.startCommonPage(getContext(), DoctorInfoEditFragment.class.getName());
                break;
            case R.id.ercode_item:
                ActivityLauncher.startCommonPage(getContext(), QrCodeFragment.class.getName());
                break;
            case R.id.set_item:
                ActivityLauncher.startCommonPage(getContext(), SettingFragment.class.getName());
                break;
            case R.id.tv_menu1:
                openPhotoPicker(true);
                break;
            case R.id.tv_menu2:
                openPhotoPicker(false);
                break;
            case R.id.prize_item:
                ActivityLauncher.startCommonPage(getContext(), RecommendFragment.class.getName());
                break;
            case R.id.news_guide_item:
                // The publisher page gets an AuthorInfo with only the id set and empty name and
                // description, stored under the key "publisher".
                AuthorInfo authorInfo = new AuthorInfo();
                authorInfo.authorId = authorId;
                authorInfo.authorName = "";
                authorInfo.desp = "";
                Bundle b = new Bundle();
                b.putParcelable("publisher", authorInfo);
                ActivityLauncher.startCommonPageWithBundle(getContext(), PublisherFragment.class.getName(), b);
                break;
            // Previews the cached user's photo URL as a one-item list. It does nothing when there
            // is no user or the URL is empty.
            case R.id.tv_menu3:
                UserInfo userInfo = ISATApplication.getUserInfo();
                String photoUrl = null;
                if(userInfo != null) {
                    photoUrl = userInfo.getPhotoUrl();
                }
                if(!TextUtils.isEmpty(photoUrl)) {
                    List<LocalMedia> medias = new ArrayList<>();
                    LocalMedia m = new LocalMedia();
                    m.setPath(photoUrl);
                    medias.add(m);
                    PictureSelector.create(this).externalPicturePreview(0, medias);
                }
                break;
            case R.id.iv_message:
                ActivityLauncher.startCommonPage(getContext(), SystemMessageFragment.class.getName());
                break;
        }
    }

    /**
     * Single-image camera or gallery pick, with camera output in the cache dir. The result returns
     * as CHOOSE_REQUEST.
     */
    public void openPhotoPicker(boolean isCamera) {
        PictureSelector selector = PictureSelector.create(this);
        PictureSelectionModel model;
        if(isCamera) {
            model = selector.openCamera(PictureMimeType.ofImage());
        }else {
            model = selector.openGallery(PictureMimeType.ofImage()).isCamera(false);
        }
        model.selectionMode(PictureConfig.SINGLE)
                .setOutputCameraPath(StoragePaths.cacheDir)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every crop result before resultCode is checked, so a cancelled crop also
        // lets the next onResume reload.
        if (requestCode == BitmapUtil.REQUEST_CROP) {
            uploading = false;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                    if (medias != null && medias.size() > 0) {
                        // Set as soon as a crop is started. Android delivers onActivityResult
                        // before onResume, so the onResume after the picker returns skips the
                        // reload.
                        uploading = true;
                        String path = medias.get(0).getPath();
                        Uri uri = FileUtil.getUriForFile(getContext(), new File(path));
                        BitmapUtil.startCrop(this, uri, photoPath);
                    }
                    break;
                case BitmapUtil.REQUEST_CROP://裁剪完成
                    if (data != null) {
                        String imagePath = photoPath;
                        Bitmap bitmap = BitmapUtil.decodeBitmap(Uri.fromFile(new File(imagePath)));
                        if (bitmap == null) {
                            // Returning here leaves uploading false, because it was cleared above
                            // for this crop result.
                            return;
                        }
                        // Raised again, so the onResume that follows this crop result skips the
                        // reload until the FileUploadEvent arrives.
                        uploading = true;
                        avatarView.setImageBitmap(bitmap);
                        ((UserPresenter) presenter).uploadBitmap(bitmap, 1004100100L);
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The getUserInfo result comes back as MyInfoEvent, which reruns loadData. loadData
        // redraws the avatar from the cached URL, which would replace the cropped bitmap still
        // waiting for upload.
        if(!uploading) {
            ((UserPresenter) presenter).getUserInfo(ISATApplication.getLoginUserId());
        }
    }

    @Subscribe
    public void onEvent(FileUploadEvent event) {
        // Accepts two tab ids, one of them the id both screens upload with. An upload started from
        // DoctorInfoEditFragment also reaches this handler and clears the flag.
        if(event.tabId != 1004100100L && event.tabId != 1004100101L){
            return;
        }
        uploading = false;
        hideLoading();
        switch (event.eventType) {
            case 1000:
                // Only the cached URL is updated; the avatar view keeps the bitmap set after
                // cropping.
                UserInfo userInfo = ISATApplication.getUserInfo();
                if (userInfo != null){
                    userInfo.setPhotoUrl(event.fileUrl);
                }
                ToastHelper.showToast(getContext(),R.string.upload_user_photo_success);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(MyInfoEvent event) {
        // Only eventType 1000 refreshes the page; other results are ignored.
        if(event.eventType == 1000){
            refreshUserInfo(event.userObj);
        }
    }

    @Subscribe
    public void onEvent(GuideAuthorGetEvent event) {
        // Ignores results from other presenters. An id of 0 keeps the current authorId.
        if(event.presenter != presenter) return;
        if(event.eventType == 1000){
            if(event.authorId != 0){
                authorId = event.authorId;
            }
        }
    }

    /**
     *@desc 设置界面上的用户信息
     *@parm [userInfo] 用户信息
     */
    private void refreshUserInfo(UserInfo userInfo) {
        // The argument is only null-checked; loadData reads the values again from the
        // ISATApplication caches.
        if(userInfo != null) {
            loadData();
        }
    }
}
