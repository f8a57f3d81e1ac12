/*
 * Carries a list of SignData entries in dataList, nothing more.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.sign.SignData;
import java.util.List;

public class SignDataEvent extends BaseEvent {
    public List<SignData> dataList;
}
