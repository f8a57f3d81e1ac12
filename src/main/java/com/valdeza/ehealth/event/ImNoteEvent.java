/*
 * Carries a list of Note entries in dataList, nothing more.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.contact.Note;
import java.util.List;

public class ImNoteEvent extends BaseEvent {
    public List<Note> dataList;
}
