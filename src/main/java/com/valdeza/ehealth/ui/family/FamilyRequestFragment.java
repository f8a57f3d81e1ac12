/*
 * Shows another user's card and sends them a request to be added, with a chosen relation and a
 * verification message. onCreate reads userId and groupType from the arguments, and loadData asks
 * the presenter for that user's info. The MyInfoEvent reply fills in the name, the avatar, and
 * either the phone or, for groupType 2, the organisation and department. The relation dictId comes
 * from RelationFragment. The send button needs it and a non-empty message before calling applyAdd,
 * and a successful ApplyAddEvent or IMApplyAddEvent reply closes the page.
 */
package com.valdeza.ehealth.ui.family;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ApplyAddEvent;
import com.valdeza.ehealth.event.IMApplyAddEvent;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.lib.util.ToastUtil;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class FamilyRequestFragment extends RelationFragment implements View.OnClickListener {

    ImageView avatarView;
    TextView nameView;
    TextView phoneView;
    EditText authEdit;
    TextView sendView;
    LinearLayout selfLayout;
    View lineView;

    /**
     * Both default to 0 when absent from the arguments, since Bundle.getLong returns 0 for a
     * missing key.
     */
    long userId;
    long groupType;

    @Override
    public FamilyPresenter createPresenter() {
        return showRelationDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getLong("userId");
            groupType = bundle.getLong("groupType");
        }
    }

    @Override
    public String getTitle() {
        // groupType 3 and 2 get their own titles; any other value, including the 0 of a missing
        // argument, uses the family title.
        if (groupType == 3) {
            return getString(R.string.user_add);
        } else if (groupType == 2) {
            return getString(R.string.doctor_add);
        } else {
            return getString(R.string.family_add);
        }
    }

    public FamilyPresenter showRelationDialog() {
        return new FamilyPresenter();
    }

    @Override
    public void initViews() {
        avatarView = rootView.findViewById(R.id.iv_user_ava);
        nameView = rootView.findViewById(R.id.tv_name);
        phoneView = rootView.findViewById(R.id.tv_phone);
        authEdit = rootView.findViewById(R.id.et_auth);
        sendView = rootView.findViewById(R.id.tv_send);
        selfLayout = rootView.findViewById(R.id.ll_self);
        sendView.setOnClickListener(this);
        lineView = rootView.findViewById(R.id.view_line);
        // When the shown user is the signed-in user, the ll_self area is emptied and given the
        // common background.
        if (userId == ISATApplication.getLoginUserId()) {
            selfLayout.removeAllViews();
            selfLayout.setBackgroundResource(R.color.common_bg);
        }

        super.initViews();
    }

    @Override
    public void loadData() {
        // The parent's loading runs first, then this user's info is requested; the reply arrives
        // as MyInfoEvent.
        super.loadData();
        presenter.loadUserInfo(userId);
    }

    private void showUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        // Non-doctors always use the default user placeholder, while groupType 2 picks one from
        // AvatarRes by gender. The same resource serves as both the loading and the error image.
        int placeHolder = R.drawable.ic_im_default_user;
        nameView.setText(userInfo.getDocName());
        if (groupType == 2) {
            placeHolder = AvatarRes.getAvatarByType(userInfo.gender, 1003105L);
            DoctorDetail doctorDetail = userInfo.getExpertObj();
            // Organisation names and department are joined with three spaces; Locale.CHINA only
            // fixes the formatting rules.
            String info = String.format(Locale.CHINA, "%s   %s", doctorDetail.getOrgNames(),
                    doctorDetail.departmentName);
            phoneView.setText(info);
            DoctorDetail selfDetail = ISATApplication.getExpertDetail();
            // True only when this doctor is the signed-in expert; the send area is then emptied.
            boolean isSelf = selfDetail != null && userId == ISATApplication.getLoginUserId();
            if (isSelf) {
                selfLayout.removeAllViews();
                selfLayout.setBackgroundResource(R.color.common_bg);
            }
        } else {
            phoneView.setText(userInfo.getBindPhone());
        }
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), avatarView, Uri.parse(userInfo.getPhotoUrl()),
                true, placeHolder, placeHolder);
    }

    @Subscribe
    public void onEvent(MyInfoEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                showUserInfo(event.userObj);
                break;
            case 1001:
                showError(event);
                // A failed lookup leaves the page through onNavigationClick, as a successful send
                // does.
                onNavigationClick();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A dictId of 0 counts as no relation chosen.
        if (dictId == 0) {
            ToastUtil.show(getContext(), R.string.please_chose_relation_tip);
            return;
        }
        String authInfo = authEdit.getText().toString();
        if (TextUtils.isEmpty(authInfo)) {
            ToastUtil.show(getContext(), R.string.please_input_auth_info);
            return;
        }
        showLoading();
        // Name and phone are read back from the shown views, so for groupType 2 the phone argument
        // carries the organisation and department line.
        presenter.applyAdd(userId, dictId, nameView.getText().toString(),
                phoneView.getText().toString(), authInfo);
    }

    @Subscribe
    public void onEvent(ApplyAddEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        hideLoading();
        // Success toasts and leaves the page; failure shows the error and stays, so the user can
        // resend.
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.send_auth_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(IMApplyAddEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // Handled the same way as ApplyAddEvent: loading is hidden, success toasts and leaves, and
        // failure shows the error.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.send_auth_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_family_request;
    }
}
