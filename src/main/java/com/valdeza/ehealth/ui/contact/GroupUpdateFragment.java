/*
 * Edits either a group's name (type 1) or its notice (type 2) in a single text field, with the
 * Group and the type read from the fragment arguments. loadData sets the length limit, hint and
 * height for the chosen type. The confirm click sends the new value through
 * GroupPresenter.updateGroup. Only a GroupUpdateEvent from this fragment's own presenter ends the
 * loading state and then either navigates back or shows the error.
 */
package com.valdeza.ehealth.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.GroupUpdateEvent;
import com.valdeza.ehealth.model.entity.im.Group;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.GroupPresenter;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * 修改群名称、修改群公告
 */

public class GroupUpdateFragment extends BaseFragment implements View.OnClickListener {


    EditText etUpdate;
    TextView tvConfirm;

    Group group;
    /**
     * 1 edits the name and 2 edits the notice; any other value gives a null title, an unconfigured
     * field, and an update that resends the current name with a null note.
     */
    int type;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            group = data.getParcelable("group");
            type = data.getInt("type");
        }
    }

    @Override
    public String getTitle() {
        if (type == 1) {
            return getString(R.string.chat_setting_group_name);
        } else if (type == 2) {
            return getString(R.string.group_notice);
        }
        return null;
    }

    public GroupPresenter newPresenter() {
        return new GroupPresenter();
    }

    @Override
    public void initViews() {
        // loadData writes to etUpdate, so the view has to be assigned before loadData runs.
        etUpdate = (EditText) rootView.findViewById(R.id.et_update);
        tvConfirm = (TextView) rootView.findViewById(R.id.tv_confirm);

        tvConfirm.setOnClickListener(this);

        super.initViews();
    }

    @Override
    public void loadData() {
        if (type == 1) {
            // The filter caps input at 10 characters, and the empty check in onClick enforces the
            // lower bound of 1.
            etUpdate.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            etUpdate.setHint("请修改群名称(1~10个字)");
        } else if (type == 2) {
            etUpdate.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            etUpdate.setHint("请填写公告(1~30个字)");
            // The notice gets a taller field, 120dp converted to pixels.
            etUpdate.setHeight(DensityUtil.dp2px(getContext(), 120));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_update;
    }

    @Override
    public void onClick(View v) {
        String content = etUpdate.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getContext(), R.string.please_input_group_content);
            return;
        }

        showLoading();

        // Name defaults to the current group name, so editing the notice keeps the name; note
        // stays null when only the name changes.
        String name = group.groupName;
        String note = null;
        if (type == 1) {
            name = content;
        } else if (type == 2) {
            note = content;
        }
        ((GroupPresenter) presenter).updateGroup(name, null, group.groupId, note);
    }

    @Subscribe
    public void onEvent(GroupUpdateEvent event) {
        // The bus delivers to every subscriber, so answers to other presenters' requests are
        // ignored.
        if (event.presenter != this.presenter) {
            return;
        }
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.update_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }
}
