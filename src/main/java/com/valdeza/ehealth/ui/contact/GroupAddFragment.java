/*
 * Creates a new group or, when an existing group arrives in the arguments, replaces that group's
 * avatar. Tapping the avatar opens a photo menu whose items come back to onClick, which starts the
 * camera or gallery picker. onActivityResult then sends the picked image to a crop that writes
 * cameraImagePath, and reads the crop back into avatarData and the preview. The commit button
 * calls the presenter's addGroup or updateGroup. The result returns as a GroupAddEvent or
 * GroupUpdateEvent, which is matched to this fragment's own presenter.
 */
package com.valdeza.ehealth.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.GroupAddEvent;
import com.valdeza.ehealth.event.GroupUpdateEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.im.Group;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.GroupPresenter;
import com.valdeza.ehealth.ui.widget.dialog.PhotoMenuDialog;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.FileUtil;
import com.valdeza.lib.util.ToastUtil;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 创建群组
 */

public class GroupAddFragment extends BaseFragment implements  View.OnClickListener{
    EditText nameEdit;
    ImageView avatarView;
    Button commitButton;

    /**
     * Every crop writes to this one fixed file in the cache dir, so each new crop overwrites the
     * last. The REQUEST_CROP branch reads the image back from this same path.
     */
    String cameraImagePath = StoragePaths.cacheDir + "group.jpg";
    /**
     * Encoded form of the last cropped image, set only in the REQUEST_CROP branch. It stays null
     * until a crop decodes, so a create may send null while an update refuses to run.
     */
    String avatarData;
    /**
     * Taken from the arguments, or from the edited group when there is one. It picks the default
     * avatar drawable and is passed to addGroup.
     */
    long groupType;
    //修改
    Group group;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_add;
    }

    @Override
    public String getTitle() {
        // A title is returned only in edit mode; in create mode this returns null.
        if (group != null) {
            return getString(R.string.group_ava);
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getLong gives 0 when the key is absent, and 0 matches none of the cases in
            // loadData, so the avatar keeps the ic_group_user default.
            groupType = bundle.getLong("groupType");
            group = bundle.getParcelable("group");

            // When editing, the group's own type overrides the argument so the default avatar
            // matches that group.
            if (group != null) groupType = group.groupType;
        }

    }

    public GroupPresenter newPresenter() {
        return new GroupPresenter();
    }

    @Override
    public void initViews() {
        avatarView = (ImageView)rootView.findViewById(R.id.iv_img);
        avatarView.setOnClickListener(this);

        commitButton = (Button)rootView.findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        // Starts disabled; the watcher below enables it once a name is typed, and loadData enables
        // it directly in edit mode.
        commitButton.setEnabled(false);

        nameEdit = (EditText)rootView.findViewById(R.id.et_name);
        // Group names are capped at 10 characters as they are typed.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled exactly when the field is non-empty, e.g. clearing the
                // last character disables it again.
                boolean enable = s.length() == 0 ? false : true;
                commitButton.setEnabled(enable);
            }
        });
        super.initViews();
    }

    @Override
    public void loadData() {
        // The default drawable depends on groupType: 2 and 3 get their own images, and any other
        // value, 0 included, keeps ic_group_user.
        int defaultResId = R.drawable.ic_group_user;
        if (groupType == 1) {
            defaultResId = R.drawable.ic_group_user;
        }else if (groupType == 2) {
            defaultResId = R.drawable.ic_group_doc;
        }else if (groupType == 3) {
            defaultResId = R.drawable.ic_group_doc_patient;
        }
        avatarView.setImageResource(defaultResId);

        if (group != null) {
            commitButton.setText(R.string.confirm);
            // In edit mode the name field is hidden, so the watcher never runs and the button must
            // be enabled here.
            commitButton.setEnabled(true);
            if (!TextUtils.isEmpty(group.getFaceUrl())) {
                ImageLoaderFactory.getInstance().displayImageResized(getContext(), avatarView, Uri.parse(group.getFaceUrl())
                        , true, defaultResId, defaultResId);
            }

            nameEdit.setVisibility(View.GONE);
            rootView.findViewById(R.id.view_line).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                if (group != null) { //更新
                    // An update needs a newly cropped avatar; name, id and notice are passed on
                    // unchanged from the group.
                    if (avatarData == null) {
                    ToastUtil.show(getContext(), R.string.please_upload_img);
                    return;
                }

                    showLoading();
                    ((GroupPresenter) presenter).updateGroup(group.groupName,avatarData,group.groupId,group.notice);
                }else {//创建
                    String groupName = nameEdit.getText().toString();
                    // Checked again here because TextUtils.isEmpty also covers a null or empty
                    // name, alongside the button state.
                    if (TextUtils.isEmpty(groupName)) {
                        ToastUtil.show(getContext(), R.string.please_input_group_name);
                        return;
                    }

                    // avatarData may still be null if no image was cropped, and is passed as is.
                    showLoading();
                    ((GroupPresenter) presenter).addGroup(groupName, avatarData, groupType);
                }
                break;
            case R.id.iv_img:
                // This fragment is passed as the dialog's click listener, so its tv_menu1 and
                // tv_menu2 items reach the cases below.
                PhotoMenuDialog dialog = new PhotoMenuDialog(getContext(),this,false);
                dialog.showAtBottom();
                break;
            case R.id.tv_menu1://拍照
                openPictureSelector(true);
                break;
            case R.id.tv_menu2://相册选择
                openPictureSelector(false);
                break;
        }
    }


    /**
     * Opens the camera, or the gallery with its camera tile turned off, for a single image. The
     * camera output goes to the cache dir, and the result returns under CHOOSE_REQUEST.
     */
    public void openPictureSelector(boolean openCamera) {
        PictureSelector pictureSelector = PictureSelector.create(this);
        PictureSelectionModel selectionModel = openCamera ?
                pictureSelector.openCamera(PictureMimeType.ofImage()) :
                pictureSelector.openGallery(PictureMimeType.ofImage()).isCamera(false);
        selectionModel.selectionMode(PictureConfig.SINGLE)
                .setOutputCameraPath(StoragePaths.cacheDir)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST: //选择照片
                    //图片选择
                    List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);

                    // Only the first item is used, since the selector runs in SINGLE mode.
                    if (localMedia != null && localMedia.size() > 0) {
                        LocalMedia media = localMedia.get(0);
                        String path = media.getPath();

                        File file = new File(path);
                        path = FileUtil.getFilePath(getContext(), file);

                        // The crop writes cameraImagePath and returns under
                        // BitmapUtil.REQUEST_CROP, which the next case handles.
                        BitmapUtil.startCrop(this, path, cameraImagePath);
                    }
                    break;
                case BitmapUtil.REQUEST_CROP: //裁剪结果
                    // The image is read from cameraImagePath, not from the intent; the intent only
                    // has to be non-null.
                    if (data != null) {
                        Bitmap bitmap = BitmapUtil.decodeUri(Uri.fromFile(new File(cameraImagePath)));
                        // If decoding fails, the previous preview and avatarData are kept.
                        if (bitmap == null) return;
                        avatarData = BitmapUtil.encodeBitmap(bitmap);
                        avatarView.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(GroupAddEvent event) {
        // Each fragment creates its own GroupPresenter, so events from other screens are dropped
        // here.
        if (event.presenter != presenter) return;
        hideLoading();
        switch (event.eventType) {
            // 1000 is handled as success, which shows a toast and closes the page, and 1001 as
            // failure.
            case 1000:
                ToastUtil.show(getContext(), R.string.add_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }
    //修改群组
    @Subscribe
    public void onEvent(GroupUpdateEvent event) {
        // Same presenter filter as for GroupAddEvent; the success path shows the update toast and
        // closes the page.
        if (event.presenter != presenter) return;
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.update_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }

    }

}
