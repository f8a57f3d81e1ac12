/*
 * Gathers a resident's identity and contact details for a new sign-up, or for editing an existing
 * sign when the arguments carry a SignInfo. Fields can be typed or filled by photographing an ID
 * card with the Baidu OCR camera, and a TextWatcher on the ID number derives sex and age through
 * IdCardValidator. Nation and relation choices come from dictionary lists that SignAddPresenter
 * loads and delivers through DictListEvent, with lastClickedId deciding which list an event fills.
 * On the next button the inputs are validated into a SignAddRequest: a new sign goes straight on
 * to SignPackChoseFragment, while an edit is submitted first and continues only after SignAddEvent
 * reports success.
 */
package com.valdeza.ehealth.ui.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.SignAddEvent;
import com.valdeza.ehealth.event.SignDetailEvent;
import com.valdeza.ehealth.event.SignatureEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import com.valdeza.ehealth.model.param.SignAddRequest;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SignAddPresenter;
import com.valdeza.ehealth.ui.widget.SignItemLayout;
import com.valdeza.ehealth.ui.widget.dialog.ListDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;
import com.valdeza.ehealth.util.IdCardValidator;
import com.valdeza.ehealth.util.PermissionUtil;
import com.valdeza.lib.util.ToastUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener {

    SignItemLayout relationLayout;
    SignItemLayout linkPhoneLayout;
    SignItemLayout linkAddressLayout;
    TextView cardUserButton;
    TextView cardGuardianButton;
    TextView nextButton;

    /**
     * Set when an edit is submitted, so that a successful SignAddEvent opens the pack page instead
     * of only showing a saved toast.
     */
    boolean waitingSave = false;

    RadioGroup identityGroup;
    int checkedRadioId;
    SignItemLayout nameLayout;
    SignItemLayout sexLayout;
    SignItemLayout nationLayout;
    SignItemLayout ageLayout;
    SignItemLayout idCardLayout;
    LinearLayout adultContainer;
    SignItemLayout guardianIdLayout;
    SignItemLayout guardianNameLayout;

    long registTp;
    long orgId;//团队中心id
    long teamId;//团队id
    SignInfo signInfo;//只有修改时需要
    /**
     * Nonzero only when editing. It makes the next button submit first instead of opening the pack
     * page directly, and SignAddEvent updates it.
     */
    long signId;

    /**
     * Two validators are kept because validate leaves the parsed sex and birthday on the instance;
     * the request reads them back from idCardValidator, so validating the guardian's number must
     * not overwrite them.
     */
    IdCardValidator idCardValidator = new IdCardValidator();
    IdCardValidator guardianIdValidator = new IdCardValidator();

    /**
     * Path of the photo the camera activity writes; recognizeIdCard reads it and skips recognition
     * when it is empty.
     */
    String imagePath;
    /**
     * Holds the request for SignPackChoseFragment as a field, so that SignAddEvent can launch the
     * pack page with it after an edit is saved.
     */
    Bundle pendingBundle;

    /**
     * Overwritten on every click, not only on the card buttons; fillFromIdCard writes fields only
     * when it equals one of the two card button ids.
     */
    int currentCardTargetId = R.id.tv_card_user;

    /**
     * Set when the nation row is tapped before the nation list exists, so the arriving list opens
     * the dialog; a list that arrives from loadData alone is stored without opening anything.
     */
    boolean nationPending = false;
    /**
     * Decides which list a DictListEvent fills. It starts at the nation row so that the list
     * loadData requests with 4003L is stored as nationDicts.
     */
    int lastClickedId = R.id.sil_nation;

    TextWatcher idCardWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputes the derived sex and age after each change to the ID number.
            onIdNumberChanged(s.toString());
        }
    };

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage permission is requested up front because the camera writes its photo to a file
        // under StoragePaths.cacheDir.
        PermissionUtil.requestStoragePermission(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            signInfo = bundle.getParcelable("signInfo");
            orgId = bundle.getLong("orgId");
            teamId = bundle.getLong("teamId");
            registTp = bundle.getLong("registTp");
            // signId stays 0 for a new sign, which the next button treats as the create path.
            if (signInfo != null) {
                signId = signInfo.signId;
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.community_resident_sign);
    }

    public SignAddPresenter newPresenter() {
        return new SignAddPresenter();
    }

    @Override
    public void initViews() {
        // Adult is the starting choice; the listener reacts only to later changes, so the guardian
        // block's first visibility comes from the layout.
        checkedRadioId = R.id.rb_adult;
        identityGroup = (RadioGroup) rootView.findViewById(R.id.rg_group);
        identityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                checkedRadioId = checkedId;
                // For a minor the guardian block is shown, the phone row loses its top margin, and
                // the address and phone hints ask for the guardian's details; for an adult the 10
                // dp margin is converted to pixels.
                boolean isAdult = (checkedId == R.id.rb_adult);
                if (!isAdult) {
                    adultContainer.setVisibility(View.VISIBLE);
                } else {
                    adultContainer.setVisibility(View.GONE);
                }
                ((LinearLayout.LayoutParams) (linkPhoneLayout.getLayoutParams())).topMargin =
                        isAdult ? DensityUtil.dip2px(getContext(), 10) : 0;
                linkAddressLayout.setHintText(isAdult ? R.string.please_input_address : R.string.please_input_guardian_address);
                linkPhoneLayout.setHintText(isAdult ? R.string.please_input_link_phone : R.string.please_input_guardian_phone);
            }
        });

        nameLayout = (SignItemLayout) rootView.findViewById(R.id.sil_name);
        sexLayout = (SignItemLayout) rootView.findViewById(R.id.sil_sex);
        nationLayout = (SignItemLayout) rootView.findViewById(R.id.sil_nation);
        ageLayout = (SignItemLayout) rootView.findViewById(R.id.sil_age);
        idCardLayout = (SignItemLayout) rootView.findViewById(R.id.sil_idcard);

        adultContainer = (LinearLayout) rootView.findViewById(R.id.lin_adult);
        guardianIdLayout = (SignItemLayout) rootView.findViewById(R.id.sil_idcard_guardian);
        guardianNameLayout = (SignItemLayout) rootView.findViewById(R.id.sil_name_guardian);
        relationLayout = (SignItemLayout) rootView.findViewById(R.id.sil_relation);
        linkPhoneLayout = (SignItemLayout) rootView.findViewById(R.id.sil_link_phone);
        linkAddressLayout = (SignItemLayout) rootView.findViewById(R.id.sil_link_address);

        cardUserButton = (TextView) rootView.findViewById(R.id.tv_card_user);
        cardGuardianButton = (TextView) rootView.findViewById(R.id.tv_card_guardian);
        nextButton = (TextView) rootView.findViewById(R.id.tv_next);

        nextButton.setOnClickListener(this);
        cardUserButton.setOnClickListener(this);
        cardGuardianButton.setOnClickListener(this);
        nationLayout.setOnClickListener(this);
        relationLayout.setOnClickListener(this);
        // The link phone row opens a numeric keyboard.
        linkPhoneLayout.setInputType(InputType.TYPE_CLASS_NUMBER);
        idCardLayout.getEditText().addTextChangedListener(idCardWatcher);

        nationLayout.setValue(getString(R.string.han));//默认汉族
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        super.initViews();
    }

    @Override
    public void loadData() {
        // When editing, the stored sign is requested as well as the nation list, and
        // SignDetailEvent then fills the form.
        if (signInfo != null) {
            ((SignAddPresenter) presenter).loadSignDetail(signId);
        }
        ((SignAddPresenter) presenter).loadDictList(4003L);
    }


    @Override
    public void onClick(View v) {
        // lastClickedId set here routes the next DictListEvent, so any click changes where an
        // incoming list goes.
        currentCardTargetId = v.getId();
        lastClickedId = v.getId();
        if (v == cardUserButton || v == cardGuardianButton) {
            // The camera opens after a 600 ms delay behind a loading indicator, which
            // openIdCardCamera hides.
            showLoading();
            cardUserButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openIdCardCamera();
                }
            }, 600);

        } else if (v == nationLayout) {
            // Without a nation list, the tap sets nationPending and requests the list; the
            // DictListEvent handler then opens the dialog.
            if (nationDicts != null) {
                showNationDialog();
            } else {
                nationPending = true;
                ((SignAddPresenter) presenter).loadDictList(4003L);
            }
        } else if (v == relationLayout) {
            // A relation list always opens its dialog in the DictListEvent handler when
            // lastClickedId is the relation row, so no pending flag is needed.
            if (relationDicts != null) {
                showRelationDialog();
            } else {
                ((SignAddPresenter) presenter).loadDictList(4002L);
            }
        } else if (v == nextButton) {
            // Checks run in screen order and stop at the first failure with a toast: the user's ID
            // card, name, nation, then the guardian fields when shown, then phone and address.
            String idCardNo = idCardLayout.getValue();
            if (!idCardValidator.validate(idCardNo).equals("YES")) {
                ToastUtil.show(getContext(), R.string.please_input_correct_idcard);
                return;
            }
            String name = nameLayout.getValue();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(getContext(), R.string.please_input_card_name);
                return;
            }
            // nationId is looked up again from the displayed name, so a default or OCR-filled
            // nation must match an entry in nationDicts. A 0 result re-requests the nation list
            // without opening the dialog, because nationPending is cleared and lastClickedId
            // points at the nation row.
            nationId = ((SignAddPresenter) presenter).findDictId(nationLayout.getValue(), nationDicts);
            if (nationId == 0) {
                ToastUtil.show(getContext(), R.string.get_nation_fail);
                nationPending = false;
                lastClickedId = R.id.sil_nation;
                ((SignAddPresenter) presenter).loadDictList(4003L);
                return;
            }
            SignAddRequest request = new SignAddRequest();
            // Guardian details are checked and sent only while the guardian block is on screen,
            // that is, while minor is selected.
            if (adultContainer.isShown()) {
                String guardianCardNo = guardianIdLayout.getValue();
                if (!guardianIdValidator.validate(guardianCardNo).equals("YES")) {
                    ToastUtil.show(getContext(), R.string.please_input_correct_guardian_idcard);
                    return;
                }
                String guardianName = guardianNameLayout.getValue();
                if (TextUtils.isEmpty(guardianName)) {
                    ToastUtil.show(getContext(), R.string.please_input_guardian_card_name);
                    return;
                }
                // relationId is set only by the relation dialog or by a loaded sign; 0 means none
                // has been chosen.
                if (relationId == 0) {
                    ToastUtil.show(getContext(), R.string.please_chose_relation);
                    return;
                }

                request.guardianRelation = relationId;
                request.guardianIdCard = guardianCardNo;
                request.guardianName = guardianName;
            }
            String linkPhone = linkPhoneLayout.getValue();
            if (TextUtils.isEmpty(linkPhone)) {
                ToastUtil.show(getContext(), R.string.please_input_link_phone);
                return;
            }
            String linkAddress = linkAddressLayout.getValue();
            if (TextUtils.isEmpty(linkAddress)) {
                ToastUtil.show(getContext(), R.string.please_input_link_address);
                return;
            }
            pendingBundle = new Bundle();

            request.registTp = registTp;
            request.orgId = orgId;
            request.teamId = teamId;
            request.idCard = idCardNo;
            request.name = name;
            // Sex and birthday come from the state idCardValidator kept after the validate call
            // above, and age is computed from that same birthday.
            request.sex = idCardValidator.sex;//性别
            String birthday = idCardValidator.getBirthday();//出生日期
            request.age = HealthUtil.getAgeFromBirthday(birthday);
            request.birth = birthday;
            request.nationId = nationId;
            request.linkTel = linkPhone;
            request.linkAddress = linkAddress;
            // While the guardian section is shown, the contact phone and address are also sent as
            // the guardian's.
            if(adultContainer.isShown()){
                request.guardianTel = linkPhone;
                request.guardianAddress = linkAddress;
            }

            pendingBundle.putParcelable("request", request);
            if (signId != 0) {
                //修改，不走签约方式
                request.signId = signId;
                // The pack page opens only after SignAddEvent confirms the save, using
                // pendingBundle.
                showLoading();
                waitingSave = true;
                ((SignAddPresenter) presenter).submitSign(request,true);
            } else {
                // A new sign is not submitted here; the request travels in the bundle to the pack
                // page.
                ActivityLauncher.startCommonPageWithBundle(getContext(), SignPackChoseFragment.class.getName(), pendingBundle);
            }
        }
    }


    /**
     * Cached relation list; null until the first relation DictListEvent arrives.
     */
    List<Dict> relationDicts;

    private void showRelationDialog() {
        final ListDialog listDialog = new ListDialog(getContext(), relationLayout.getValue(), relationDicts,
                new ListDialog.OnDictSelectedListener() {
                    @Override
                    public void onDictSelected(Dict dict, int index) {
                        relationLayout.setValue(dict.getName());
                        relationId = dict.dictId;
                    }
                });
        listDialog.showAtBottom();
    }

    List<Dict> nationDicts;
    long nationId;
    long relationId;

    public void showNationDialog() {
        // Cleared so that a later list arrival does not open the dialog a second time.
        nationPending = false;
        final ListDialog listDialog = new ListDialog(getContext(), nationLayout.getValue(), nationDicts,
                new ListDialog.OnDictSelectedListener() {
                    @Override
                    public void onDictSelected(Dict dict, int index) {
                        nationLayout.setValue(dict.getName());
                        nationId = dict.dictId;
                    }
                });
        listDialog.showAtBottom();
    }

    public void openIdCardCamera() {
        hideLoading();
        // A timestamped file name gives each capture its own path in the cache directory.
        imagePath = StoragePaths.cacheDir + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(getContext(), CameraActivity.class);
        intent.putExtra("outputFilePath", imagePath);
        intent.putExtra("nativeToken", OCR.getInstance().getLicense());
        intent.putExtra("nativeEnable",
                true);
        intent.putExtra("contentType", "IDCardFront");
        // Request code 102 is matched in onActivityResult, where recognition runs only if the
        // result reports the same front-side content type.
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            if (data != null) {
                String contentType = data.getStringExtra("contentType");
                if (!TextUtils.isEmpty(contentType) && "IDCardFront".equals(contentType)) {
                    recognizeIdCard("front");
                }
            }
        }
    }

    private void recognizeIdCard(String idCardSide) {
        // If OCR is not ready or there is no image path, initialisation is started and this
        // capture is dropped; the user has to scan again.
        if (!ISATApplication.ocrReady || TextUtils.isEmpty(imagePath)) {
            ISATApplication.getInstance().initOcr();
            return;
        }
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(imagePath));
        param.setIdCardSide(idCardSide);
        param.setDetectDirection(true);
        // Direction detection and an image quality of 80 are passed with the recognition request.
        param.setImageQuality(80);

        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                fillFromIdCard(result);
            }

            @Override
            public void onError(OCRError error) {
                // Errors are toasted on the UI thread, and only while the fragment still has an
                // activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtil.show(getContext(), R.string.scan_fail_tip);
                        }
                    });
                }
            }
        });

    }

    public void fillFromIdCard(final IDCardResult idCardResult) {
        // Fields the scan did not return become empty strings, so they clear the target rows
        // instead of keeping old values.
        String userName = "";
        String userNation = "";
        String userIdnum = "";
        if (idCardResult.getName() != null) {
            userName = idCardResult.getName().toString();
        }
        if (idCardResult.getEthnic() != null) {
            userNation = idCardResult.getEthnic().toString();
        }
        if (idCardResult.getIdNumber() != null) {
            userIdnum = idCardResult.getIdNumber().toString();
        }

        // A scan of the user's card fills name, nation and ID number; a guardian scan fills only
        // the guardian's ID and name.
        if (currentCardTargetId == R.id.tv_card_user) {
            nameLayout.setValue(userName);
            nationLayout.setValue(userNation);
            idCardLayout.setValue(userIdnum);
        } else if (currentCardTargetId == R.id.tv_card_guardian) {
            guardianIdLayout.setValue(userIdnum);
            guardianNameLayout.setValue(userName);
        }
    }

    public void onIdNumberChanged(String idNumber) {
        String pass = idCardValidator.validate(idNumber);
        // Any invalid or partial number blanks sex and age, so they show only for a validated
        // number.
        if (pass.equals("YES")) {
            sexLayout.setValue(idCardValidator.sex);
            ageLayout.setValue(String.valueOf(HealthUtil.getAgeFromBirthday(idCardValidator.getBirthday())));
        } else {
            sexLayout.setValue("");
            ageLayout.setValue("");
        }
    }

    @Subscribe
    public void onEvent(DictListEvent event) {
        // Events raised by another presenter are dropped, so other screens' requests do not fill
        // this form.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1001:
                showError(event);
                break;
            case 1000:
                // The list goes to whichever row was clicked last: a relation list always opens
                // its dialog, a nation list does so only when nationPending is set, and after any
                // other click the list is discarded.
                if (lastClickedId == R.id.sil_relation) {
                    relationDicts = event.dictList;
                    showRelationDialog();
                } else if (lastClickedId == R.id.sil_nation) {
                    nationDicts = event.dictList;
                    if (nationPending) {
                        showNationDialog();
                    }
                }
                break;
        }
    }


    @Subscribe
    public void onEvent(SignDetailEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            // A failed detail load shows the error and leaves the page.
            case 1001:
                showError(event);
                onNavigationClick();
                break;
            case 1000:
                // The loaded sign replaces the argument's copy, and its registTp and its team and
                // org ids are the ones later put into the request.
                signInfo = event.signObj;
                registTp = signInfo.registTp;
                TeamInfo tmpTeam = signInfo.teamObj;
                if (tmpTeam != null) {
                    teamId = tmpTeam.getTeamId();
                    orgId = tmpTeam.getOrgId();
                }
                fillSignInfo();
                break;
        }
    }

    private void fillSignInfo() {
        // A positive guardianRelation marks a minor; checking the radio button runs the listener
        // that shows the guardian block.
        if (signInfo.guardianRelation > 0) {
            relationId = signInfo.guardianRelation;
            identityGroup.check(R.id.rb_nonage);
        } else {
            identityGroup.check(R.id.rb_adult);
        }
        // Only the ID card is written unconditionally; empty fields in the loaded sign leave the
        // rows as they are.
        idCardLayout.setValue(signInfo.clientIdCard);
        if (!TextUtils.isEmpty(signInfo.clientName)) {
            nameLayout.setValue(signInfo.clientName);
        }
        if (!TextUtils.isEmpty(signInfo.clientNation)) {
            nationLayout.setValue(signInfo.clientNation);
            // The next button looks nationId up again from the displayed name, so this value is
            // replaced at submit.
            nationId = ((SignAddPresenter) presenter).findDictId(nationLayout.getValue(), nationDicts);
        }

        if (!TextUtils.isEmpty(signInfo.guardianIdCard)) {
            guardianIdLayout.setValue(signInfo.guardianIdCard);
        }
        if (!TextUtils.isEmpty(signInfo.guardianRelationName)) {
            relationLayout.setValue(signInfo.guardianRelationName);
        }
        if (!TextUtils.isEmpty(signInfo.linkTel)) {
            linkPhoneLayout.setValue(signInfo.linkTel);
        }
        if (!TextUtils.isEmpty(signInfo.linkAddress)) {
            linkAddressLayout.setValue(signInfo.linkAddress);
        }
        if (!TextUtils.isEmpty(signInfo.guardianName)) {
            guardianNameLayout.setValue(signInfo.guardianName);
        }
    }

    @Subscribe
    public void onEvent(SignAddEvent event) {
        if(event.presenter != presenter)return;
        // The loading indicator from an edit submission is hidden on both success and failure.
        hideLoading();
        switch (event.eventType) {
            case 1001:
                showError(event);
                break;
            case 1000:
                // On success the returned signId is kept; with waitingSave the edit flow moves on
                // to the pack page, and otherwise only a saved toast is shown.
                signId = event.signId;
                if(waitingSave){
                    waitingSave = false;
                    ActivityLauncher.startCommonPageWithBundle(getContext(), SignPackChoseFragment.class.getName(), pendingBundle);
                }else {
                    ToastUtil.show(getContext(), R.string.save_succ);
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(SignatureEvent event) {
        // A SignatureEvent of type 1000 closes this page, as it does in TeamChoseFragment.
        if (event.eventType == 1000) {
            onNavigationClick();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_user_info;
    }
}
