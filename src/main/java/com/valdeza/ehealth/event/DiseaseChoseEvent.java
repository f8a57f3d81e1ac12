package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.Sick;

import java.util.ArrayList;

/**
 * Local EventBus message with the diseases chosen on the disease page. Does not extend BaseEvent.
 */
public class DiseaseChoseEvent {
    public ArrayList<Sick> diseaseList;
}
