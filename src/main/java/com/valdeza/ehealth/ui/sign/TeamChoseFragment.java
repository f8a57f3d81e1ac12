/*
 * Lets the user pick a service team for a resident sign-up, then opens UserInfoFragment with the
 * chosen orgId and teamId. Arguments may preload a TeamInfo. Otherwise loadData asks
 * SignAddPresenter for the org's teams, and the TeamListEvent handler does one of two things: it
 * fills in the leader team found by the presenter, or, if the user tapped the team row before the
 * list arrived, it opens the selection dialog. fillTeamInfo updates the displayed rows together
 * with teamId and orgId, which the next button checks. A SignatureEvent of type 1000 closes the
 * page.
 */
package com.valdeza.ehealth.ui.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SignatureEvent;
import com.valdeza.ehealth.event.TeamListEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SignAddPresenter;
import com.valdeza.ehealth.ui.widget.SignItemLayout;
import com.valdeza.ehealth.ui.widget.dialog.ListDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TeamChoseFragment extends BaseFragment implements View.OnClickListener {

    SignItemLayout teamLayout;
    SignItemLayout orgNameLayout;
    SignItemLayout telLayout;
    SignItemLayout orgTelLayout;

    TextView nextButton;


    long orgId;//团队中心id
    long teamId;//团队id

    /**
     * Null until the first TeamListEvent of type 1000 arrives; onClick uses null to decide whether
     * the list must be requested again.
     */
    List<TeamInfo> teamList;
    /**
     * Set when the team row is tapped before teamList is loaded, so the next list result opens the
     * dialog instead of auto-selecting the leader team; showTeamDialog resets it.
     */
    boolean waitingForTeams = false;

    TeamInfo teamInfo;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a teamInfo is in the arguments, its org and team ids override the plain orgId
        // argument.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orgId = bundle.getLong("orgId");
            teamInfo = bundle.getParcelable("teamInfo");
            if (teamInfo != null) {
                orgId = teamInfo.getOrgId();
                teamId = teamInfo.getTeamId();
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
        teamLayout = (SignItemLayout) rootView.findViewById(R.id.sil_team);
        orgNameLayout = (SignItemLayout) rootView.findViewById(R.id.sil_org_name);
        telLayout = (SignItemLayout) rootView.findViewById(R.id.sil_tel);
        orgTelLayout = (SignItemLayout) rootView.findViewById(R.id.sil_org_tel);
        teamLayout.setOnClickListener(this);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        nextButton = (TextView) rootView.findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
        // A passed-in team is shown at once, before any list is loaded.
        if (teamInfo != null) {
            fillTeamInfo(teamInfo.getTeamName(), teamInfo.getOrgNames(), teamInfo.getTel(),teamInfo.getTeamId(), teamInfo.getOrgId(), teamInfo.orgTel);
        }
        super.initViews();
    }

    @Override
    public void loadData() {
        ((SignAddPresenter) presenter).loadTeams(orgId);
    }

    @Subscribe
    public void onEvent(TeamListEvent event) {
        switch (event.eventType) {
            // Type 1000 delivers the team list; type 1001 is reported through showError.
            case 1000:
                teamList = event.dataList;
                if (waitingForTeams) {
                    showTeamDialog();
                } else {
                    if (teamInfo == null) {
                        //未传入teamInfo时，默认选中列表中的一个团队
                        TeamInfo leaderTeam = ((SignAddPresenter) presenter).findLeaderTeam(teamList);
                        // findLeaderTeam may return null; then nothing is filled, teamId stays 0,
                        // and the next button asks the user to choose a team.
                        if (leaderTeam != null)
                            fillTeamInfo(leaderTeam.getTeamName(), leaderTeam.getOrgNames(), leaderTeam.getTel(),leaderTeam.getTeamId(), leaderTeam.getOrgId(), leaderTeam.orgTel);
                    }
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * 保存签名成功就关掉页面
     */
    @Subscribe
    public void onEvent(SignatureEvent event){
        if(event.eventType == 1000){
            onNavigationClick();
        }
    }

    public void showTeamDialog() {
        waitingForTeams = false;
        String selectedTeamName = teamLayout.getValue();
        // A missing or empty list gives a toast instead of an empty dialog.
        if (teamList == null || teamList.size() == 0) {
            ToastUtil.show(getContext(), R.string.no_team);
            return;
        }
        // The presenter turns the teams into Dict entries, with the current team name preselected.
        // In fillTeamInfo's argument order, a Dict's name, dictNames, dictCode, dictId, upId and
        // remark are read back as team name, org names, tel, teamId, orgId and org tel.
        final ListDialog d = new ListDialog(getContext(), selectedTeamName, ((SignAddPresenter) presenter).toTeamDicts(teamList),
                new ListDialog.OnDictSelectedListener() {
                    @Override
                    public void onDictSelected(Dict dict, int index) {
                        teamLayout.setValue(dict.getName());
                        orgNameLayout.setValue(dict.dictNames);
                        telLayout.setValue(dict.dictCode);
                        fillTeamInfo(dict.getName(), dict.dictNames, dict.dictCode, dict.dictId, dict.upId, dict.remark);
                    }
                });
        d.showAtBottom();
    }

    public void fillTeamInfo(String name, String org, String tel, long teamId, long orgId, String orgTel) {
        teamLayout.setValue(name);
        orgNameLayout.setValue(org);
        telLayout.setValue(tel);
        orgTelLayout.setValue(orgTel);
        this.teamId = teamId;
        this.orgId = orgId;
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // A teamId of 0 means no team has been chosen or filled yet.
            if (teamId == 0) {
                ToastUtil.show(getContext(), R.string.please_chose_team);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putLong("orgId", orgId);
            bundle.putLong("teamId", teamId);
            // registTp is passed on to UserInfoFragment, which copies it into the sign request.
            bundle.putLong("registTp", 100);
            ActivityLauncher.startCommonPageWithBundle(getContext(), UserInfoFragment.class.getName(), bundle);
        } else {
            // Any other clicked view is the team row, the only other view given this listener.
            if (teamList != null) {
                showTeamDialog();
            } else {
                waitingForTeams = true;
                ((SignAddPresenter) presenter).loadTeams(orgId);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_team_chose;
    }
}
