/*
 * Collects a visit record for one appointed order and sends it through AppointmentPresenter.
 * onCreate reads the order id and patient name from the arguments, and initViews builds the form:
 * today's date, the detection-index list and a three-column photo grid. The gender picker, the
 * date picker and the photo handlers fill the fields in place, and selectedMedia is shared by the
 * gallery result, the remove and preview handlers and the submit. onCommitAction checks the gender
 * and the indexes, asks for confirmation, then calls addMedicalRecord with every field. The
 * MedicalAddEvent that answers it either closes the page or shows the error.
 */
package com.valdeza.ehealth.ui.fragment.appoint;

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
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.AppointListEvent;
import com.valdeza.ehealth.event.MedicalAddEvent;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.DetectionIndexAdapter;
import com.valdeza.ehealth.ui.adapter.PhotoGridAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.AppointmentPresenter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.util.ScreenUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description 完成预约（填写就诊记录）
 */
public class AppointCompleteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Completes an appointed order: the doctor records the visit (patient, age, gender, date,
     * complaint, detection indexes, result, advice, up to three photos) and subscribeRecordsAdd
     * sends it. Arguments: "orderId" (long) and "name" (the patient's name, prefilled).
     */
    static final List<String> GENDERS = Arrays.asList("男", "女");

    /**
     * Stays 0 when the arguments have no "orderId", since Bundle.getLong defaults to 0; it is sent
     * unchanged with the record.
     */
    long orderId;
    /**
     * Null when the argument is missing, which leaves the name field empty rather than failing.
     */
    String name;

    EditText nameEdit, ageEdit, userDescEdit, resultEdit, descEdit;
    TextView genderText, timeText;
    RecyclerView indexRecycler, photoRecycler;
    DetectionIndexAdapter indexAdapter;
    PhotoGridAdapter photoAdapter;
    /**
     * The chosen photos in grid order; it starts empty, so a record can be sent with no photos at
     * all.
     */
    List<LocalMedia> selectedMedia = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here; without them orderId stays 0 and name stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getLong("orderId");
            name = bundle.getString("name");
        }
    }

    @Override
    public String getTitle() {
        return "完成预约";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_appoint_complete;
    }

    @Override
    public int getMenuId() {
        return R.menu.commit_menu;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * onCommitAction casts presenter to AppointmentPresenter, which holds because createPresenter
     * returns this object.
     */
    public AppointmentPresenter newPresenter() {
        return new AppointmentPresenter();
    }

    @Override
    public void initViews() {
        nameEdit = (EditText) rootView.findViewById(R.id.et_user_name);
        ageEdit = (EditText) rootView.findViewById(R.id.et_age);
        userDescEdit = (EditText) rootView.findViewById(R.id.et_user_desc);
        resultEdit = (EditText) rootView.findViewById(R.id.et_result);
        descEdit = (EditText) rootView.findViewById(R.id.et_desc);
        genderText = (TextView) rootView.findViewById(R.id.tv_gender);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        genderText.setOnClickListener(this);
        timeText.setOnClickListener(this);

        nameEdit.setText(name);
        genderText.setHint("请选择性别");
        // The date field starts as today; showDatePicker reads this same text back with
        // DateUtil2.parseDate to place the picker.
        timeText.setText(DateUtil2.formatDate(new Date().getTime()));

        // A null list gives the adapter its default indexes (temperature, weight, heart rate).
        indexAdapter = new DetectionIndexAdapter(null);
        indexRecycler = (RecyclerView) rootView.findViewById(R.id.rv_index);
        indexRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        indexRecycler.setNestedScrollingEnabled(false);
        indexRecycler.setAdapter(indexAdapter);

        // Three photos per row over the screen width minus 48dp, as in the pre-registration form.
        int itemWidth = (ScreenUtil.getScreenWidth(getActivity()) - DensityUtil.dp2px(getContext(), 48.0F)) / 3;
        // For example, on a 1080px screen at density 3, 48dp is 144px, so each cell is (1080 -
        // 144) / 3 = 312px wide; the integer division drops any remainder.
        photoAdapter = new PhotoGridAdapter(photoListener, itemWidth);
        photoAdapter.setAddIconRes(R.drawable.ic_add_image);
        // Three, the same limit as maxSelectNum(3) in the gallery call below.
        photoAdapter.setMaxCount(3);
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                // The preview opens at the tapped position within selectedMedia, so grid positions
                // must match the order of that list.
                PictureSelector.create(getActivity()).externalPicturePreview(position, selectedMedia);
            }
        });
        photoRecycler = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        photoRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        photoRecycler.setNestedScrollingEnabled(false);
        photoRecycler.setAdapter(photoAdapter);
        super.initViews();
    }

    private PhotoGridAdapter.OnAddPicClickListener photoListener = new PhotoGridAdapter.OnAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            // Type 0 opens the gallery, type 1 removes the photo at position.
            if (type == 0) {
                // selectionMedia hands the gallery the current selection, and the whole list it
                // returns replaces selectedMedia in onActivityResult; camera shots are written
                // under StoragePaths.imageDir.
                PictureSelector.create(getActivity())
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(3)
                        .imageSpanCount(4)
                        .isCamera(true)
                        .setOutputCameraPath(StoragePaths.imageDir)
                        .selectionMedia(selectedMedia)
                        .previewEggs(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            } else if (type == 1) {
                // position indexes selectedMedia; a position outside the list would throw
                // IndexOutOfBoundsException.
                selectedMedia.remove(position);
                photoAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a gallery pick that ends with RESULT_OK is used; a cancelled pick keeps the earlier
        // photos.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // From here on, removals, previews and the submit all use the new list.
            selectedMedia = PictureSelector.obtainMultipleResult(data);
            photoAdapter.setMedias(selectedMedia);
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Identity checks against the two clickable fields; clicks on any other view do nothing.
        if (v == genderText) {
            showGenderPicker();
        } else if (v == timeText) {
            showDatePicker(timeText.getText().toString());
        }
    }

    private void showGenderPicker() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes GENDERS, so 0 gives 男 and 1 gives 女; this text is what gets
                // sent as the gender.
                genderText.setText(GENDERS.get(options1));
            }
        }).build();
        pvOptions.setPicker(GENDERS);
        pvOptions.show();
    }

    private void showDatePicker(String current) {
        // setType keeps only the year, month and day columns, so the time of day is never chosen
        // and only the date part is formatted into the field.
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                timeText.setText(DateUtil2.formatDate(date.getTime()));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0f)
                .build();
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the date the field currently shows.
        calendar.setTime(DateUtil2.parseDate(current));
        pvTime.setDate(calendar);
        pvTime.show();
    }

    /**
     * Checks the gender and the detection indexes, then asks for confirmation showing the indexes
     * as the presenter formats them.
     */
    @Override
    public void onCommitAction() {
        // Closes the keyboard first, so the toast or dialog below is not hidden behind it.
        hideKeyboard();
        final AppointmentPresenter appointPresenter = (AppointmentPresenter) presenter;
        // Gender has no default, so leaving the picker untouched stops the submit here; age,
        // complaint, result and advice are not checked and may be sent empty.
        if (TextUtils.isEmpty(genderText.getText())) {
            ToastUtil.show(getContext(), "请选择性别");
            return;
        }
        // When this returns false the submit just stops; no message is shown here.
        if (!appointPresenter.validateDetectionIndexes(indexAdapter.getIndexes())) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        // The confirmation text lists the detection indexes in the presenter's format, so the
        // doctor sees them before sending.
        dialog.setTexts("确认提交就诊记录？", appointPresenter.formatDetections(indexAdapter.getIndexes()));
        dialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The loading indicator stays up until the MedicalAddEvent arrives, and that
                // handler hides it for both outcomes.
                showLoading();
                appointPresenter.addMedicalRecord(orderId, nameEdit.getText().toString(), ageEdit.getText().toString(),
                        genderText.getText().toString(), timeText.getText().toString(), userDescEdit.getText().toString(),
                        resultEdit.getText().toString(), descEdit.getText().toString(), indexAdapter.getIndexes(), selectedMedia);
            }
        });
    }

    @Subscribe
    public void onEvent(MedicalAddEvent event) {
        // Events from another presenter, such as another open copy of this page, are ignored.
        if (event.presenter != presenter) return;
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), "提交成功");
                // 1002 makes every open order list and the schedule reload, so the order shows
                // its new status.
                EventBus.getDefault().post(new AppointListEvent(1002));
                // After a success, the page closes.
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }
}
