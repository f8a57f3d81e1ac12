/*
 * Carries an ArrayList of Draw entries in drawList, typed as ArrayList rather than List.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.order.Draw;
import java.util.ArrayList;

public class DrawDocListEvent extends BaseEvent {
    public ArrayList<Draw> drawList;
}
