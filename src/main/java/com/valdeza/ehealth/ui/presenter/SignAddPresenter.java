/*
 * Drives the sign-up screens. It loads teams, persons and dictionary entries; submits or saves a
 * sign, its signature image and its selected packs; audits a sign; and looks up existing signs by
 * ID card. Each request goes through the base class's API client, and its subscription is added to
 * the shared subscriptions list. The only state is the last audit request, which onSuccess
 * attaches to the SignOpEvent reply. The other methods are pure helpers that turn server lists
 * into Dict entries, id arrays, lookup results or display text.
 */
package com.valdeza.ehealth.ui.presenter;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.PersonListEvent;
import com.valdeza.ehealth.event.SignAddEvent;
import com.valdeza.ehealth.event.SignDetailEvent;
import com.valdeza.ehealth.event.SignListEvent;
import com.valdeza.ehealth.event.SignOpEvent;
import com.valdeza.ehealth.event.SignatureEvent;
import com.valdeza.ehealth.event.TeamListEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.sign.PackInfo;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import com.valdeza.ehealth.model.param.DictListRequest;
import com.valdeza.ehealth.model.param.OrgRequest;
import com.valdeza.ehealth.model.param.PackSubmitRequest;
import com.valdeza.ehealth.model.param.SignAddRequest;
import com.valdeza.ehealth.model.param.SignDetailRequest;
import com.valdeza.ehealth.model.param.SignListRequest;
import com.valdeza.ehealth.model.param.SignOpRequest;
import com.valdeza.ehealth.model.param.SignatureRequest;
import com.valdeza.ehealth.model.param.TeamListRequest;
import com.valdeza.ehealth.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class SignAddPresenter extends BasePresenter {
/**
 * Kept so onSuccess can attach the request that produced a SignOpEvent.
 */
SignOpRequest auditRequest;

    /**
     * A page size of Integer.MAX_VALUE fetches every team of the organisation in one TeamListEvent
     * reply.
     */
    public void loadTeams(long orgId) {
        TeamListRequest request = new TeamListRequest();
        request.pageSize = Integer.MAX_VALUE;
        request.orgId = orgId;
        Subscription subscription = getApiClient().send("teamList.mo", request,
                TeamListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Maps each team to a Dict for pickers: team id as dictId, team name, team phone as dictCode,
     * organisation names, organisation phone as remark, and organisation id as upId. teamList must
     * not be null.
     */
    public List<Dict> toTeamDicts(List<TeamInfo> teamList) {
        List<Dict> dicts = new ArrayList<>();

        for (TeamInfo teamInfo : teamList) {
            Dict dict = new Dict();
            dict.dictId = teamInfo.getTeamId();
            dict.dictName = teamInfo.getTeamName();
            dict.dictCode = teamInfo.getTel();
            dict.dictNames = teamInfo.getOrgNames();
            dict.remark = teamInfo.orgTel;
            dict.upId = teamInfo.getOrgId();

            dicts.add(dict);
        }
        return dicts;
    }

    public void loadPersons(long orgId) {
        OrgRequest request = new OrgRequest(orgId);

        Subscription subscription = getApiClient().send("personList.mo", request,
                PersonListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Both endpoints answer with a SignAddEvent; saveOnly chooses signSave.mo, and otherwise
     * signAdd.mo is used.
     */
    public void submitSign(SignAddRequest request, boolean saveOnly) {
        Subscription subscription = getApiClient().send(saveOnly?"signSave.mo":"signAdd.mo", request,
                SignAddEvent.class, this);
        subscriptions.add(subscription);
    }

    public void commitSignature(Bitmap bitmap, long signId) {
        SignatureRequest request = new SignatureRequest();
        request.signId = signId;
        // The bitmap is encoded synchronously on the calling thread before the request is sent.
        String imgStr = BitmapUtil.encodeImage(bitmap);
        request.signImg = imgStr;

        Subscription subscription = getApiClient().send("signImgCommit.mo", request,
                SignatureEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadSignDetail(long signId) {
        SignDetailRequest request = new SignDetailRequest(signId);
        Subscription subscription = getApiClient().send("signInfoGet.mo", request,
                SignDetailEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Wraps the single signId in a list and keeps the request in auditRequest. A second audit sent
     * before the first reply overwrites it, so the earlier reply is tagged with the newer request.
     */
    public void auditSign(long signId, long opType, long status, String desp) {
        auditRequest = new SignOpRequest();
        List<Long> signIds = new ArrayList<>();
        signIds.add(signId);
        auditRequest.signIds = signIds;
        auditRequest.opType = opType;
        auditRequest.status = status;
        auditRequest.desp = desp;

        Subscription subscription = getApiClient().send("signAudit.mo", auditRequest,
                SignOpEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {

        if (event instanceof SignOpEvent) {
            ((SignOpEvent) event).request = auditRequest;
        }
        super.onSuccess(event);
    }

    public void loadSignListByCard(String idCard) {
        // Lists the signs with status 4 for one ID card in a single page, keyed by the logged-in
        // user's id, and answers with a SignListEvent whose list can feed buildSignedPackMessage.
        SignListRequest request = new SignListRequest(ISATApplication.getLoginUserId());
        request.pageNum=1;
        request.pageSize =Integer.MAX_VALUE;
        request.status=4;
        request.clientIdCard=idCard;

        Subscription subscription = getApiClient().send("signList.mo", request,
                SignListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Appends "ptName + packName," for every pack of every sign, then drops the final character,
     * the trailing comma; for packs "A1" and "B2" the text ends in "A1,B2". Signs with a null or
     * empty pack list add nothing.
     */
    public String buildSignedPackMessage(@NonNull ArrayList<SignInfo> signList) {
        StringBuilder msgExt = new StringBuilder();

        msgExt.append("该身份证号已签约: ");
        for (SignInfo signInfo1 : signList) {
            List<PackInfo> existPacks = signInfo1.signPackList;

            if (existPacks != null && existPacks.size() > 0) {
                for (PackInfo earlyPack : existPacks) {
                    msgExt.append(earlyPack.ptName + earlyPack.packName+",");
                }
            }
        }
        return msgExt.substring(0, msgExt.length() - 1);
    }

    /**
     * Returns the first team led by the logged-in user. If there is none, it returns the last team
     * whose getNumSign() is at least 0, or null when the list is null, empty or has no such team.
     */
    public TeamInfo findLeaderTeam(List<TeamInfo> result) {
        TeamInfo first=null;
        if (result != null && result.size() > 0) {
            for (TeamInfo teamInfo : result) {
                long leaderId = teamInfo.leaderId;

                long userId = ISATApplication.getLoginUserId();

                // Overwritten by every qualifying team until a leader match returns, so the
                // fallback is the last qualifying team rather than the first.
                if (teamInfo.getNumSign() >= 0) {
                    first = teamInfo;
                }

                if (leaderId == userId) {
                    return teamInfo;
                }
            }
        }
        return first;
    }

    public void loadDictList(long dictType) {
        DictListRequest request = new DictListRequest();
        request.dictType = dictType;

        // Answers with a DictListEvent for the given dictionary type.
        Subscription subscription = getApiClient().sendAlt("dictList.mo", request,
                DictListEvent.class, this, false);
        subscriptions.add(subscription);
    }

    /**
     * Returns the id of the first entry whose name equals the text exactly, or 0 when nothing
     * matches or the list is null or empty.
     */
    public long findDictId(String clientCardTypeText, List<Dict> dictList) {
        if (dictList != null && dictList.size() > 0) {
            for (Dict dict : dictList) {
                if (dict.getName().equals(clientCardTypeText)) {
                    return dict.getId();
                }
            }
        }
        return 0;
    }

    /**
     * Builds an HTML string that wraps each pack's ptName + packName in a coloured font tag,
     * separated by commas; the final substring removes the trailing comma.
     */
    public String buildSelectedPackHtml(List<PackInfo> selectedPackList) {
        StringBuilder selectTextHtml = new StringBuilder();
        selectTextHtml.append("已选择: ");

        for (PackInfo packInfo : selectedPackList) {
            selectTextHtml.append("<font color='#0093ff'>" + packInfo.ptName + packInfo.packName + "</font>,");
        }
        return selectTextHtml.substring(0, selectTextHtml.length() - 1);
    }
    /**
     * Copies each selected pack's packId into an array, in list order.
     */
    public long[] toPackIds(List<PackInfo> selectedPackList) {
        long[] packIds;
        packIds=new long[selectedPackList.size()];
        for(int i=0;i<selectedPackList.size();i++){
            packIds[i]=selectedPackList.get(i).packId;
        }
        return packIds;
    }

    /**
     * Answers with a SignAddEvent, the same event type that submitSign uses.
     */
    public void submitPacks(long signId,long[] packIds) {
        PackSubmitRequest request = new PackSubmitRequest();
        request.packIds = packIds;
        request.signId = signId;

        Subscription subscription = getApiClient().send("signSubmit.mo", request,
                SignAddEvent.class, this);
        subscriptions.add(subscription);
    }
}
