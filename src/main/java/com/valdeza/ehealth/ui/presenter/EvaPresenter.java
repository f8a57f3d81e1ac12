package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.EvaEvent;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.ServInfoEvent;
import com.valdeza.ehealth.model.entity.order.Eva;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.model.param.EvaRequest;
import com.valdeza.ehealth.model.param.ImShareRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * A service package seen by a patient: its details (ServicePresenter.loadServInfo), sharing it in
 * chat and evaluating an order of it.
 */
public class EvaPresenter extends ServicePresenter {
    /**
     * The package of the last ServInfoEvent; it names the doctor and organisation an evaluation
     * is for.
     */
    private SpecialService service;

    public void loadServiceInfo(long servId) {
        loadServInfo(servId);
    }

    public void loadService(long servId) {
        loadServInfo(servId);
    }

    /**
     * Sends the package to the chat account as a service card (share type 105).
     */
    public void shareService(long servId, String account) {
        ImShareRequest request = new ImShareRequest();
        request.id = servId;
        request.accountTo = account;
        request.shareType = 105L;
        Subscription subscription = getApiClient().send("imShare.mo", request, ImShareEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Evaluates the service order orderId: the comment and one overall score. The form has no
     * rating kinds, so the score goes with no evaType.
     */
    public void submitEva(long orderId, long servId, String comment, int score) {
        EvaRequest request = new EvaRequest(8106105L);
        request.busiId = orderId;
        request.comment = comment;
        if (service != null && service.servId == servId) {
            request.userTo = service.acceptId;
            if (service.orgObj != null) {
                request.orgId = service.orgObj.orgId;
            }
        }
        List<Eva> evas = new ArrayList<>();
        evas.add(new Eva(0L, score));
        request.evaDetList = evas;
        Subscription subscription = getApiClient().send("busiEva.mo", request, EvaEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof ServInfoEvent) {
            service = ((ServInfoEvent) event).servObj;
        }
        super.onSuccess(event);
    }
}
