/*
 * Edits, creates or sends a follow-up plan template made of timed plan rows. onCreate reads an
 * optional template and patient id from the arguments: a template switches the screen to edit
 * mode, and a positive patient id switches it to send mode, with a start date and a reminder
 * switch. loadData builds the shared details list, which the adapter, the day picker, the
 * dictionary picker and the item-name watcher all change in place. onCommitAction validates that
 * list and hands it to the presenter. Presenter results come back as bus events, and each handler
 * checks the event against this fragment's own presenter before using it.
 */
package com.valdeza.ehealth.ui.followup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.TempAddEvent;
import com.valdeza.ehealth.event.TempDelEvent;
import com.valdeza.ehealth.event.TempItemListEvent;
import com.valdeza.ehealth.event.VisitAddUpdateEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.followup.CustomTempDetail;
import com.valdeza.ehealth.model.entity.followup.Temp;
import com.valdeza.ehealth.model.entity.followup.TempDetail;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.TempDetailAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.TempDetailPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.dialog.DurationPickerDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.ToastUtil;
import com.valdeza.lib.util.ToastHelper;
import com.valdeza.lib.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TempDetailFragment2 extends BaseFragment implements View.OnClickListener{


    EditText nameEdit;
    EditText itemNameEdit;//计划项名称
    RecyclerView recyclerView;
    SwitchButton shareSwitch;//分享给患者
    TextView removeText;//删除
    LinearLayout itemNameLayout;

    UserInfoItem shareItem;

    LinearLayout timeLayout;
    TextView timeNameText;
    TextView timeText;
    UserInfoItem tipItem;
    SwitchButton tipSwitch;

    /**
     * Passed by reference to the adapter in loadData, so every add, remove or fill below must be
     * followed by notifyDataSetChanged before it shows up.
     */
    List<CustomTempDetail> details = new ArrayList<>(); // 默认至少有一条

    TempDetailAdapter adapter;
    /**
     * Null until a DictListEvent arrives; pickDict uses null to decide whether to fetch the list
     * instead of showing the picker.
     */
    List<Dict> dictList;
    List<String> typeNames;

    Temp temp;

    long userId;

    /**
     * Set just before the dictionary picker opens, so that onActivityResult knows which row
     * receives the chosen dict; -1 means no row has been picked.
     */
    int clickedPosition = -1;//准备要添加的项

    @Override
    public BasePresenter createPresenter() {
        return newDetailPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are optional: without arguments, temp stays null (create mode) and userId
        // stays 0 (save mode rather than send mode).
        Bundle bundle = getArguments();
        if (bundle != null) {
            temp = bundle.getParcelable("temp");
            userId = bundle.getLong("userId");
        }
        // Fixed choices for the item-name picker, indexed by the picker's first column.
        typeNames = Arrays.asList(getResources().getStringArray(R.array.typeNames));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_temp_detail;
    }

    @Override
    public String getTitle() {
        if (temp != null) {
            return getString(R.string.temp_detail_update);
        } else {
            return getString(R.string.temp_detail_create);
        }
    }

    @Override
    public int getMenuId() {
        // A positive userId means the template is sent to that patient, so the send menu replaces
        // the complete menu.
        if (userId > 0) {
            return R.menu.menu_send;
        } else {
            return R.menu.menu_complete;
        }
    }

    @Override
    public void onCommitAction() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showWithIcon(getContext(), R.string.please_input_temp_name, R.drawable.ic_visit_error_tip);
            return;
        }
        if (TextUtils.isEmpty(itemNameEdit.getText().toString())) {
            ToastUtil.showWithIcon(getContext(), R.string.please_input_item_name, R.drawable.ic_visit_error_tip);
            return;
        }
        // Rows are checked in list order, and the loop stops at the first invalid row. If details
        // is empty, canSend stays true and an empty list is submitted.
        boolean canSend = true;
        List<TempDetail> pds = new ArrayList<>();
        for (CustomTempDetail detail : details) {
            canSend = isDetailValid(detail);
            if (canSend) {
                pds.addAll(detail.tempDetailList);
            } else {
                break;
            }
        }
        if (!canSend) {
            ToastUtil.showWithIcon(getContext(), R.string.default_plan_empty, R.drawable.ic_visit_error_tip);
            return;
        }

        // The loading state is cleared by hideLoading in the TempAddEvent or VisitAddUpdateEvent
        // handler.
        showLoading();

        long tempId = 0l;
        long orgId = 0l;

        // A new template sends tempId 0 with the expert's organisation id; an existing one sends
        // its own tempId with orgId 0.
        if (temp == null) {
            orgId = ISATApplication.getExpertDetail().orgId;
        } else {
            tempId = temp.tempId;
        }
        // Send mode passes the start date text and the reminder flag; save mode passes the share
        // switch mapped to 2 or 0 instead.
        if (userId > 0) {
            ((TempDetailPresenter) presenter).sendTemp(tempId, userId, name, timeText.getText().toString(), pds, tipSwitch.isChecked());
        } else {
            ((TempDetailPresenter) presenter).saveTemp(tempId, orgId, shareSwitch.isChecked() ? 2L : 0L, name, pds);
        }
    }

    // 未选天数或没有计划项时无效
    public boolean isDetailValid(CustomTempDetail detail) {
        // Used both by onCommitAction and by the add icon, which refuses a new row while the row
        // before it fails this check.
        if (detail.numDay == -2147483647) {
            return false;
        }
        List<TempDetail> planDetailBeen = detail.tempDetailList;
        if (planDetailBeen == null || planDetailBeen.size() == 0) {
            return false;
        }
        return true;
    }

    public TempDetailPresenter newDetailPresenter() {
        return new TempDetailPresenter();
    }

    @Override
    public void initViews() {
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        // Limits the template name to 15 characters.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        itemNameEdit = (EditText) rootView.findViewById(R.id.et_item_name);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        shareSwitch = (SwitchButton) rootView.findViewById(R.id.sb_share);
        // Sharing and reminders both start switched on; for an existing template, loadData later
        // overrides the share switch.
        shareSwitch.setChecked(true); // 默认分享给患者

        shareItem = (UserInfoItem) rootView.findViewById(R.id.item_share);

        removeText = (TextView) rootView.findViewById(R.id.tv_remove);
        removeText.setOnClickListener(this);

        timeLayout = (LinearLayout) rootView.findViewById(R.id.ll_time);
        timeLayout.setOnClickListener(this);
        timeNameText = (TextView) rootView.findViewById(R.id.tv_name_time);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        tipItem = (UserInfoItem) rootView.findViewById(R.id.item_tip);
        tipSwitch = (SwitchButton) rootView.findViewById(R.id.sb_tip);
        tipSwitch.setChecked(true);

        itemNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every change to the item name, whether typed or set by showItemNamePicker or by
            // TempItemListEvent, is pushed into all rows by the presenter and echoed in the time
            // label. The adapter is null until loadData creates it, so the refresh is guarded.
            @Override
            public void afterTextChanged(Editable s) {
                ((TempDetailPresenter) presenter).updateItemName(details, s.toString());// 更新默认计划项内容
                timeNameText.setText(s.toString() + getString(R.string.time));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        itemNameLayout = (LinearLayout) rootView.findViewById(R.id.ll_item_name);
        itemNameLayout.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        // The dictionary list is fetched up front so that the first tap on a row's add icon can
        // open the picker at once.
        requestTempDetail(); // 请求字典列表
        String itemName = itemNameEdit.getText().toString();
        // Create mode starts with one default row named after the current item name. Edit mode
        // starts empty, and its rows arrive with TempItemListEvent.
        if (temp == null) {
            details.add(((TempDetailPresenter) presenter).createDetail(itemName)); // 添加默认计划项
        } else { // 查看详情、修改
            shareSwitch.setChecked(temp.shareType != 0);
            removeText.setVisibility(View.VISIBLE);
            // The name of an existing template is shown read-only.
            nameEdit.setFocusable(false);
            nameEdit.setFocusableInTouchMode(false);
            nameEdit.setCursorVisible(false);
            // Hides the share row for templates whose tempUpId is non-zero.
            if (temp.tempUpId != 0) {
                shareItem.setVisibility(View.GONE);
            }
            nameEdit.setText(temp.title);
            ((TempDetailPresenter) presenter).requestTempItems(temp.tempId);
        }

        adapter = new TempDetailAdapter(details);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                // One icon serves every row. On the last row it appends a row; on any other row
                // except the first it removes that row. Example with three rows: tapping position
                // 2 appends only if row 1 passes isDetailValid, tapping position 1 removes row 1,
                // and tapping position 0 does nothing.
                if (view.getId() == R.id.iv_img) { // 添加或删除
                    if (position == adapter.getItemCount() - 1) {
                        if (position == 0 || isDetailValid(adapter.getItem(position - 1))) {
                            details.add(((TempDetailPresenter) presenter).createDetail(itemNameEdit.getText().toString()));
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastHelper.show(getContext(), R.string.please_complete_temp);
                        }
                    } else if (position > 0) { // 删除
                        adapter.getItem(position);
                        details.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                } else if (view.getId() == R.id.ll_time) { // 选择天数
                    showDayPicker(position);
                } else if (view.getId() == R.id.iv_item_add) {
                    // Remembered here because the picker's result comes back later through
                    // onActivityResult.
                    clickedPosition = position;
                    pickDict(position);
                }
            }
        });

        // Send mode is applied after the edit-mode setup, so it hides the remove button and share
        // row even for an existing template. It seeds the start date with today in DateUtil2
        // format, which showTimePicker can parse back.
        if (userId > 0) { // 发送给患者
            removeText.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
            shareItem.setVisibility(View.GONE);
            tipItem.setVisibility(View.VISIBLE);
            // 当前日期
            String time = DateUtil2.formatDate(new Date().getTime());
            timeText.setText(time);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == removeText) {
            showRemoveDialog();
        } else if (view == timeLayout) {
            // The picker opens on the date currently shown.
            showTimePicker(timeText.getText().toString());
        } else if (view == itemNameLayout) {
            showItemNamePicker();
        }
    }

    private void showItemNamePicker() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The picker's first column indexes typeNames. Setting the text fires the
                // item-name watcher, which updates all rows.
                itemNameEdit.setText(typeNames.get(options1));
            }
        }).build();
        pvOptions.setPicker(typeNames);
        pvOptions.show();
    }

    private void showRemoveDialog() {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(getString(R.string.confirm_remove_project), null);
        dialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The TempDelEvent handler closes the screen once the delete succeeds.
                dialog.dismiss();
                ((TempDetailPresenter) presenter).deleteTemp(temp.tempId);
            }
        });
    }

    public void showTimePicker(String time) {

        // Only the year, month and day columns are shown. The selection is written back in
        // DateUtil2 format, the same format parsed below when the picker reopens.
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                timeText.setText(DateUtil2.formatDate(date.getTime()));
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setLabel("年", "月", "日", "", "", "").isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black)).setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary)).setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2f).build();

        // time must be in the format DateUtil2.formatDate produces, and both places that write
        // timeText use it.
        Date date = DateUtil2.parseDate(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        pvTime.setDate(calendar);
        pvTime.show();
    }

    private void showDayPicker(final int position) {
        DurationPickerDialog dialog = new DurationPickerDialog(getContext(), new DurationPickerDialog.OnDurationSelectListener() {
            @Override
            public void onDurationSelected(String text, int days) {
                final CustomTempDetail detail = details.get(position);
                // Days must strictly increase from the row directly above: if that row is at 7
                // days, picking 7 is rejected with a toast and 14 is accepted. The first row takes
                // any value.
                if (position > 0) {

                    CustomTempDetail earlyDetail = details.get(position - 1);
                    if (days > earlyDetail.numDay) {
                        updateDetailDay(detail, text, days);
                    } else {
                        ToastHelper.showText(getContext(), "选择时间应比上个计划时间大!");
                    }
                } else { // 第一个
                    updateDetailDay(detail, text, days);
                }
            }
        });
        dialog.showAtBottom();
    }

    // 更新随访方案天数
    public void updateDetailDay(CustomTempDetail detail, String text, int days) {
        // Writes the day to the row and to each item in it, so the items collected by
        // onCommitAction carry their row's day.
        detail.numDayText = text;
        detail.numDay = days;
        List<TempDetail> list = detail.tempDetailList;
        if (list != null && list.size() > 0) {
            for (TempDetail pd : list) {
                pd.numDay = days;
            }
        }
        adapter.notifyDataSetChanged();
    }

    // 请求字典列表
    public void requestTempDetail() {
        ((TempDetailPresenter) presenter).requestDictList(1028L);
    }

    private void pickDict(int position) {
        // Without the list, this tap only starts another fetch; the picker appears on a later tap,
        // once DictListEvent has stored the list.
        if (dictList == null) {
            requestTempDetail();
        } else {
            // The keyboard is hidden first so that it does not cover the picker.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            OptionsPickerView pvOptions = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // The chosen dict goes to DictRemarkFragment, and that screen's result comes
                    // back under request code 1028 to onActivityResult.
                    Dict dict = dictList.get(options1);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("dict", dict);
                    Intent intent = ActivityLauncher.buildCommonIntentWithBundle(getContext(), DictRemarkFragment.class.getName(), bundle);
                    startActivityForResult(intent, 1028);
                }
            }).build();
            pvOptions.setPicker(dictList);
            pvOptions.show();
        }
    }

    private String getDefaultName(List<TempDetail> tds) {
        // The default item name is taken from the first item, with a string resource as the
        // fallback when there are no items.
        if (tds != null && tds.size() > 0) {
            TempDetail pd = tds.get(0);
            return pd.itemName;
        } else {
            return ISATApplication.getInstance().getString(R.string.leave_hospital);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1028 && resultCode == Activity.RESULT_OK) {
            Dict dict = data.getParcelableExtra("dict");
            // The bounds check skips a remembered row index that no longer exists in the adapter.
            if (clickedPosition != -1 && adapter.getItemCount() > clickedPosition) {
                CustomTempDetail detail = adapter.getItem(clickedPosition);
                ((TempDetailPresenter) presenter).applyDict(dict, detail);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onEvent(DictListEvent event) {
        // Events from other presenters on the bus are ignored; the same check opens every handler
        // below.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            // The 1000 branch stores the list. The 1001 branch shows the error and leaves dictList
            // unchanged, so pickDict will fetch again.
            case 1000:
                dictList = event.dictList;
                break;

            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(TempAddEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // Loading is hidden before the switch, so it ends on either outcome.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                if (temp == null) {
                    ToastUtil.showWithIcon(getContext(), R.string.add_success, R.drawable.ic_recharge_success);
                } else {
                    ToastHelper.show(getContext(), R.string.update_success);
                }
                // Success closes the screen in both create and update modes; only the toast
                // differs.
                getActivity().finish();
                break;

            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(TempItemListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // The first item's name becomes the item name and the time label, and the
                // presenter fills details from the received items under that name.
                String defaultName = getDefaultName(event.dataList);
                itemNameEdit.setText(defaultName);
                timeNameText.setText(defaultName + getString(R.string.time));
                ((TempDetailPresenter) presenter).fillDetails(details, event.dataList, defaultName);// 更新计划详情
                adapter.notifyDataSetChanged();
                break;

            case 1001:
                showError(event);
                // If an existing template's rows fail to load, the screen closes instead of
                // staying empty.
                getActivity().finish();
                break;
        }
    }

    @Subscribe
    public void onEvent(TempDelEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                ToastHelper.show(getContext(), R.string.delete_success);
                getActivity().finish();
                break;

            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(VisitAddUpdateEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.showWithIcon(getContext(), R.string.send_success, R.drawable.ic_recharge_success);
                getActivity().finish();
                break;

            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void onNavigationClick() {
        // Only when editing an existing template in save mode is the user asked whether to save
        // before leaving; create and send modes go straight back.
        if (temp != null && userId == 0) {
            showExitDialog();
        } else {
            super.onNavigationClick();
        }
    }

    private void showExitDialog() {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(getString(R.string.wether_save_update), null);
        dialog.setLeftButton(getString(R.string.no), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        dialog.setRightButton(getString(R.string.yes), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Yes runs the normal commit, so a validation toast can keep the user on this
                // screen, and a successful save closes it through TempAddEvent.
                onCommitAction();
            }
        });
    }
}
