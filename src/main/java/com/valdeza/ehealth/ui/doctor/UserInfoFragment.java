/*
 * Shows and edits the profile's real name, bound phone and ID card, starting from the user info
 * cached in ISATApplication. Tapping an item opens an input page or the change-phone page for a
 * result, and returned values are written into the items in onActivityResult. Committing checks
 * the name and, while the ID card is unverified, validates the card number; UserPresenter then
 * sends every profile field. A successful UpdateUserInfoEvent copies the item values into the
 * cached user info and closes the activity. Once idCardAuth is set, the ID card item no longer
 * opens for editing.
 */
package com.valdeza.ehealth.ui.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.UpdateUserInfoEvent;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.settings.UserInputFragment;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.IdCardValidator;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener {

    UserInfoItem itemUserName, itemBindPhone, itemUserAuth;
    TextView tvAuth;
    /**
     * May be null when no user is cached. onResume re-reads it, so changes made elsewhere are
     * picked up when the page returns.
     */
    UserInfo userInfo;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = ISATApplication.getUserInfo();
    }

    @Override
    public String getTitle() {
        return getString(R.string.complete_info);
    }

    public UserPresenter newPresenter() {
        return new UserPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        //注意：这里userInfo可能为null
        userInfo = ISATApplication.getUserInfo();
        if(userInfo!=null) {
            if(TextUtils.isEmpty(userInfo.idCardAuth)) {
                // Without verification the auth marker is hidden and the ID item keeps whatever it
                // already shows.
                tvAuth.setVisibility(View.GONE);
            } else {
                updateAuthState(userInfo.idCardAuth);
            }
        }
    }

    @Override
    public void onCommitAction() {
        String username = this.itemUserName.getValue();
        // The placeholder text set by loadData counts as empty, so an untouched name is rejected.
        if(username.equals(getString(R.string.please_input))||TextUtils.isEmpty(username)){
            ToastUtil.show(getContext(), R.string.please_input_user_name);
            return;
        }
        // Only an unverified ID card is validated. Once idCardAuth is set, the item's current
        // value is sent unchecked.
        if(TextUtils.isEmpty(userInfo.idCardAuth)){
            String idCard  = itemUserAuth.getValue();
            String regex = new IdCardValidator().validate(idCard);
            // Any result other than the string "YES" from the validator blocks the submit.
            if(!regex.equals("YES")){
                ToastUtil.show(getContext(), R.string.please_input_correct_idcard);
                return;
            }
        }
        ((UserPresenter)presenter).updateUserInfo(userInfo.nickName, userInfo.gender,
                userInfo.birth,username,userInfo.height,userInfo.weight,userInfo.blood,
                itemUserAuth.getValue(),userInfo.idCardAuth);
    }

    @Override
    public void initViews() {
        itemUserName = (UserInfoItem) rootView.findViewById(R.id.item_userName);
        itemBindPhone = (UserInfoItem) rootView.findViewById(R.id.item_bind_phone);
        itemUserAuth = (UserInfoItem) rootView.findViewById(R.id.item_user_auth);
        tvAuth = (TextView) rootView.findViewById(R.id.tv_auth);

        itemUserName.setOnClickListener(this);
        itemBindPhone.setOnClickListener(this);
        itemUserAuth.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        if(userInfo==null){
            return;
        }
        String username = userInfo.userName;
        // An empty name shows the please_input placeholder, which onCommitAction later treats as
        // no name.
        if(TextUtils.isEmpty(username)){
            this.itemUserName.setValue(getString(R.string.please_input));
        } else {
            this.itemUserName.setValue(username);
        }
        itemBindPhone.setValue(userInfo.getBindPhone());
        updateAuthState(userInfo.idCardAuth);//身份认证
    }

    private void updateAuthState(String idCardAuth) {
        //身份认证
        boolean verify = !TextUtils.isEmpty(idCardAuth);
        tvAuth.setVisibility(verify?View.VISIBLE:View.GONE);
        // Always passes isLoad as true, so the ID item shows userInfo.getShowCard() and the
        // idCardAuth argument is never displayed.
        setAuthValue(idCardAuth, true);
    }

    public void setAuthValue(String idCardAuth, boolean isLoad){
        // With isLoad true the card comes from the cached user info. With false the given text is
        // shown, as for a value returned from the input page.
        if(isLoad){
            itemUserAuth.setValue(userInfo.getShowCard());
        } else {
            itemUserAuth.setValue(idCardAuth);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.item_userName:
                // The name opens for editing only while the ID card is unverified or no name is
                // set. With both present the tap does nothing.
                if(userInfo!=null&&(TextUtils.isEmpty(userInfo.idCardAuth)||TextUtils.isEmpty(userInfo.userName))){
                    bundle.putString("content", itemUserName.getValue());
                    bundle.putInt("type", 101);
                    // Request code 101 matches a case in onActivityResult. The result is requested
                    // through the activity rather than this fragment.
                    ActivityLauncher.startCommonPageForResult(getActivity(), UserInputFragment.class.getName(), bundle, 101);
                }
                break;
            case R.id.item_user_auth:
                if(userInfo!=null&&TextUtils.isEmpty(userInfo.idCardAuth)){
                    bundle.putString("content", itemUserAuth.getValue());
                    bundle.putInt("type", 102);
                    ActivityLauncher.startCommonPageForResult(getActivity(), UserInputFragment.class.getName(), bundle, 102);
                }
                break;
            //手机
            case R.id.item_bind_phone:
                // This type puts ChangePhoneFragment in change-phone mode. Starting it from the
                // fragment means this fragment's onActivityResult receives request 103.
                bundle.putLong("type", 1000100112L);
                Intent intent = ActivityLauncher.buildCommonIntentWithBundle(getContext(), ChangePhoneFragment.class.getName(), bundle);
                startActivityForResult(intent, 103);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
        String result = null;
        // Both data and its content extra may be missing. The value is then null and is set on the
        // item as is.
        if (data != null) {
            result = data.getStringExtra("content");
        }
        if (resultCode == Activity.RESULT_OK) {
            // Results count only with RESULT_OK, so a cancelled page leaves the items unchanged.
            switch (requestCode) {
                case 101:
                    itemUserName.setValue(result);
                    break;
                case 102:
                    setAuthValue(result, false);
                    break;
                case 103:
                    itemBindPhone.setValue(result);
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(UpdateUserInfoEvent event) {
        switch (event.eventType) {
            case 1000:
                // Updates the cached object in place from the items, so the ID card stored is the
                // item's displayed text.
                UserInfo userInfo = ISATApplication.getUserInfo();
                if(userInfo!=null) {
                    userInfo.userName = itemUserName.getValue();
                    userInfo.idCard = itemUserAuth.getValue();
                }
                ToastUtil.show(getContext(),R.string.edit_person_info_success);
                // A successful save closes the page, while a failure keeps it open for correction.
                getActivity().finish();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_info_draw;
    }

    @Override
    public int getMenuId() {
        return R.menu.save_menu;
    }
}
