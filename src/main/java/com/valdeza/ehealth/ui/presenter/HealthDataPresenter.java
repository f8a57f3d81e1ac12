/*
 * Fetches a family member's health data, toggles whether their record is public, and formats blood
 * sugar readings for display.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.DocumentUpdateEvent;
import com.valdeza.ehealth.event.HealthDataEvent;
import com.valdeza.ehealth.model.entity.document.BloodSugar;
import com.valdeza.ehealth.model.param.DocumentPublicStatusRequest;
import com.valdeza.ehealth.model.param.UserInfoRequest;

import java.text.DecimalFormat;
import java.util.List;

import rx.Subscription;

public class HealthDataPresenter extends BasePresenter {
    /**
     * Always one decimal place: 6 formats as 6.0.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0");

    public void loadHealthData(long familyId) {
        UserInfoRequest request = new UserInfoRequest();
        request.familyId = familyId;
        Subscription subscription =
        getApiClient().send( "userHealthDataGet.mo", request, HealthDataEvent.class, this);
        subscriptions.add(subscription);
    }

    public void updatePublicStatus(long familyId, long isPublic) {
        DocumentPublicStatusRequest request = new DocumentPublicStatusRequest();
        request.familyId = familyId;
        // Sends the opposite of the current status: 1 becomes 0, and any other value becomes 1.
        if (isPublic == 1) {
            request.publicStatus = 0;
        } else {
            request.publicStatus = 1;
        }
        Subscription subscription =
        getApiClient().send( "dataUpdate.mo", request, DocumentUpdateEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Formats the first reading whose bsType equals type, so 5.67 gives 5.7; no match, or a null
     * or empty list, gives "-".
     */
    public String formatBloodSugar(List<BloodSugar> infoList, long type) {
        if (infoList != null && infoList.size() > 0) {
            for (BloodSugar info : infoList) {
                if (info.bsType == type) {
                    return decimalFormat.format(info.bsValue);
                }
            }
        }
        return "-";
    }
}
