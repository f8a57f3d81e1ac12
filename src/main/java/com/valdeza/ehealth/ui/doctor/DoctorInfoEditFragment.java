/*
 * Lets a doctor view their profile and edit the department and avatar. loadData fills the labels
 * from the expert detail cached in ISATApplication, or opens the login page when there is none.
 * The department dialog changes departmentId, and commit copies it into doctorDetail and sends it
 * through UserPresenter; the result comes back as an UpdateDoctorEvent. For the avatar,
 * PhotoMenuDialog sends its menu clicks back to onClick, and the picker returns with
 * CHOOSE_REQUEST. The crop then writes to photoPath, and REQUEST_CROP decodes, shows and uploads
 * it. The resulting FileUploadEvent stores the new URL in the cached user info.
 */
package com.valdeza.ehealth.ui.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FileUploadEvent;
import com.valdeza.ehealth.event.UpdateDoctorEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.Filter;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.ui.widget.dialog.DepartFilterDialog;
import com.valdeza.ehealth.ui.widget.dialog.PhotoMenuDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.FileUtil;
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

public class DoctorInfoEditFragment extends BaseFragment implements View.OnClickListener {
    UserInfoItem nameItem;

    UserInfoItem regionItem;

    UserInfoItem hospitalItem;

    UserInfoItem titleItem;


    UserInfoItem departmentItem;

    /**
     * Selected department id, seeded from doctorDetail.department in loadData and replaced by the
     * department dialog. onCommitAction writes only this field into the detail, so the other
     * labels on this screen are display-only.
     */
    long departmentId;

    RelativeLayout avatarLayout;

    ImageView avatarView;

    DoctorDetail doctorDetail;

    /**
     * Shared by startCrop, which writes the crop here, and by the REQUEST_CROP branch, which
     * decodes it. The name is fixed, so each crop overwrites the previous file.
     */
    String photoPath = StoragePaths.cacheDir+"promoAva.jpg";

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so commit can write into it. loadData fetches the detail again into this field and
        // opens login when that is null.
        doctorDetail = ISATApplication.getExpertDetail();
    }

    /***
     * 设置界面标题
     *
     */
    @Override
    public String getTitle() {
        return getString(R.string.user_info);
    }

    /**
     * 创建用户P层对象
     *
     * @return
     */
    public UserPresenter newPresenter() {
        return new UserPresenter();
    }

    /**
     * 标题栏提交监听
     */
    @Override
    public void onCommitAction() {
        // Without a cached detail there is nothing to update, so loadData runs instead: it either
        // refills the fields or opens the login page.
        if (doctorDetail == null) {
            loadData();
            return;
        }
        showLoading();
        // A choice in the dialog changes only departmentId and the label. The cached detail takes
        // the new department only here, right before the update request.
        doctorDetail.department = departmentId;
        ((UserPresenter) presenter).updateDoctor(doctorDetail);
    }


    @Override
    public void initViews() {

        nameItem = rootView.findViewById(R.id.certi_name);
        regionItem = rootView.findViewById(R.id.certi_area);
        hospitalItem = rootView.findViewById(R.id.certi_hospital);
        titleItem = rootView.findViewById(R.id.certi_job_title);
        departmentItem = rootView.findViewById(R.id.cerfi_depart);
        // The fragment is the listener for both rows and for the photo dialog; onClick tells them
        // apart by view id.
        departmentItem.setOnClickListener(this);
        avatarLayout = rootView.findViewById(R.id.re_ava);
        avatarLayout.setOnClickListener(this);
        avatarView = rootView.findViewById(R.id.iv_ava);
        super.initViews();
    }

    @Override
    public void loadData() {

        doctorDetail = ISATApplication.getExpertDetail();
        if(doctorDetail!=null){

            nameItem.setValue(doctorDetail.getDocName());

            int res = AvatarRes.getDocAvatar(doctorDetail.gender, true);
            ImageLoaderFactory.getInstance().displayImageFull(getContext(), avatarView, Uri.parse(doctorDetail.getPhotoUrl()), true, true, res, res);

            departmentId = doctorDetail.department;

            // Joins province, city and county names with no separator and skips empty parts. For
            // example, "P" + empty + "C" gives "PC".
            String areaName = "";
            if(!TextUtils.isEmpty(doctorDetail.regProvName)){
                areaName = doctorDetail.regProvName;
            }

            if(!TextUtils.isEmpty(doctorDetail.regCityName)){
                areaName += doctorDetail.regCityName;
            }

            if(!TextUtils.isEmpty(doctorDetail.regCountyName)){
                areaName += doctorDetail.regCountyName;
            }

            regionItem.setValue(areaName);

            // Reads the label back rather than areaName. When all three parts are empty, the label
            // shows a fixed placeholder instead of a blank.
            if(TextUtils.isEmpty(regionItem.getValue())){
                regionItem.setValue("无");
            }

            hospitalItem.setValue(doctorDetail.getOrgNames());

            titleItem.setValue(doctorDetail.titlesName);

            departmentItem.setValue(doctorDetail.departmentName);

        }else{
            ActivityLauncher.openLoginPage(getContext());
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_doctor_info;
    }

    @Override
    public int getMenuId() {
        return R.menu.commit_menu;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cerfi_depart:
                // The dialog receives the current departmentId. On selection the label and the id
                // are updated together, so what is shown matches what commit will send.
                new DepartFilterDialog(getContext(),departmentId,new DepartFilterDialog.OnFilterSelectListener(){
                    @Override
                    public void onFilterSelected(Filter filter, int type) {
                        departmentItem.setValue(filter.getName());
                        departmentId = filter.getId();
                    }
                }).showAtBottom();
                break;
            case R.id.re_ava:
                // Passing this fragment as the dialog's listener is why the tv_menu1..3 cases
                // below are handled in this same switch.
                PhotoMenuDialog dialog = new PhotoMenuDialog(getContext(),this);
                dialog.showAtBottom();
                break;
            case R.id.tv_menu1://拍照
                openPhotoPicker(true);
                break;
            case R.id.tv_menu2://相册
                openPhotoPicker(false);
                break;
            case R.id.tv_menu3://大图
                // The full-size preview uses the photo URL from the cached UserInfo, not
                // doctorDetail. With no user or an empty URL the click does nothing; otherwise a
                // one-item list is previewed from index 0.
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
        }
    }


    /**
     * Opens the camera or the gallery (with its in-gallery camera turned off) for a single image,
     * with camera output in the cache dir. The result returns to onActivityResult as
     * CHOOSE_REQUEST.
     */
    public void openPhotoPicker(boolean isCamera){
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

    /**
     * Not filtered by presenter, so any posted doctor update result hides the loading view here.
     * eventType 1000 shows the success toast and navigates back; 1001 shows the error.
     */
    @Subscribe
    public void onEvent(UpdateDoctorEvent event){
        hideLoading();
        switch (event.eventType){
            case 1000:
                ToastHelper.showToast(getContext(),R.string.commit_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled pick or crop leaves the avatar and
        // the cached data unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                    // Takes the first selected item, turns its path into a Uri through FileUtil
                    // and starts the crop, which writes its output to photoPath.
                    if (medias != null && medias.size() > 0) {
                        String path = medias.get(0).getPath();
                        Uri uri = FileUtil.getUriForFile(getContext(), new File(path));
                        BitmapUtil.startCrop(this, uri, photoPath);
                    }
                    break;
                case BitmapUtil.REQUEST_CROP://裁剪完成
                    // The cropped image is read from photoPath, not from the intent; data only
                    // gates the branch. If decoding fails, nothing is shown or uploaded.
                    if (data != null) {
                        String imagePath = photoPath;
                        Bitmap bitmap = BitmapUtil.decodeBitmap(Uri.fromFile(new File(imagePath)));
                        if (bitmap == null) {
                            return;
                        }
                        // The cropped bitmap is shown before the upload finishes. The upload
                        // carries the same long id that DoctorMineFragment's FileUploadEvent
                        // filter accepts.
                        avatarView.setImageBitmap(bitmap);
                        ((UserPresenter) presenter).uploadBitmap(bitmap, 1004100100L);
                    }
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(FileUploadEvent event) {
        // Only uploads started by this screen's presenter are handled here.
        if(event.presenter != presenter){
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                // Storing the returned URL in the cached UserInfo makes the full-size preview
                // (tv_menu3) show the new photo.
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


}
