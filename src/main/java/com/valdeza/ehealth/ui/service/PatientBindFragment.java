/*
 * Collects the patient and a remark for ordering a special service, then submits the order and
 * hands off to payment. loadData fills in the signed-in user as the default patient and asks
 * FamilyPresenter for the family list. A successful FamilyListEvent sets infoComplete, which gates
 * the family picker. Tapping pay checks that a family member is chosen and that the profile has a
 * name and identity number, then submits through the presenter. On success, the OrderSubmitEvent
 * handler starts payment and closes the page.
 */
package com.valdeza.ehealth.ui.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FamilyListEvent;
import com.valdeza.ehealth.event.OrderSubmitEvent;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.doctor.UserInfoFragment;
import com.valdeza.ehealth.ui.family.FamilyAddFragment;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.dialog.FamilySelectDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.IdCardValidator;
import com.valdeza.ehealth.util.ServiceUtils;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

public class PatientBindFragment extends BaseFragment implements View.OnClickListener, FamilySelectDialog.OnFamilySelectListener {

    /**
     * Service being ordered, read from the "service" argument; its ids, org and names are used
     * both when submitting and when starting payment.
     */
    SpecialService service;
    UserInfoItem patientItem;
    EditText contentEdit;
    TextView payText;

    /**
     * Id of the chosen family member; 0 blocks submission with a prompt. It starts as the user's
     * own familyId and changes with each picker selection.
     */
    long familyId;
    long referrUserId;

    /**
     * Set once the family list has loaded; until then a tap on the patient row reloads the list
     * instead of opening the picker.
     */
    boolean infoComplete = false;
    /**
     * Set when the user tapped the patient row before the list was ready, so the picker opens as
     * soon as the list arrives.
     */
    boolean waitingForInfo = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            service = arguments.getParcelable("service");
            referrUserId = arguments.getLong("referrUserId");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.patient_info);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_patient_bind;
    }

    @Override
    public FamilyPresenter createPresenter() {
        return new FamilyPresenter();
    }

    @Override
    public void initViews() {
        patientItem = (UserInfoItem) rootView.findViewById(R.id.item_patient);
        contentEdit = (EditText) rootView.findViewById(R.id.et_content);
        payText = (TextView) rootView.findViewById(R.id.tv_pay);

        patientItem.setOnClickListener(this);
        payText.setOnClickListener(this);

        super.initViews();
    }

    @Override
    public void loadData() {
        UserInfo user = ISATApplication.getUserInfo();
        FamilyInfo info = new FamilyInfo();
        info.name = user.getDocName();
        info.birth = user.birth;
        // The authenticated id number is preferred; the plain idCard is used only when idCardAuth
        // is empty.
        if (!TextUtils.isEmpty(user.idCardAuth)) {
            info.idCard = user.idCardAuth;
        } else {
            info.idCard = user.idCard;
        }
        info.gender = user.gender;

        familyId = user.familyId;
        patientItem.setValue(ServiceUtils.describeFamilyMember(info));

        ((FamilyPresenter) presenter).loadFamilyList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_patient:
                if(!infoComplete) {
                    // Requests the list again and remembers the tap; the FamilyListEvent handler
                    // opens the picker on success or shows the error on failure.
                    loadData();
                    waitingForInfo = true;
                } else {
                    showFamilyPicker();
                }
                break;
            case R.id.tv_pay:
                if (familyId == 0) {
                    ToastUtil.show(getContext(), R.string.please_chose_family);
                    return;
                }

                UserInfo userInfo = ISATApplication.getUserInfo();
                IdCardValidator validator = new IdCardValidator();
                // Because && binds tighter than ||, this reads: no user, or no user name, or
                // (idCard empty or not answered "YES" by the validator) while idCardAuth is also
                // empty. So either a valid idCard or any non-empty idCardAuth satisfies the id
                // part.
                if(userInfo == null || TextUtils.isEmpty(userInfo.userName) || (TextUtils.isEmpty(userInfo.idCard) || !validator.check(userInfo.idCard).equals("YES")) && TextUtils.isEmpty(userInfo.idCardAuth)) {
                    // 信息不完善
                    showInfoIncompleteDialog();
                } else {
                    String remark = contentEdit.getText().toString();
                    // The order carries the service ids, the chosen family id, the patient label
                    // shown on the row, the remark and the referrer id from the arguments; the
                    // loading state is cleared in the OrderSubmitEvent handler.
                    showLoading();
                    ((FamilyPresenter) presenter).submitServiceOrder(service.servId, service.acceptId, familyId, patientItem.getValue(), remark, referrUserId);
                }

                break;
            default:
                break;
        }
    }

    private void showInfoIncompleteDialog() {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(getString(R.string.need_to_full_info_order), null);
        dialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.go_perfect), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the user profile page so the missing name or id number can be filled in.
                ActivityLauncher.startCommonPage(getContext(), UserInfoFragment.class.getName());
            }
        });
    }

    private void showFamilyPicker() {
        // The picker gets the presenter's cached family list and the current familyId, and it
        // reports back through onFamilySelected.
        new FamilySelectDialog(getContext(), FamilyPresenter.getFamilyCache(), familyId, this).showAtBottom();
    }

    @Subscribe
    public void onEvent(FamilyListEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                infoComplete = true;
                if (waitingForInfo) {
                    waitingForInfo = false;
                    showFamilyPicker();
                }
                break;
            case 1001:
                // A failed list load is shown only if the user is waiting on the picker; loads
                // started only by loadData fail without a message.
                if (waitingForInfo) {
                    showError(event);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(OrderSubmitEvent event) {
        // Unlike the list handler, this one takes every OrderSubmitEvent on the bus, and it clears
        // the loading state first for both outcomes.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                long orgId = service.orgObj.orgId;
                // Payment combines the service's own ids, org and type with the price, servId,
                // servName and payDeadline returned in the event; the page then closes.
                ServiceUtils.startServicePayment(service.servId, orgId, event.price, event.servId, service.acceptName, event.servName, event.payDeadline, service.servType, getContext());
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFamilySelected(FamilyInfo familyInfo) {
        // A null selection opens the add-family page instead of changing the patient.
        if (familyInfo == null) {
            ActivityLauncher.startCommonPage(getContext(), FamilyAddFragment.class.getName());
        } else {
            familyId = familyInfo.familyId;
            patientItem.setValue(ServiceUtils.describeFamilyMember(familyInfo));
        }
    }

}
