/*
 * Collects one exercise entry and submits it through SportPresenter: a type from a list dialog, a
 * duration, a distance, and a date and time that both default to now. The date and time pickers
 * read each other's shown value so that the combined moment cannot lie after the current time.
 * Save parses the two number fields, scales them, and calls addSport with familyId from the
 * arguments. The result comes back as a SportAddEvent. On success it is forwarded as a
 * SportListEvent before onNavigationClick is called.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SportAddEvent;
import com.valdeza.ehealth.event.SportListEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SportPresenter;
import com.valdeza.ehealth.ui.widget.dialog.ListDialog;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.lib.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SportAddFragment extends BaseFragment implements View.OnClickListener, ListDialog.OnDictSelectedListener {

    /**
     * Indexed by the position chosen in the type dialog, in parallel with R.array.sportValue. It
     * has four entries, so positions 0 to 3 are the valid range.
     */
    public static final int[] SPORT_ICONS =
            new int[] {
                R.drawable.ic_sport_run,
                R.drawable.ic_sport_swim,
                R.drawable.ic_sport_foot,
                R.drawable.ic_sport_ride
            };

    ImageView icon;
    LinearLayout typeLayout;
    TextView typeText;
    EditText durationInput;
    EditText lengthInput;
    LinearLayout dateLayout;
    TextView dateText;
    LinearLayout timeLayout;
    TextView timeText;
    TextView saveButton;

    /**
     * Read from the arguments and left at 0 when there are none. Sent unchanged with every
     * addSport call.
     */
    long familyId;
    /**
     * Default sport type, used when the user saves without opening the type dialog. onDictSelected
     * replaces it with an entry from R.array.sportValue.
     */
    int sportType = 3001101;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            familyId = bundle.getLong("familyId");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sport_add;
    }

    @Override
    public String getTitle() {
        return getString(R.string.sport_add);
    }

    public SportPresenter newPresenter() {
        return new SportPresenter();
    }

    @Override
    public void initViews() {

        icon = (ImageView) rootView.findViewById(R.id.iv_sport_type);
        typeLayout = (LinearLayout) rootView.findViewById(R.id.lin_type);
        typeText = (TextView) rootView.findViewById(R.id.tv_type);
        durationInput =
                (EditText) rootView.findViewById(R.id.et_sec);
        lengthInput =
                (EditText) rootView.findViewById(R.id.et_length);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.lin_date);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.lin_time);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        saveButton = (TextView) rootView.findViewById(R.id.tv_save);

        // All four views share one listener; onClick tells them apart by view id.
        typeLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        super.initViews();
    }

    @Override
    public void loadData() {

        // 设置默认日期数据
        String sptDate = DateUtil2.formatDate(new Date().getTime());

        dateText.setText(sptDate);

        // 设置默认时间数据
        Date now = new Date();
        // Date and time both start at the current moment, so saving works without opening either
        // picker, and the pickers have a starting value to parse.
        String timeStr = DateUtil2.getTimeFormat().format(now);
        timeText.setText(timeStr);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.lin_date:

                String date = dateText.getText().toString();

                showDatePicker(date);
                break;

            case R.id.lin_time:

                String time = timeText.getText().toString();

                showTimePicker(time);
                break;

            case R.id.lin_type:

                // The dialog gets the current type text and the R.array.sportType entries. The
                // pick comes back through onDictSelected.
                ListDialog dialog = new ListDialog(getContext(), typeText.getText().toString(), R.array.sportType, this);
                dialog.showAtBottom();

                break;

            case R.id.tv_save:

                String second = durationInput.getText().toString();

                int duration;
                try {
                    // Integer.valueOf throws on empty or non-integer text such as "" or "1.5". The
                    // exception is caught, a toast is shown, and no request is sent.
                    duration = Integer.valueOf(second);
                } catch (Exception e) {

                    ToastUtil.show(getContext(), R.string.sport_sec_empty_tip);
                    return;
                }

                String length = lengthInput.getText().toString();

                float distance;
                try {
                    // Float.valueOf accepts decimals such as "2.5", but empty or non-numeric text
                    // ends here with a toast.
                    distance = Float.valueOf(length);
                } catch (Exception e) {

                    ToastUtil.show(getContext(), R.string.sport_length_empty_tip);
                    return;
                }

                String dateStr = dateText.getText().toString();
                // Appends a seconds field to the shown time: if it reads 08:30, the sent time is
                // 08:30:00.
                String timeStr = timeText.getText().toString() + ":00";
                // The duration is multiplied by 60 and the distance by 1000 and rounded, so inputs
                // 30 and 2.5 are sent as 1800 and 2500. The plain date text is passed as well as
                // the combined date-time string.
                String testTime = dateStr + " " + timeStr;

                ((SportPresenter) presenter).addSport(familyId, sportType, duration * 60, Math.round(distance * 1000.0f), dateText.getText().toString(), testTime);
                break;
        }
    }

    @Override
    public void onDictSelected(Dict dict, int position) {

        // The same position indexes R.array.sportValue and SPORT_ICONS, so it must be valid in
        // both.
        typeText.setText(dict.dictName);

        sportType = getResources().getIntArray(R.array.sportValue)[position];

        icon.setImageResource(SPORT_ICONS[position]);
    }

    public void showTimePicker(String timeStr) {

        // Of the six wheel flags, only the hour and minute wheels are enabled for this picker.
        TimePickerView pvTime =
                new TimePickerView.Builder(
                                getActivity(),
                                new TimePickerView.OnTimeSelectListener() {
                                    @Override
                                    public void onTimeSelect(Date date, View v) { // 选中事件回调
                                        Date date1 = new Date();

                                        long now = date1.getTime();
                                        String timeStr = DateUtil2.getTimeFormat().format(date);

                                        // The chosen time is joined to the date currently shown. A
                                        // time later than now is refused only when that date is
                                        // today; for an earlier date, any time passes.
                                        String testTime = dateText.getText().toString() + " " + timeStr + ":00";

                                        long pickedTime =
                                                DateUtil2.parseDateTimeToCalendar(testTime)
                                                        .getTimeInMillis();

                                        if (pickedTime > now) {

                                            ToastUtil.show(
                                                    getContext(),
                                                    "不能选择大于当前的时间!");
                                            return;
                                        }

                                        // Only the time text changes; the shown date is left as it
                                        // was.
                                        timeText.setText(timeStr);
                                    }
                                })
                        .setType(new boolean[] {false, false, false, true, true, false})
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
            // If the shown text cannot be parsed, the picker opens at the current moment. The
            // exception is printed and swallowed.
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

    public void showDatePicker(String dateStr) {

        TimePickerView pvTime =
                new TimePickerView.Builder(
                                getActivity(),
                                new TimePickerView.OnTimeSelectListener() {
                                    @Override
                                    public void onTimeSelect(Date date, View v) { // 选中事件回调

                                        // Formatting and re-parsing now through the date format
                                        // drops the time of day. Dates after today are refused,
                                        // and so is a shown time that lands after now.
                                        Date currDate =
                                                DateUtil2.parseDate(
                                                        DateUtil2.formatDate(
                                                                new Date().getTime()));

                                        if (currDate.compareTo(date) < 0) {

                                            ToastUtil.show(
                                                    getContext(),
                                                    "不能选择大于当前的日期!");
                                            return;
                                        }
                                        String dateStr = DateUtil2.formatDate(date.getTime());
                                        if (DateUtil2.parseDateTimeToCalendar(dateStr + " " + timeText.getText().toString() + ":00")
                                                        .getTimeInMillis() > new Date().getTime()) {

                                            ToastUtil.show(
                                                    getContext(),
                                                    "不能选择大于当前的时间!");
                                            return;
                                        }
                                        dateText.setText(dateStr);
                                    }
                                })
                        .setType(new boolean[] {true, true, true, false, false, false})
                        .setLabel("年", "月", "日", "", "", "")
                        .isCenterLabel(false)
                        .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                        .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                        .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                        .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                        .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                        .setLineSpacingMultiplier(2.0f)
                        .build();

        // The shown date seeds the picker. Unlike showTimePicker, no fallback is applied if
        // parsing fails.
        Date date = DateUtil2.parseDate(dateStr);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        pvTime.setDate(calendar);
        pvTime.show();
    }

    @Subscribe
    public void onEvent(SportAddEvent event) {

        // On 1000, a success toast is shown and the new sport is posted as a SportListEvent of
        // type 1 on the default bus before onNavigationClick is called. On 1001, showError handles
        // the event.
        switch (event.eventType) {

            case 1000:

                ToastUtil.show(getContext(), R.string.add_success);
                SportListEvent listEvent = new SportListEvent(1);
                listEvent.sport = event.sportObj;
                EventBus.getDefault().post(listEvent);
                onNavigationClick();

                break;
            case 1001:
                showError(event);
                break;
        }
    }
}
