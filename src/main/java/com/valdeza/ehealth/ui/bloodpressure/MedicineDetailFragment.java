/*
 * Edits or creates a medication reminder and submits it through MedicinePresenter. When the
 * arguments carry a MedicineInfo, loadData copies its values into both the visible items and the
 * backing fields. Otherwise the form starts empty and saving sends id 0. Each click handler writes
 * the visible text and the matching field, and onCommitAction reads those fields. The unit
 * dictionary is requested in loadData and arrives later through the DictListEvent subscriber, so
 * the unit picker refuses to open until it has loaded. A successful add or update event posts a
 * MedicineListEvent refresh and then navigates back.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.MedicineAddEvent;
import com.valdeza.ehealth.event.MedicineListEvent;
import com.valdeza.ehealth.event.MedicineUpdateEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.MedicineInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.DateAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.settings.UserInputFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.MedicinePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.ui.widget.dialog.ListDialog;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加编辑用药界面
 */
public class MedicineDetailFragment extends BaseFragment implements View.OnClickListener, ListDialog.OnDictSelectedListener {

    @ViewInject(R.id.item_name)
    UserInfoItem nameItem;
    @ViewInject(R.id.item_mediaction_cycle)
    UserInfoItem cycleItem;
    @ViewInject(R.id.item_unit)
    UserInfoItem unitItem;
    @ViewInject(R.id.item_start_date)
    UserInfoItem startDateItem;
    @ViewInject(R.id.item_end_date)
    UserInfoItem endDateItem;
    @ViewInject(R.id.item_notifydate)
    UserInfoItem notifyItem;
    @ViewInject(R.id.rv_mediaction_cycle)
    RecyclerView cycleRecycler;
    @ViewInject(R.id.tv_medical_commit)
    TextView commitView;
    /**
     * Number of pills per dose, set by the unit picker or loadData; 0 means none chosen and blocks
     * commit.
     */
    long pillCount;
    /**
     * Dictionary id of the dose unit, sent to saveMedicine alongside pillCount.
     */
    long unitId;
    /**
     * Doses per day, taken as the cycle dialog index plus one; 0 blocks commit.
     */
    long dayCount;
    DateAdapter dateAdapter;
    MedicineInfo medicine;
    long familyId;
    /**
     * Unit dictionary entries from DictListEvent; they stay null until that event succeeds, which
     * is why the unit click checks them.
     */
    List<Dict> dictList;
    /**
     * -2 is the value onCommitAction treats as no reminder chosen; onDictSelected or loadData
     * replaces it.
     */
    long notifyTime = -2;
    /**
     * Formatted dose times shown by dateAdapter and sent on save; its rows are edited in place by
     * showTimePicker.
     */
    List<String> pillTimes = new ArrayList<>();

    @Override
    public BasePresenter createPresenter() {
        // Returns a MedicinePresenter, which matches the casts of presenter to MedicinePresenter
        // made throughout this class.
        return createMedicinePresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both keys are optional: without "medication" the fragment is in add mode, and
            // without "familyId" the getLong call yields 0.
            medicine = bundle.getParcelable("medication");
            familyId = bundle.getLong("familyId");
        }
    }

    @Override
    public String getTitle() {
        // The title follows the same rule as saving: edit wording when a medicine was passed in,
        // add wording otherwise.
        return medicine != null ? "编辑用药提醒" : "添加用药提醒";
    }

    public MedicinePresenter createMedicinePresenter() {
        return new MedicinePresenter();
    }

    @Override
    public void initViews() {
        nameItem.setOnClickListener(this);
        startDateItem.setOnClickListener(this);
        endDateItem.setOnClickListener(this);
        notifyItem.setOnClickListener(this);
        unitItem.setOnClickListener(this);
        cycleItem.setOnClickListener(this);
        commitView.setOnClickListener(this);
        dateAdapter = new DateAdapter();
        // Tapping a dose-time row opens a time picker preset to that row's text; the chosen time
        // replaces the same index in pillTimes.
        dateAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                String time = dateAdapter.getTime(position);
                showTimePicker(position, time);
            }
        });
        cycleRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        cycleRecycler.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen
                .divider, R.dimen.divider_16));
        cycleRecycler.setAdapter(dateAdapter);
        super.initViews();
    }

    @Override
    public void loadData() {
        if (medicine != null) {
            // Seeding the fields from the medicine means that committing without changes resubmits
            // the stored values instead of failing validation.
            notifyTime = medicine.clockSec;
            unitId = medicine.unit;
            pillCount = medicine.numPill;
            dayCount = medicine.numDay;
            nameItem.setValue(medicine.barName);
            // The count and unit name are concatenated with no separator, so 2 pills and a unit
            // name show as "2" followed by that name.
            unitItem.setValue(medicine.numPill + medicine.unitName);
            startDateItem.setValue(medicine.getTimeStart());
            endDateItem.setValue(medicine.getTimeEnd());
            notifyItem.setValue(((MedicinePresenter) presenter).getNotifyText(medicine.clockSec));
            cycleItem.setValue(getString(R.string.per_day_num, String.valueOf
                    (dayCount)));
            cycleRecycler.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(medicine.pillSec)) {
                // Strips brackets and spaces and splits on commas, so "[1, 2]" becomes "1" and
                // "2"; each piece is parsed as a long and formatted.
                String[] times = medicine.pillSec.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\ ", "").split("\\,");
                pillTimes.clear();
                for (String s: times) {
                    // A piece that fails to parse is skipped without notice, so pillTimes can end
                    // up shorter than the stored list.
                    try {
                        long time = Long.valueOf(s);
                        pillTimes.add(DateUtil.formatTime(time));
                    } catch (Exception e) {

                    }
                }
                dateAdapter.setTimes(pillTimes);
            }
        }
        // Requested in both modes, because the unit picker needs dictList even when editing; the
        // reply comes through the DictListEvent subscriber.
        UserPresenter userPresenter = new UserPresenter();
        userPresenter.getDictList(0, 1019101L);
    }

    @Subscribe
    public void onEvent(DictListEvent event) {
        // Only replies for the table id requested in loadData are handled; other DictListEvents
        // pass by.
        if (event.tabId != 1019101L) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // Event type 1000 stores the list; 1001 shows the error and leaves dictList
                // unchanged.
                dictList = event.dictList;
                break;
            case 1001:
                showError(event);
                break;
        }
    }


    @Override
    public void onCommitAction() {
        // The checks run in order: name, pill count, start date, end date, date order, daily
        // count, reminder. The first one that fails shows its toast and stops.
        String name = nameItem.getValue();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getContext(), R.string.medical_name_not_null);
            return;
        }
        if (pillCount == 0) {
            ToastUtil.show(getContext(), R.string.please_chose_num);
            return;
        }
        String startDate = startDateItem.getValue();
        if (TextUtils.isEmpty(startDate)) {
            ToastUtil.show(getContext(), R.string.start_date_not_null);
            return;
        }
        String endDate = endDateItem.getValue();
        if (TextUtils.isEmpty(endDate)) {
            ToastUtil.show(getContext(), R.string.end_date_not_null);
            return;
        }

        // Only a start date strictly after the end date is rejected, so a start date equal to the
        // end date passes.
        if (DateUtil2.parseDateToCalendar(startDate).getTimeInMillis() > DateUtil2.parseDateToCalendar
                (endDate).getTimeInMillis()) {
            ToastUtil.show(getContext(), R.string.time_size_big_tip);
            return;
        }

        if (dayCount == 0) {
            ToastUtil.show(getContext(), R.string.please_chose_num_day);
            return;
        }

        if (notifyTime == -2) {
            ToastUtil.show(getContext(), R.string.please_chose_notify_time);
            return;
        }
        showLoading();
        // An id of 0 marks a new record; in edit mode the existing mhisId is sent so the presenter
        // updates that record instead.
        long medicineId = 0;
        if (medicine != null) {
            medicineId = medicine.mhisId;
        }
        ((MedicinePresenter) presenter).saveMedicine(familyId, medicineId, name, startDate, endDate, unitId,
                pillCount, dayCount, notifyTime, pillTimes);
    }

    @Subscribe
    public void onEvent(MedicineAddEvent event) {
        // The loading shown in onCommitAction is hidden before branching, so it clears on both
        // success and error.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                postRefreshEvent();
                ToastUtil.show(getContext(), R.string.add_medical_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(MedicineUpdateEvent event) {
        hideLoading();
        switch (event.eventType) {
            case 1000:
                postRefreshEvent();
                ToastUtil.show(getContext(), R.string.edit_medical_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    public void postRefreshEvent() {
        // The event is created with type 1002. MedicineLogDetailFragment's MedicineListEvent
        // subscriber handles only 1000 and 1001, so it ignores this refresh.
        MedicineListEvent listEvent = new MedicineListEvent(1002);
        EventBus.getDefault().post(listEvent);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.item_name:
                // The name is edited on a separate input page. Request code 2001 ties its result
                // back to onActivityResult, which writes it into nameItem.
                bundle.putString("content", nameItem.getValue());
                bundle.putInt("type", 2001);
                ActivityLauncher.startCommonPageForResult(getActivity(), UserInputFragment.class.getName(),
                        bundle, 2001);
                break;
            case R.id.item_start_date:
                showDatePicker(true, startDateItem.getValue());
                break;
            case R.id.item_end_date:
                showDatePicker(false, endDateItem.getValue());
                break;
            case R.id.tv_medical_commit:
                onCommitAction();
                break;
            case R.id.item_notifydate:
                // Passing this as the listener routes the choice to onDictSelected, which maps the
                // position to notifyTime.
                new ListDialog(getContext(), notifyItem.getValue(), R.array.notityStrArray, this).showAtBottom();
                break;
            case R.id.item_unit:
                // The unit list arrives asynchronously, so a tap before DictListEvent succeeds
                // only shows a toast.
                if (dictList == null || dictList.size() == 0) {
                    ToastUtil.show(getContext(), R.string.unit_not_load_tip);
                    return;
                }
                showUnitPicker();
                break;
            case R.id.item_mediaction_cycle:
                new ListDialog(getContext(), cycleItem.getValue(), R.array.cycleArray, new
                        ListDialog.OnDictSelectedListener() {
                            @Override
                            public void onDictSelected(Dict dict, int which) {
                                // Choosing a cycle discards any edited times and loads the
                                // presenter's defaults for that index.
                                pillTimes.clear();
                                cycleRecycler.setVisibility(View.VISIBLE);
                                // The dialog index is zero-based, so the third entry gives
                                // dayCount 3.
                                dayCount = which + 1;
                                cycleItem.setValue(dict.dictName);
                                List<String> strings = ((MedicinePresenter) presenter)
                                        .getReminderTimes(which);
                                pillTimes.addAll(strings);
                                dateAdapter.setTimes(pillTimes);
                            }
                        }).showAtBottom();

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
        String content = null;
        if (data != null) {
            content = data.getStringExtra("content");
        }
        // The result is used only when it is RESULT_OK with request code 2001. In that case
        // content can still be null if no Intent came back.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2001:
                    nameItem.setValue(content);
                    break;
            }
        }
    }

    /**
     * isStart selects which item receives the picked date; dateStr presets the wheel from that
     * item's current text.
     */
    public void showDatePicker(final boolean isStart, String dateStr) {
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                UserInfoItem view = null;
                if (isStart) {
                    view = startDateItem;
                    // Each bound is checked only when the other date is already set. A start date
                    // after the end date, or an end date before the start date, is refused with a
                    // toast and not stored.
                    if (!TextUtils.isEmpty(endDateItem.getValue())) {
                        if (date.getTime() > DateUtil2.parseDateToCalendar(endDateItem
                                .getValue()).getTimeInMillis()) {
                            ToastUtil.show(getContext(), R.string.time_size_big_tip);
                            return;
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(startDateItem.getValue())) {
                        if (date.getTime() < DateUtil2.parseDateToCalendar(startDateItem
                                .getValue()).getTimeInMillis()) {
                            ToastUtil.show(getContext(), R.string.time_size_small_tip);
                            return;
                        }
                    }
                    view = endDateItem;
                }
                // Stored through DateUtil2.formatDate, the same utility whose parseDateToCalendar
                // reads these values back in onCommitAction.
                view.setValue(DateUtil2.formatDate(date.getTime()));

            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0F)
                .build();
        // Presets the picker to the date already shown in the item.
        Date date = DateUtil2.parseDate(dateStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        pvTime.setDate(calendar);
        pvTime.show();
    }

    public void showTimePicker(int position, String timeStr) {
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Overwrites one entry in place, so the list length and the daily count stay
                // unchanged.
                pillTimes.set(position, DateUtil2.getTimeFormat().format(date));
                dateAdapter.setTimes(pillTimes);
            }
        }).setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", "时", "分", "")
                .isCenterLabel(false)
                .isCyclic(true)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0F)
                .build();
        Date date = null;
        // An unparseable or empty time string falls back to the current time as the preset.
        try {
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

    public void showUnitPicker() {
        // The first picker column lists counts from the unit_size resource, and the second column
        // lists the unit dictionary entries.
        List<String> sizeList = Arrays.asList(getResources().getStringArray(R.array
                .unit_size));
        OptionsPickerView pickerView = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes sizeList and options2 indexes dictList. For example, picking
                // the second size and the first unit sets pillCount to the second entry parsed as
                // an int and unitId to dictList.get(0).dictId.
                pillCount = Integer.valueOf(sizeList.get(options1));
                Dict dict = dictList.get(options2);
                unitId = dict.dictId;
                unitItem.setValue(pillCount + dictList.get(options2).toString());
            }
        })
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0F)
                .build();
        // Only two columns are filled; the third is passed as null.
        pickerView.setNPicker(sizeList, dictList, null);
        pickerView.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mediacation_record_add;
    }

    @Override
    public void onDictSelected(Dict dict, int position) {
        notifyItem.setValue(dict.dictName);
        // The position indexes the notifyTime int array, so its order must match notityStrArray
        // entry for entry.
        notifyTime = getResources().getIntArray(R.array.notifyTime)[position];
    }
}
