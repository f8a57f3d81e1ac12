/*
 * Collects six certification images for the logged-in doctor, two each for ID card, licensea and
 * licenseb, and submits them through a UserPresenter. loadData fills the shared authRequest and
 * the image views from the cached expert detail. Tapping one of the six views stores its id in
 * selectedImageId and opens the picture selector, and onActivityResult writes the chosen local
 * path into the matching authRequest field. The commit menu action checks completeness and
 * submits, and the DocInfoAuthEvent handler ends loading and reports the result. Editing is
 * offered only when the cached detail exists and its statusCheck is not 1; that covers both the
 * menu and the image taps.
 */
package com.valdeza.ehealth.ui.doctor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DocInfoAuthEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.param.DocAuthRequest;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.lib.ui.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DoctorAuthFragment extends BaseFragment implements View.OnClickListener{

    ImageView cardSampleView;

    ImageView certSampleView;

    ImageView practiceSampleView;

    ImageView idCardView1;

    ImageView idCardView2;

    ImageView certView1;

    ImageView certView2;

    ImageView practiceView1;

    ImageView practiceView2;

    /**
     * Resource id of the upload view the user last tapped. onClick sets it before the gallery
     * opens, and onActivityResult and setImagePath read it back, so the picked image lands in the
     * tapped slot.
     */
    int selectedImageId;

    /**
     * Holds the six image references, either remote URLs copied in loadData or local file paths
     * from the picker. It is passed whole to the presenter on commit.
     */
    DocAuthRequest authRequest = new DocAuthRequest();

    /**
     * onCommitAction casts presenter to UserPresenter, which holds because this returns one.
     */
    @Override
    public BasePresenter createPresenter() {
        return createDocAuthPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.practice_certificate);
    }

    @Override
    public int getMenuId() {

        // Same condition as loadData's listener setup. With no cached detail, or with statusCheck
        // 1, the inherited menu is used and no commit action is offered.
        DoctorDetail detail = ISATApplication.getExpertDetail();
        if(detail != null && detail.statusCheck != 1){

            return R.menu.commit_menu;
        }

        return super.getMenuId();
    }

    @Override
    public void onCommitAction() {

        // The presenter judges completeness on the whole request, and submission starts only when
        // it passes. The DocInfoAuthEvent handler hides the loading shown here.
        if(((UserPresenter) presenter).isDocAuthIncomplete(authRequest)){
            ToastUtil.showToast(getContext(), "请上传6张图片");
        }else {
            showLoading();
            ((UserPresenter) presenter).submitDocAuth(authRequest);
        }
    }

    public UserPresenter createDocAuthPresenter(){
        return new UserPresenter();
    }

    @Override
    public void initViews() {
        idCardView1 = (ImageView) rootView.findViewById(R.id.ic_card_1);
        idCardView2 = (ImageView) rootView.findViewById(R.id.ic_card_2);
        certView1 = (ImageView) rootView.findViewById(R.id.ic_cer_1);
        certView2 = (ImageView) rootView.findViewById(R.id.ic_cer_2);
        practiceView1 = (ImageView) rootView.findViewById(R.id.ic_prac_1);
        practiceView2 = (ImageView) rootView.findViewById(R.id.ic_prac_2);
        cardSampleView = (ImageView) rootView.findViewById(R.id.iv_card_sample);
        certSampleView = (ImageView) rootView.findViewById(R.id.iv_cer_sample);
        practiceSampleView = (ImageView) rootView.findViewById(R.id.iv_prac_sample);

        // The sample views are always clickable so the reference images can be previewed. The six
        // upload views get their listeners only in loadData.
        cardSampleView.setOnClickListener(this);
        certSampleView.setOnClickListener(this);
        practiceSampleView.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {

        DoctorDetail detail = ISATApplication.getExpertDetail();
        if(detail == null) return;

        // Only the first two entries of each URL array are used, and a null or short array leaves
        // the matching fields and views unset. For example, a one-element idCardUrls fills
        // idcardImg1 only, so the completeness check fails until a second image is picked.
        String[] urls = detail.idCardUrls;
        if(urls != null){
            if(urls.length > 0){
                authRequest.idcardImg1 = urls[0];
                ImageLoaderFactory.getInstance().displayImage(getContext(), idCardView1, Uri.parse(urls[0]), true);
            }
            if(urls.length > 1){
                authRequest.idcardImg2 = urls[1];
                ImageLoaderFactory.getInstance().displayImage(getContext(), idCardView2, Uri.parse(urls[1]), true);
            }
        }

        String[] urls2 = detail.licenseaUrls;
        if(urls2 != null){
            if(urls2.length > 0){
                authRequest.licensea1 = urls2[0];
                ImageLoaderFactory.getInstance().displayImage(getContext(), certView1, Uri.parse(urls2[0]), true);
            }
            if(urls2.length > 1){
                authRequest.licensea2 = urls2[1];
                ImageLoaderFactory.getInstance().displayImage(getContext(), certView2, Uri.parse(urls2[1]), true);
            }
        }

        String[] urls3 = detail.licensebUrls;
        if(urls3 != null){
            if(urls3.length > 0){
                authRequest.licenseb1 = urls3[0];
                ImageLoaderFactory.getInstance().displayImage(getContext(), practiceView1, Uri.parse(urls3[0]), true);
            }
            if(urls3.length > 1){
                authRequest.licenseb2 = urls3[1];
                ImageLoaderFactory.getInstance().displayImage(getContext(), practiceView2, Uri.parse(urls3[1]), true);
            }
        }

        // Listeners are attached only here. When statusCheck is 1, or detail was null and the
        // method returned early, the six images are display-only.
        if(detail.statusCheck != 1) {
            idCardView1.setOnClickListener(this);
            idCardView2.setOnClickListener(this);
            certView1.setOnClickListener(this);
            certView2.setOnClickListener(this);
            practiceView1.setOnClickListener(this);
            practiceView2.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        // Only the six upload views reach the default branch, because the three sample views are
        // the only other views given this listener and each has its own case.
        switch (v.getId()){
            case R.id.iv_card_sample:
                previewSample("http://files.example:9005/f/idcard.jpg");
                break;
            case R.id.iv_cer_sample:
                previewSample("http://files.example:9005/f/certificate.png");
                break;
            case R.id.iv_prac_sample:
                previewSample("http://files.example:9005/f/practicing.png");
                break;
            default:
                selectedImageId = v.getId();
                openGallery2();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 结果回调
                    ImageView imageView = (ImageView) rootView.findViewById(selectedImageId);
                    if(imageView != null){

                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        if(selectList != null && selectList.size() > 0){
                            // Only the first selected item is used.
                            LocalMedia localMedia = selectList.get(0);

                            String imagePath = localMedia.getPath();

                            // Example: tapping ic_cer_2 and then picking a photo stores its path
                            // in licensea2 and displays the file in certView2.
                            setImagePath(imagePath);

                            ImageLoaderFactory.getInstance().displayImage(getContext(), imageView, Uri.fromFile(new File(imagePath)), false);

                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the tapped view id to its request field. An id outside the six leaves authRequest
     * untouched.
     */
    private void setImagePath(String path){
        if(selectedImageId == R.id.ic_card_1){
            authRequest.idcardImg1 = path;
        }else if(selectedImageId == R.id.ic_card_2){
            authRequest.idcardImg2 = path;
        }else if(selectedImageId == R.id.ic_cer_1){
            authRequest.licensea1 = path;
        }else if(selectedImageId == R.id.ic_cer_2){
            authRequest.licensea2 = path;
        }else if(selectedImageId == R.id.ic_prac_1){
            authRequest.licenseb1 = path;
        }else if(selectedImageId == R.id.ic_prac_2){
            authRequest.licenseb2 = path;
        }
    }

    /**
     * Wraps one remote image path in a one-item list and opens the selector's preview at index 0.
     */
    private void previewSample(String path){
        List<LocalMedia> list = new ArrayList<>();
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        list.add(media);
        PictureSelector.create(this).externalPicturePreview(0, list);
    }

    private void openGallery2(){
        // Opens a single-selection gallery that also allows camera capture, saving photos under
        // StoragePaths.cacheDir. The request code must match the CHOOSE_REQUEST case in
        // onActivityResult.
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(2)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .setOutputCameraPath(StoragePaths.cacheDir)
                .previewEggs(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_doctor_auth;
    }

    @Subscribe
    public void onEvent(DocInfoAuthEvent event){
        // Ignores events from other presenters, so another screen's submission cannot close this
        // one.
        if(event.presenter != presenter) return;
        hideLoading();
        switch (event.eventType){
            // Event type 1000 shows the commit-success toast and leaves the page. Type 1001 goes
            // to showError, and the page stays open.
            case 1000:
                ToastUtil.showToast(getContext(), R.string.commit_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
            default:break;
        }
    }
}
