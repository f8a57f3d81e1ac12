/*
 * Loads, edits and saves the doctor's appointment settings through AppointmentPresenter. loadData
 * calls loadAppointments, and the AppointItemEvent that answers it sets the switch and fills
 * AppointSetAdapter. A toggle of the switch sends updateStatus at once, and a failed
 * AppointUpdateEvent flips the switch back. The sittings are sent by the commit menu together with
 * the switch state, and a successful AppointSetEvent closes the page. Each event handler drops
 * events whose presenter is not this page's.
 */
package com.valdeza.ehealth.ui.fragment.appoint;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.AppointItemEvent;
import com.valdeza.ehealth.event.AppointSetEvent;
import com.valdeza.ehealth.event.AppointUpdateEvent;
import com.valdeza.ehealth.model.entity.appointment.AppointItem;
import com.valdeza.ehealth.ui.adapter.AppointSetAdapter;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.AppointmentPresenter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.lib.util.ToastUtil;
import com.valdeza.lib.widget.switchbutton.SwitchButton;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * @Description 预约设置
 */
public class AppointSettingFragment extends BaseFragment {

    /**
     * The doctor's appointment settings: a switch that opens or closes appointments
     * (subscribedocstatus) and the list of weekly sittings edited in AppointSetAdapter, saved with
     * the commit menu (subscribedocset). Both are loaded with subscribedocquery.
     */
    SwitchButton appointSwitch;
    RecyclerView recyclerView;
    AppointSetAdapter adapter;
    /**
     * True while the switch is set from code, so that only a user's toggle sends an update.
     */
    boolean settingSwitch;

    @Override
    public String getTitle() {
        return "预约设置";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_appoint_setting;
    }

    @Override
    public int getMenuId() {
        return R.menu.commit_menu;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public AppointmentPresenter newPresenter() {
        return new AppointmentPresenter();
    }

    @Override
    public void initViews() {
        appointSwitch = (SwitchButton) rootView.findViewById(R.id.sb_appoint);
        appointSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A user's toggle is sent right away, separately from the commit menu; a failure
                // comes back as an AppointUpdateEvent.
                if (!settingSwitch) {
                    ((AppointmentPresenter) presenter).updateStatus(isChecked);
                }
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AppointSetAdapter();
        recyclerView.setAdapter(adapter);
        // Row clicks come here with the clicked child view, which onSetItemClick uses to tell the
        // actions apart.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                onSetItemClick(view, position);
            }
        });
        super.initViews();
    }

    @Override
    public void loadData() {
        // The loading state stays up until the AppointItemEvent either shows the content or
        // reports the error.
        pageStateLayout.showLoading();
        ((AppointmentPresenter) presenter).loadAppointments();
    }

    /**
     * The trailing row (position == number of items) adds a sitting; inside a sitting the time
     * fields open a picker, the delete text removes it and the question mark explains the form.
     */
    private void onSetItemClick(View view, int position) {
        // A position equal to the item count is the add row: with 2 sittings, positions 0 and 1
        // are sittings and 2 adds a new one.
        if (position == adapter.getItems().size()) {
            adapter.addItem();
            return;
        }
        AppointItem item = adapter.getItem(position);
        switch (view.getId()) {
            case R.id.tv_morning_start:
            case R.id.tv_morning_end:
            case R.id.tv_afternoon_start:
            case R.id.tv_afternoon_end:
                // The clicked view is a TextView, and its current text gives the picker its
                // starting time.
                showTimePicker(item, view.getId(), ((TextView) view).getText().toString());
                break;
            case R.id.tv_delete:
                // The removal stays local until the commit menu saves the list.
                adapter.removeItem(position);
                break;
            case R.id.iv_question:
                showHelp();
                break;
        }
    }

    /**
     * Hour/minute picker; the chosen "HH:mm" goes into the item field that belongs to the clicked
     * view.
     */
    private void showTimePicker(final AppointItem item, final int viewId, String current) {
        // setType keeps only the hour and minute columns.
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = DateUtil2.formatTime(date.getTime());
                if (viewId == R.id.tv_morning_start) {
                    item.MORN_STAR = time;
                } else if (viewId == R.id.tv_morning_end) {
                    item.MORN_END = time;
                } else if (viewId == R.id.tv_afternoon_start) {
                    item.AFTER_STAR = time;
                } else {
                    // Any id other than the first three lands here; onSetItemClick only passes
                    // tv_afternoon_end as the fourth.
                    item.AFTER_END = time;
                }
                // Redraws every row so that the changed field shows its new time.
                adapter.notifyDataSetChanged();
            }
        }).setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", "时", "分", "")
                .isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0f)
                .build();
        Date date;
        try {
            // Empty or unreadable text makes parse throw, and the picker then opens at the current
            // time.
            date = DateUtil2.getTimeFormat().parse(current);
        } catch (Exception e) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        pvTime.setDate(calendar);
        pvTime.show();
    }

    private void showHelp() {
        ToastUtil.show(getContext(), "在日历中勾选每周坐诊的上午/下午，并填写坐诊医院、预约金额、接诊时间和可预约人数");
    }

    /**
     * Saves the sittings together with the switch state, after the presenter's field checks.
     */
    @Override
    public void onCommitAction() {
        hideKeyboard();
        List<AppointItem> items = adapter.getItems();
        // When validation fails, nothing is sent and no loading state is shown.
        if (!((AppointmentPresenter) presenter).validateAppointItems(items)) {
            return;
        }
        // The switch state goes with the list, so the saved status matches what the switch shows
        // at commit time.
        showLoading();
        ((AppointmentPresenter) presenter).setAppointments(items, appointSwitch.isChecked());
    }

    private void setSwitch(boolean checked) {
        // While this flag is true the listener skips the change; it is reset right after, so the
        // user's later toggles send updates again.
        settingSwitch = true;
        appointSwitch.setChecked(checked);
        settingSwitch = false;
    }

    @Subscribe
    public void onEvent(AppointItemEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                pageStateLayout.showContent();
                // Status 1 shows the switch on; any other value shows it off.
                setSwitch(event.status == 1);
                // The loaded sittings replace whatever rows the adapter already held.
                adapter.setItems(event.setList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(AppointUpdateEvent event) {
        if (event.presenter != presenter) return;
        // A success needs no action, because the switch already shows the new state.
        if (event.eventType == 1001) {
            // The server kept the old state, so the switch goes back to it.
            setSwitch(!appointSwitch.isChecked());
            showError(event);
        }
    }

    @Subscribe
    public void onEvent(AppointSetEvent event) {
        if (event.presenter != presenter) return;
        // The loading state from onCommitAction ends here in both outcomes.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), "保存成功");
                // After a successful save, the page closes.
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }
}
