package com.valdeza.ehealth.ui.presenter;

import android.graphics.Bitmap;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.TeamInfoUpdateEvent;
import com.valdeza.ehealth.event.TeamListEvent;
import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import com.valdeza.ehealth.model.param.TeamListRequest;
import com.valdeza.ehealth.model.param.TeamUpdateRequest;
import com.valdeza.ehealth.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Family-doctor teams: a paged team list and team updates. Keeps the pages loaded so far, so one
 * instance serves one list.
 */
public class TeamPresenter extends BasePresenter {
    private boolean refresh;
    /**
     * Next page to request; it advances only when a list response arrives.
     */
    private int pageNum = 1;
    private List<TeamInfo> teams = new ArrayList<>();
    /**
     * The last update sent, attached to its TeamInfoUpdateEvent so screens can match the team.
     */
    private TeamUpdateRequest updateRequest;

    /**
     * Teams of orgId (0 = any) whose name matches keyword (empty = all), optionally of one doctor
     * (drId, 0 = any). A refresh asks for page 1.
     */
    public void getTeamList(boolean refresh, String keyword, long orgId, long drId) {
        this.refresh = refresh;
        TeamListRequest request = new TeamListRequest();
        request.orgId = orgId;
        request.key = keyword;
        request.drId = drId;
        request.pageNum = refresh ? 1 : pageNum;
        Subscription subscription = getApiClient().send("teamList.mo", request, TeamListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Sends the team's name and description, and the picture (as Base64) when bitmap is not null.
     */
    public void updateTeam(long teamId, String teamName, String desp, Bitmap bitmap) {
        TeamUpdateRequest request = new TeamUpdateRequest();
        request.teamId = teamId;
        request.teamName = teamName;
        request.desp = desp;
        if (bitmap != null) {
            request.teamImg = BitmapUtil.bitmapToBase64(bitmap);
        }
        updateRequest = request;
        Subscription subscription = getApiClient().send("teamUpdate.mo", request, TeamInfoUpdateEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof TeamListEvent) {
            appendTeams((TeamListEvent) event);
        } else if (event instanceof TeamInfoUpdateEvent) {
            ((TeamInfoUpdateEvent) event).request = updateRequest;
        }
        super.onSuccess(event);
    }

    @Override
    public void onFailure(BaseEvent event) {
        if (event instanceof TeamInfoUpdateEvent) {
            ((TeamInfoUpdateEvent) event).request = updateRequest;
        }
        super.onFailure(event);
    }

    /**
     * A page of 10 means more may follow; a shorter or empty page ends paging. The event then
     * carries every team loaded so far.
     */
    private void appendTeams(TeamListEvent event) {
        List<TeamInfo> page = event.dataList;
        if (refresh) {
            teams.clear();
            pageNum = 1;
        }
        pageNum++;
        if (page != null && page.size() > 0) {
            teams.addAll(page);
            event.end = page.size() != 10;
        } else {
            event.end = true;
        }
        event.dataList = teams;
    }
}
