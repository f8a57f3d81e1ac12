/*
 * Plain data holder pairing a list of AppointItem entries with an integer status.
 */
package com.valdeza.ehealth.model.param;

import com.valdeza.ehealth.model.entity.appointment.AppointItem;
import java.util.List;

public class AppointmentRequest {
    public List<AppointItem> setList;
    public int status;
}
