/*
 * Sends two requests through the API client: a personal report fetch by family id and report type,
 * and a home search by keyword. Each subscription is kept in the inherited collection, and replies
 * come back through this presenter's callbacks.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.HomeSearchEvent;
import com.valdeza.ehealth.event.ReportEvent;
import com.valdeza.ehealth.model.param.HomeSearchRequest;
import com.valdeza.ehealth.model.param.ReportRequest;

import rx.Subscription;

public class ReportPresenter extends BasePresenter {

    public void loadReport(int reportType, long familyId) {
        // The request takes the family id first, the reverse of this method's parameter order.
        ReportRequest reportRequest = new ReportRequest(familyId, reportType);
        Subscription subscription = getApiClient().send("perReportGet.mo", reportRequest, ReportEvent.class, this);
        subscriptions.add(subscription);
    }

    public void searchHome(String key) {
        HomeSearchRequest homeSearchRequest = new HomeSearchRequest(key);
        homeSearchRequest.type = 1;
        Subscription subscription = getApiClient().send("homeSearch.mo", homeSearchRequest, HomeSearchEvent.class, this);
        subscriptions.add(subscription);
    }

}
