/*
 * Carries an ArrayList of Relation entries in dataList and one Group in imGroupObj, beside
 * BaseEvent's own state.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.im.Group;
import com.valdeza.ehealth.model.entity.im.Relation;
import java.util.ArrayList;

public class GroupDetailEvent extends BaseEvent {
    public ArrayList<Relation> dataList;
    public Group imGroupObj;
}
