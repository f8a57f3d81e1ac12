/*
 * Shows a form for a hospital-visit health diary entry in one of two modes, chosen by whether a
 * HealthDiary arrives in the fragment arguments. With a diary, loadData fills every field from it,
 * locks the inputs, hides the confirm button and shows the saved image paths in a preview grid.
 * Without one, the user picks a consult type, a date and up to nine photos, fills in the text
 * fields, and onCommitAction validates them and hands them to HealthDiaryPresenter. The type
 * options and the publish result both come back asynchronously as EventBus events handled by the
 * two onEvent methods. Picked photos come back through onActivityResult, and selectedMedias is the
 * single list shared by the adapter, the preview and the submission.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.HealthDiaryAddEvent;
import com.valdeza.ehealth.event.HealthDiaryListEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PhotoGridAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.HealthDiaryPresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.ui.widget.dialog.ListDialog;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.toast.ToastUtil;
import com.valdeza.lib.display.ScreenUtil;
import com.valdeza.lib.widget.switchbutton.SwitchButton;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click listener for the type, time, add-picture and confirm views, and as the
 * listener for the consult-type dialog.
 */
public class AddHospitalRecordFragment extends BaseFragment implements View.OnClickListener, ListDialog.OnDictSelectedListener {

    UserInfoItem typeItem;
    UserInfoItem timeItem;
    EditText nameEdit;
    EditText contentEdit;
    EditText recordNameEdit;
    EditText treatmentEdit;
    LinearLayout addLayout;
    ImageView addPicView;
    RelativeLayout imageListLayout;
    RelativeLayout openLayout;
    SwitchButton publicSwitch;
    RecyclerView photoRecycler;
    PhotoGridAdapter photoAdapter;
    List<Dict> dictList;
    /**
     * Zero means no type has been chosen yet, and onCommitAction rejects that; it is set from the
     * diary in view mode or from the selected Dict's dictId.
     */
    long consultType;
    HealthDiary healthDiary;//为null时添加，不为null时查看
    /**
     * Filled in view mode only, from the diary's stored image paths, and used both as the grid's
     * data and as the preview list.
     */
    List<LocalMedia> recordMedia = new ArrayList<>();//记录的图片

    /**
     * Replaced as a whole in onActivityResult, so any code holding the old list must be given the
     * new one, as photoAdapter is there.
     */
    private List<LocalMedia> selectedMedias = new ArrayList<>();//当前添加的图片
    long familyId;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong returns 0 for a missing key, so the check below covers both a missing
        // bundle and a missing familyId.
        Bundle bundle = getArguments();
        if (bundle != null) {
            healthDiary = bundle.getParcelable("healthDiary");
            familyId = bundle.getLong("familyId");
        }
        if(familyId==0){
            familyId = ISATApplication.getFamilyId();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.hospital_record);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_report;
    }

    public HealthDiaryPresenter newPresenter() {
        return new HealthDiaryPresenter();
    }

    @Override
    public void initViews() {
        typeItem = rootView.findViewById(R.id.item_type);
        typeItem.setOnClickListener(this);
        timeItem = rootView.findViewById(R.id.item_time);
        timeItem.setOnClickListener(this);
        nameEdit = rootView.findViewById(R.id.et_name);
        contentEdit = rootView.findViewById(R.id.et_content);
        recordNameEdit = rootView.findViewById(R.id.et_record_name);
        treatmentEdit = rootView.findViewById(R.id.et_treatment);
        openLayout = rootView.findViewById(R.id.re_open);
        publicSwitch = rootView.findViewById(R.id.sb_record);
        // Add mode starts as public; view mode overwrites this with the diary's isPublic flag in
        // loadData.
        publicSwitch.setChecked(true);


        addLayout = rootView.findViewById(R.id.lin_add);
        addPicView = rootView.findViewById(R.id.iv_add_pic);
        addPicView.setOnClickListener(this);
        imageListLayout = rootView.findViewById(R.id.re_imageList);
        photoRecycler = rootView.findViewById(R.id.rv_photos);
        // Three columns, matching the thumbnail width that loadData computes by dividing the
        // usable width by 3.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        photoRecycler.setLayoutManager(gridLayoutManager);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        super.initViews();
    }


    @Override
    public void loadData() {
        if (healthDiary != null) {
            // Without a confirm button, view mode offers no way to resubmit the shown diary.
            rootView.findViewById(R.id.btn_confirm).setVisibility(View.GONE);
            consultType = healthDiary.consultType;
            typeItem.setValue(healthDiary.consultTypeName);
            // timePublish is parsed as a date-time, and only its date part is shown, in the same
            // format the time picker writes.
            timeItem.setValue(DateUtil2.formatDate(DateUtil2.parseDateTimeToCalendar(healthDiary.timePublish).getTimeInMillis()));
            nameEdit.setText(healthDiary.drName);
            contentEdit.setText(healthDiary.content);
            recordNameEdit.setText(healthDiary.medicaRecord);
            treatmentEdit.setText(healthDiary.medication);
            // Unfocusable fields keep showing their text but cannot be edited.
            disableFocus(treatmentEdit);
            disableFocus(recordNameEdit);
            disableFocus(nameEdit);
            disableFocus(contentEdit);
            addLayout.setVisibility(View.GONE);
            imageListLayout.setVisibility(View.VISIBLE);
            typeItem.setEnabled(false);
            timeItem.setEnabled(false);
            publicSwitch.setEnabled(false);
            publicSwitch.setChecked(healthDiary.isPublic == 1);
            int padding = DensityUtil.dpToPx(getContext(), 48.0F);
            // For example, with a 1080px screen and 48dp of padding converting to 144px, each
            // thumbnail is (1080 - 144) / 3 = 312px.
            int thumbnailSize = (ScreenUtil.getScreenWidth(getActivity()) - padding) / 3;
            PhotoGridAdapter adapter = new PhotoGridAdapter(null, thumbnailSize);
            adapter.setShowDelete(false);
            List<String> recList = healthDiary.recList;
            // Cleared before refilling so that calling loadData again does not repeat the images.
            recordMedia.clear();
            if (recList != null && recList.size() > 0) {
                for (String rec : recList) {
                    LocalMedia media = new LocalMedia();
                    media.setMimeType(PictureMimeType.ofImage());
                    media.setPath(rec);
                    recordMedia.add(media);
                }
            }
            adapter.setMedias(recordMedia);
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int pos) {
                    // The preview gets the same list the adapter shows, so the tapped position
                    // points at the same image.
                    PictureSelector.create(getActivity()).externalPicturePreview(pos, recordMedia);
                }
            });
            photoRecycler.setAdapter(adapter);
        } else {
            int padding = DensityUtil.dpToPx(getContext(), 48.0F);
            int thumbnailSize = (ScreenUtil.getScreenWidth(getActivity()) - padding) / 3;
            photoAdapter = new PhotoGridAdapter(addPicListener, thumbnailSize);
            photoAdapter.setAddIconRes(R.drawable.ic_add_image);
            // Nine matches maxSelectNum in the gallery call inside addPicListener.
            photoAdapter.setMaxCount(9);
            photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int pos) {
                    // After onActivityResult this is the list the adapter was given, so grid
                    // positions and preview positions line up.
                    PictureSelector.create(getActivity()).externalPicturePreview(pos, selectedMedias);
                }
            });
            photoRecycler.setAdapter(photoAdapter);
        }
    }

    /**
     * Used only in view mode to make the text fields read-only.
     */
    public void disableFocus(EditText editText) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
    }

    @Override
    public void onCommitAction() {
        String diseaseName = recordNameEdit.getText().toString();
        if (TextUtils.isEmpty(diseaseName)) {
            ToastUtil.showToast(getContext(), "");
            return;
        }
        if (consultType == 0) {
            ToastUtil.showToast(getContext(), R.string.please_chose_type);
            return;
        }

        if (TextUtils.isEmpty(timeItem.getValue())) {
            ToastUtil.showToast(getContext(), R.string.please_chose_time);
            return;
        }

        String drName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(drName)) {
            ToastUtil.showToast(getContext(), R.string.please_input_name);
            return;
        }
        String medication = treatmentEdit.getText().toString();
        if (TextUtils.isEmpty(medication)) {
            ToastUtil.showToast(getContext(), "");
            return;
        }
        String content = contentEdit.getText().toString();
        if (content.length() < 10) {
            ToastUtil.showToast(getContext(), R.string.please_input_content);
            return;
        }
        if (selectedMedias == null || selectedMedias.size() == 0) {
            ToastUtil.showToast(getContext(), R.string.please_photo);
            return;
        }
        // Cleared by hideLoading in the HealthDiaryAddEvent handler, whichever result arrives.
        showLoading();
        // Only the file paths of the picked media are sent; the public switch is sent as 1 or 0
        // and the date as the displayed text.
        List<String> mediaList = new ArrayList<>();
        if (selectedMedias != null && selectedMedias.size() > 0) {
            for (LocalMedia media : selectedMedias) {
                mediaList.add(media.getPath());
            }
        }
        ((HealthDiaryPresenter) presenter).publishDiaryDetailed(diseaseName, timeItem.getValue(), mediaList, consultType, typeItem.getValue(), ISATApplication.getLoginUserId(), medication, content, drName, publicSwitch.isChecked() ? 1L : 0L, familyId);
    }

    @Subscribe
    public void onEvent(HealthDiaryAddEvent event) {
        hideLoading();
        switch (event.eventType) {
            case 1000:
                // Event type 1000 is handled as success: a HealthDiaryListEvent with type 1002 is
                // posted for other subscribers, then onNavigationClick leaves the screen.
                HealthDiaryListEvent dateEvent = new HealthDiaryListEvent(1002);
                EventBus.getDefault().post(dateEvent);
                ToastUtil.showToast(getContext(), R.string.publish_success);
                onNavigationClick();
                break;
            case 1001:
                // Event type 1001 is passed to showError; other types are ignored.
                showError(event);
                break;
            default:
                break;
        }
    }

    /**
     * 添加图片监听器
     */
    private PhotoGridAdapter.OnAddPicClickListener addPicListener = new PhotoGridAdapter.OnAddPicClickListener() {
        // The iv_add_pic click also calls this with type 0, so both the empty-state button and the
        // grid's add tile open the same gallery.
        @Override
        public void onAddPicClick(int type, int position) {
            // 0：添加图片，1：删除图片
            if (type == 0) {
                //打开相册
                PictureSelector.create(getActivity())
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .imageSpanCount(4)
                        .isCamera(true)
                        .setOutputCameraPath(StoragePaths.imageDir)
                        .selectionMedia(selectedMedias)
                        .previewEggs(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);

            } else if (type == 1) {
                // Removing by position relies on the grid showing selectedMedias in order; the
                // adapter and the placeholder toggle are refreshed afterwards.
                selectedMedias.remove(position);
                photoAdapter.notifyDataSetChanged();
                updatePhotoVisibility();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled gallery returns another result code, so the previous selection is kept.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 相册选择结果
                case PictureConfig.CHOOSE_REQUEST:
                    // The picker's result becomes the new selection and is handed to the adapter,
                    // since the reference changes here.
                    selectedMedias = PictureSelector.obtainMultipleResult(data);
                    photoAdapter.setMedias(selectedMedias);
                    photoAdapter.notifyDataSetChanged();
                    updatePhotoVisibility();
                    break;
            }
        }
    }

    /**
     * Opens the picker on the date currently shown in timeItem.
     */
    public void showTimePicker(String timeStr) {
        Date time = DateUtil2.parseDate(timeStr);
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The chosen date is written back as text, and that text is what onCommitAction
                // checks and submits.
                timeItem.setValue(DateUtil2.formatDate(date.getTime()));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0F)
                .build();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        pvTime.setDate(calendar);
        pvTime.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_type:
                // The first tap starts a fetch, and the dialog opens later when the DictListEvent
                // arrives; after that the cached dictList is reused.
                if (dictList == null) {
                    // The result does not come back from this call; it is delivered to
                    // onEvent(DictListEvent).
                    UserPresenter presenter = new UserPresenter();
                    presenter.getDictList(1023L, 0L);
                } else {
                    showTypeDialog();
                }
                break;
            case R.id.item_time:
                showTimePicker(timeItem.getValue());
                break;
            case R.id.iv_add_pic:
                // Position is ignored for type 0.
                addPicListener.onAddPicClick(0, 0);
                break;
            case R.id.btn_confirm:
                onCommitAction();
                break;
            default:
                break;
        }
    }

    public void updatePhotoVisibility() {
        // Switches between the empty add placeholder and the photo grid, depending on whether the
        // adapter holds any media.
        if (photoAdapter.hasMedias() == false) {
            imageListLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
        } else {
            imageListLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        }
    }

    public void showTypeDialog() {
        // The dialog gets the current type text, the cached options and this fragment as its
        // selection listener.
        ListDialog dlg = new ListDialog(getContext(), typeItem.getValue(), dictList, this);
        dlg.showAtBottom();
    }

    @Subscribe
    public void onEvent(DictListEvent event) {
        switch (event.eventType) {
            case 1000:
                // Other dict lists posted on the bus are ignored; only the tab requested in
                // onClick opens the dialog.
                if (event.tabId == 1023L) {
                    dictList = event.dictList;
                    showTypeDialog();
                }
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDictSelected(Dict dict, int position) {
        // The id drives validation and is submitted as consultType, while the name is shown and
        // submitted as the type's text.
        consultType = dict.dictId;
        typeItem.setValue(dict.dictName);
    }
}
