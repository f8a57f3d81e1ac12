/*
 * Shows one family member's profile and lets the user edit and submit it. The profile is the
 * FamilyInfo that FamilyPresenter.findFamily returns for the familyId argument. onCreate resolves
 * that object, and loadData requests the relation dictionary and fills the form through
 * showFamilyInfo. Taps open relation, sex, date, ruler and list dialogs, and their callbacks write
 * back into the view items and the height, weight and blood fields. Submitting copies the form
 * into the same FamilyInfo and calls updateFamily. Results come back as EventBus events filtered
 * by presenter, and the editable flag set in showFamilyInfo decides which dialogs open and which
 * text fields stay typeable.
 */
package com.valdeza.ehealth.ui.family;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.FamilyDataUpdateEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.ui.activity.FamilyDetailActivity;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.ui.widget.dialog.ListDialog;
import com.valdeza.ehealth.ui.widget.dialog.RulerDialog;
import com.valdeza.ehealth.ui.widget.dialog.SexDialog;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.IdCardValidator;
import com.valdeza.lib.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FamilyDataFragment extends BaseFragment implements View.OnClickListener,
        RulerDialog.OnRulerConfirmListener, ListDialog.OnDictSelectedListener {

    /**
     * Relation choices from the dictionary request. This stays null until a successful
     * DictListEvent arrives, which is why both loadData and the relation tap request it again
     * while it is null.
     */
    List<Dict> dictList;

    long familyId;
    /**
     * The object shown and edited in place; showFamilyInfo replaces it and the commit tap writes
     * the form into it before sending.
     */
    FamilyInfo familyInfo;
    UserInfoItem relationItem;
    EditText nameEdit;
    EditText idCardEdit;
    TextView authView;
    UserInfoItem sexItem;
    UserInfoItem birthItem;
    UserInfoItem heightItem;
    UserInfoItem weightItem;
    UserInfoItem bloodItem;
    EditText linkEdit;
    TextView commitView;

    /**
     * Stored integer units: height in tenths of a centimetre and weight in grams, as the /10 and
     * /1000 in showFamilyInfo and the *10 and *1000 in onRulerConfirm show; 0 or less counts as
     * unset.
     */
    long height;
    long weight;
    /**
     * Blood type text picked from R.array.blood_array; empty counts as unset.
     */
    String blood;

    // true when the family member's data must not be edited here
    boolean editable = true;

    @Override
    public BasePresenter createPresenter() {
        return createFamilyDataPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong returns 0 when the key is missing; with no arguments at all familyInfo
        // stays null and showFamilyInfo draws nothing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            familyId = bundle.getLong("familyId");
            familyInfo = FamilyPresenter.findFamily(familyId);
        }
    }

    public FamilyPresenter createFamilyDataPresenter() {
        return new FamilyPresenter();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void initViews() {
        relationItem = rootView.findViewById(R.id.item_relation);
        nameEdit = rootView.findViewById(R.id.et_name);
        idCardEdit = rootView.findViewById(R.id.et_idcard);
        sexItem = rootView.findViewById(R.id.item_sex);
        birthItem = rootView.findViewById(R.id.item_birth);
        heightItem = rootView.findViewById(R.id.item_height);
        weightItem = rootView.findViewById(R.id.item_weight);
        bloodItem = rootView.findViewById(R.id.item_blood);
        linkEdit = rootView.findViewById(R.id.et_link);
        commitView = rootView.findViewById(R.id.tv_commit);
        authView = rootView.findViewById(R.id.tv_auth);

        relationItem.setOnClickListener(this);
        sexItem.setOnClickListener(this);
        birthItem.setOnClickListener(this);
        heightItem.setOnClickListener(this);
        weightItem.setOnClickListener(this);
        bloodItem.setOnClickListener(this);
        commitView.setOnClickListener(this);

        // The watcher re-derives sex and birth whenever the ID text changes, including the
        // programmatic setText in showFamilyInfo.
        idCardEdit.addTextChangedListener(idCardWatcher);

        super.initViews();
    }

    @Override
    public void loadData() {
        // The dictionary is requested only while none is held; its answer arrives later as a
        // DictListEvent.
        if (dictList == null) {
            ((FamilyPresenter) presenter).loadDictList();
        }
        showFamilyInfo(familyInfo);
    }

    public void showFamilyInfo(FamilyInfo familyInfo) {
        if (familyInfo == null) {
            return;
        }
        this.familyInfo = familyInfo;
        // For example, userId 42 with userDataEditStatus 0 gives true, which locks the form and
        // hides the commit button; userId 0 gives false whatever the status.
        editable = familyInfo.userId > 0 && familyInfo.userDataEditStatus != 1;

        relationItem.setValue(familyInfo.familyRelationName);
        nameEdit.setText(familyInfo.name);
        if (TextUtils.isEmpty(familyInfo.birth)) {
            birthItem.setValueHint(R.string.please_chose);
        } else {
            birthItem.setValue(familyInfo.birth);
        }
        // Any gender other than 1 or 0 maps to the other string; the please-choose text is then
        // written as the value rather than as a hint, so getGenderCode returns -1 for it.
        if (getGenderName(familyInfo.gender).equals(getString(R.string.other))) {
            sexItem.setValue(getString(R.string.please_chose));
        } else {
            sexItem.setValue(getGenderName(familyInfo.gender));
        }
        height = familyInfo.height;
        if (height > 0) {
            // Integer division drops the tenths: a stored 1725 shows as "172cm".
            heightItem.setValue(height / 10 + "cm");
        } else {
            heightItem.setValueHint(R.string.go_setting);
        }
        weight = familyInfo.weight;
        if (weight > 0) {
            // Float division keeps decimals: a stored 65500 shows as "65.5kg".
            weightItem.setValue(weight / 1000f + "kg");
        } else {
            weightItem.setValueHint(R.string.go_setting);
        }
        blood = familyInfo.blood;
        if (TextUtils.isEmpty(blood)) {
            bloodItem.setValueHint(R.string.go_select);
        } else {
            bloodItem.setValue(blood);
        }
        // The field shows getShowCard(), and its setText already fires idCardWatcher with that
        // text; the next call repeats the check on the raw idCard so sex and birth can come from
        // the full number.
        String cardNo = familyInfo.getShowCard();
        if (!TextUtils.isEmpty(cardNo)) {
            idCardEdit.setText(cardNo);
        }
        onIdCardChanged(familyInfo.idCard);
        authView.setVisibility(familyInfo.idCardVerifyStatus == 1 ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(familyInfo.link)) {
            linkEdit.setText(familyInfo.link);
        }
        // Three outcomes follow. If editable is true, name, ID and link are locked. If the member
        // is not editable but verified (status 1), only name and ID are locked. Otherwise all
        // three stay typeable.
        commitView.setVisibility(editable ? View.GONE : View.VISIBLE);
        if (editable || familyInfo.idCardVerifyStatus == 1) {
            disableEditing(nameEdit);
            disableEditing(idCardEdit);
            if (editable) {
                disableEditing(linkEdit);
            }
        }
    }

    /**
     * Keeps the text but blocks focus and the cursor, so the field can no longer be typed into.
     */
    public void disableEditing(EditText editText) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setCursorVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_relation:
                // Relation can be chosen only for members without a linked user account.
                if (familyInfo.userId > 0) {
                    return;
                }
                // While the dictionary is missing, the tap requests it again and shows a wait
                // message instead of the dialog.
                if (dictList == null) {
                    ((FamilyPresenter) presenter).loadDictList();
                    ToastUtil.show(getContext(), R.string.get_data_tip);
                } else {
                    showRelationDialog();
                }
                break;
            case R.id.item_sex:
                // Sex and birth stay fixed when the ID card is verified or the form is locked.
                if (familyInfo.idCardVerifyStatus == 1 || editable) {
                    return;
                }
                showSexDialog();
                break;
            case R.id.item_birth:
                if (familyInfo.idCardVerifyStatus == 1 || editable) {
                    return;
                }
                showBirthDatePicker(birthItem.getValue());
                break;
            case R.id.item_height:
                if (editable) {
                    return;
                }
                // 101 tags the ruler as height and 102 as weight; onRulerConfirm branches on the
                // same values. The current stored value is passed along.
                new RulerDialog(getContext(), height, 101, this).showAtBottom();
                break;
            case R.id.item_weight:
                if (editable) {
                    return;
                }
                new RulerDialog(getContext(),weight, 102, this).showAtBottom();
                break;
            case R.id.item_blood:
                if (editable) {
                    return;
                }
                new ListDialog(getContext(), blood, R.array.blood_array, this).showAtBottom();
                break;
            case R.id.tv_commit:
                // A verified ID card is never overwritten. An unverified one may be left empty,
                // but a non-empty one must make validate return "YES"; otherwise the submit stops
                // with a toast before any field is changed.
                if (familyInfo.idCardVerifyStatus != 1) {
                    String idCard = idCardEdit.getText().toString();
                    IdCardValidator idCardValidator = new IdCardValidator();
                    if (!TextUtils.isEmpty(idCard)
                            && !idCardValidator.validate(idCard).equals("YES")) {
                        ToastUtil.show(getContext(), R.string.please_input_correct_idcard);
                        return;
                    }
                    familyInfo.idCard = idCardEdit.getText().toString();
                }

                // Loading stays up until this presenter's FamilyDataUpdateEvent calls hideLoading.
                // The form is copied onto the in-memory familyInfo before sending, so it holds the
                // edit whatever the reply.
                showLoading();
                familyInfo.name = nameEdit.getText().toString();
                // getGenderCode turns the shown sex text back into 1, 0 or -1.
                familyInfo.gender = getGenderCode();
                familyInfo.birth = birthItem.getValue();
                familyInfo.link = linkEdit.getText().toString();
                familyInfo.height = height;
                familyInfo.weight = weight;
                familyInfo.blood = blood;
                familyInfo.familyRelationName = relationItem.getValue();
                ((FamilyPresenter) presenter).updateFamily(familyInfo);
                break;
        }
    }

    @Subscribe
    public void onEvent(FamilyDataUpdateEvent event) {
        // EventBus delivers to every subscriber, including the list page's fragment, so events
        // raised by another presenter are ignored.
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                // On success, a FamilyDetailActivity host reloads the member; under any other host
                // nothing is refreshed here.
                if (getActivity() != null && getActivity() instanceof FamilyDetailActivity) {
                    ((FamilyDetailActivity) getActivity()).requestFamilyDetail();
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(DictListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // The list is stored first and then passed to removeSelfDict, before any relation
                // dialog can use it.
                dictList = event.dictList;
                ((FamilyPresenter) presenter).removeSelfDict(dictList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    TextWatcher idCardWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged does work; the other two callbacks are empty.
            onIdCardChanged(s.toString());
        }
    };

    /**
     * A fresh validator is used for each check. Sex and birth are copied only when validate
     * returns "YES", so partial or invalid input leaves them unchanged.
     */
    public void onIdCardChanged(String idCard) {
        IdCardValidator idCardValidator = new IdCardValidator();
        if (idCardValidator.validate(idCard).equals("YES")) {
            sexItem.setValue(idCardValidator.sex);
            birthItem.setValue(idCardValidator.getBirth());
        }
    }

    private void showRelationDialog() {
        // A pick updates both the shown name and familyInfo.familyRelation at once; commit later
        // also copies the shown name into familyRelationName.
        new ListDialog(getContext(), relationItem.getValue(), dictList, new ListDialog.OnDictSelectedListener() {
            @Override
            public void onDictSelected(Dict dict, int position) {
                relationItem.setValue(dict.dictName);
                familyInfo.familyRelation = dict.dictId;
            }
        }).showAtBottom();
    }

    private void showSexDialog() {
        // The dialog receives the current sex as a code, and the chosen code is turned back into
        // text.
        new SexDialog(getContext(), getGenderCode(), new SexDialog.OnSexSelectedListener() {
            @Override
            public void onSexSelected(int gender) {
                sexItem.setValue(getGenderName(gender));
            }
        }).showAtBottom();
    }

    /**
     * Matches the shown text against the two string resources exactly, so any other text, such as
     * the please-choose value, yields -1.
     */
    public int getGenderCode() {
        if (sexItem.getValue().equals(getString(R.string.man))) {
            return 1;
        } else if (sexItem.getValue().equals(getString(R.string.women))) {
            return 0;
        } else {
            return -1;
        }
    }

    public String getGenderName(int gender) {
        if (gender == 1) {
            return getString(R.string.man);
        } else if (gender == 0) {
            return getString(R.string.women);
        } else {
            return getString(R.string.other);
        }
    }

    /**
     * Only the first three wheels (year, month, day) are enabled, with matching labels. The picker
     * starts at the date parsed from the current birth text, and a selection is written back
     * formatted by DateUtil2.
     */
    public void showBirthDatePicker(String birth) {

        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                birthItem.setValue(DateUtil2.formatDate(date.getTime()));
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setLabel("年", "月", "日", "", "", "").isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black)).setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary)).setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line)).setLineSpacingMultiplier(2.0f).build();
        Date date = DateUtil2.parseDate(birth);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        pvTime.setDate(calendar);
        pvTime.show();
    }

    @Override
    public void onRulerConfirm(float value, int rulerType) {
        // A ruler value of 172.5 stores height 1725 and labels "173cm" after rounding; weight 65.5
        // stores 65500 and labels "65.5kg".
        if (rulerType == 101) {
            height = Math.round(value * 10);
            heightItem.setValue(Math.round(value) + "cm");
        } else if (rulerType == 102) {
            weight = Math.round(value * 1000);
            weightItem.setValue(value + "kg");
        }
    }

    @Override
    public void onDictSelected(Dict dict, int position) {
        blood = dict.dictName;
        bloodItem.setValue(blood);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_family_data;
    }
}
