/*
 * Edit form for a team's name and description, prefilled from the "teamInfo" argument. The commit
 * menu action checks that both fields are non-empty, then asks TeamPresenter to update them with
 * no image. The resulting TeamInfoUpdateEvent, matched to this fragment's own presenter, closes
 * the page on success or shows the error. The detail and list pages also subscribe to this event
 * and refresh themselves.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.TeamInfoUpdateEvent;
import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.TeamPresenter;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * 编辑团队页面
 */

public class TeamEditFragment extends BaseFragment {
    EditText nameEdit;
    EditText descEdit;
    TeamInfo teamInfo;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            teamInfo = bundle.getParcelable("teamInfo");
        }
    }

    @Override
    public void onCommitAction() {
        // Without teamInfo the commit action does nothing and shows no message.
        if (teamInfo != null) {
            String teamName = nameEdit.getText().toString();
            // isEmpty checks only length, so a name of just spaces passes.
            if (TextUtils.isEmpty(teamName)) {
                ToastUtil.show(getContext(), R.string.please_input_team_name);
                return;
            }
            String desp = descEdit.getText().toString();
            if (TextUtils.isEmpty(desp)) {
                ToastUtil.show(getContext(), R.string.please_input_team_desc);
                return;
            }
            ((TeamPresenter) presenter).updateTeam(teamInfo.getTeamId(), teamName, desp, null);
        }
    }

    @Override
    public int getMenuId() {
        return R.menu.commit_menu;
    }

    @Override
    public String getTitle() {
        return getString(R.string.team_detail);
    }

    public TeamPresenter newPresenter() {
        return new TeamPresenter();
    }

    @Override
    public void initViews() {
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        descEdit = (EditText) rootView.findViewById(R.id.et_desc);
        super.initViews();
    }

    @Override
    public void loadData() {
        if (teamInfo != null) {
            nameEdit.setText(teamInfo.getTeamName());
            descEdit.setText(teamInfo.getDesp());
        }
    }

    @Subscribe
    public void onEvent(TeamInfoUpdateEvent event) {
        // The identity check stops updates sent by other screens' presenters, such as the detail
        // page's poster upload, from closing this page.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.update_success);
                // On success it shows a toast and leaves the page.
                onNavigationClick();
                break;

            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_team_edit;
    }
}
