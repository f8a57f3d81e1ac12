/*
 * Records one dose of a medication as taken at a chosen time on a date passed in the arguments.
 * The medicine is picked from MedicineCache when it has entries, or else fetched through
 * MedicinePresenter and offered once a MedicineListEvent of type 1000 arrives. On commit the form
 * checks the selection and the time. It then compares the number of logs for that medicine with
 * its numDay and refuses once the limit is reached. It then calls addMedicineLog. On success it
 * posts a MedicineLogListEvent that carries the presenter's new log with the selected medicine
 * attached, and then navigates back.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.MedicineListEvent;
import com.valdeza.ehealth.event.MedicineLogAddEvent;
import com.valdeza.ehealth.event.MedicineLogListEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.MedicineInfo;
import com.valdeza.ehealth.model.entity.MedicineLog;
import com.valdeza.ehealth.model.service.MedicineCache;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.MedicinePresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.ui.widget.dialog.ListDialog;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加用药记录
 * Medicine Log
 */
public class MedicineLogDetailFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.item_name)
    UserInfoItem nameItem;
    @ViewInject(R.id.item_start_date)
    UserInfoItem startDateItem;
    @ViewInject(R.id.tv_log_commit)
    TextView commitButton;
    /**
     * Set only by the medicine picker; commit refuses while it is null.
     */
    MedicineInfo selectedMedicine;
    List<MedicineInfo> medicines;
    /**
     * Existing logs from the arguments, counted against the medicine's numDay before a new one is
     * added.
     */
    ArrayList<MedicineLog> medicineLogs;
    /**
     * Date part of the log time, taken from the arguments; the picked hour and minute are appended
     * on commit.
     */
    String startDate;
    long familyId;

    @Override
    public BasePresenter createPresenter() {
        // Returns a MedicinePresenter, which matches the casts of presenter to MedicinePresenter
        // made in this class.
        return createMedicinePresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            medicineLogs = bundle.getParcelableArrayList("medicineLogs");
            startDate = bundle.getString("startDate");
            familyId = bundle.getLong("familyId");
        }
    }


    @Override
    public String getTitle() {
        return getString(R.string.medicine_tonic);
    }

    public MedicinePresenter createMedicinePresenter() {
        return new MedicinePresenter();
    }

    @Override
    public void initViews() {
        nameItem.setOnClickListener(this);
        startDateItem.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        super.initViews();
    }


    @Override
    public void onCommitAction() {
        if (selectedMedicine == null) {
            ToastUtil.show(getContext(), R.string.please_chose_medical);
            return;
        }
        // This local variable shadows the field and holds the picked time; the date is read as
        // this.startDate below.
        String startDate = startDateItem.getValue();
        if (TextUtils.isEmpty(startDate)) {
            ToastUtil.show(getContext(), R.string.please_chose_medical_time);
            return;
        }
        long count = ((MedicinePresenter) presenter).countLogs(medicineLogs, selectedMedicine);
        // Blocks once the existing count reaches numDay; for example, numDay 2 with countLogs
        // returning 2 is rejected.
        if (selectedMedicine.numDay <= count) {
            ToastUtil.show(getContext(), getString(R.string.number_tip, String.valueOf(selectedMedicine
                    .numDay)));
            return;
        }
        showLoading();
        ((MedicinePresenter) presenter).addMedicineLog(selectedMedicine.mhisId, this.startDate + " " + startDateItem
                .getValue() + ":00", 0L);
    }

    @Subscribe
    public void onEvent(MedicineLogAddEvent event) {
        // Clears the loading started by onCommitAction on both success and error.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.add_medical_log_success);
                postLogRefresh();
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    public void postLogRefresh() {
        MedicineLogListEvent event = new MedicineLogListEvent();
        event.eventType = 1002;
        // The presenter's medicineLog, when present, gets the selected medicine attached before
        // being posted with type 1002, so subscribers receive the log together with its medicine.
        MedicineLog log = ((MedicinePresenter) presenter).medicineLog;
        if (log != null) {
            log.medicineObj = selectedMedicine;
        }
        event.medicineLog = log;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_name:
                medicines = MedicineCache.getMedicineList();
                // A null or empty cache triggers a fetch; the picker then opens from the
                // MedicineListEvent subscriber instead of here.
                if (medicines == null || medicines.size() == 0) {
                    ((MedicinePresenter) presenter).getMedicineList(familyId);
                } else {
                    showMedicinePicker();
                }
                break;
            case R.id.item_start_date:
                showTimePicker(startDateItem.getValue());
                break;
            case R.id.tv_log_commit:
                onCommitAction();
                break;
        }
    }

    @Subscribe
    public void onEvent(MedicineListEvent event) {
        // Any type 1000 event opens the picker with its list, or shows a toast when the list is
        // empty; other types except 1001 are ignored.
        switch (event.eventType) {
            case 1000:
                medicines = event.dataList;
                if (medicines == null || medicines.size() == 0) {
                    ToastUtil.show(getContext(), R.string.no_medical_record);
                } else {
                    showMedicinePicker();
                }

                break;
            case 1001:
                showError(event);
                break;
        }
    }

    public void showMedicinePicker() {
        // Dialog positions are mapped back into medicines by index, so the names must come out in
        // the same order as that list.
        String[] names = ((MedicinePresenter) presenter).getBarNames(medicines);
        new ListDialog(getContext(), nameItem.getValue(), names, new ListDialog.OnDictSelectedListener() {
            @Override
            public void onDictSelected(Dict dict, int which) {
                // An index past the list leaves selectedMedicine unchanged, although the name text
                // is still updated.
                if (medicines != null && medicines.size() > which) {
                    selectedMedicine = medicines.get(which);
                }
                nameItem.setValue(dict.dictName);
            }
        }).showAtBottom();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
        String content = null;
        if (data != null) {
            content = data.getStringExtra("content");
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2001:
                    nameItem.setValue(content);
                    break;
            }
        }
    }

    public void showTimePicker(String timeStr) {
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Stored in DateUtil2's time format, which onCommitAction appends to the date.
                startDateItem.setValue(DateUtil2.getTimeFormat().format(date));

            }
        }).setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", "时", "分", "")
                .isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0F)
                .build();
        Date date = null;
        try {
            // An unparseable or empty time string falls back to the current time as the preset.
            date = DateUtil2.getTimeFormat().parse(timeStr);
        } catch (Exception e) {
            date = new Date();
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        pvTime.setDate(calendar);
        pvTime.show();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_mediacation_log_add;
    }


}
