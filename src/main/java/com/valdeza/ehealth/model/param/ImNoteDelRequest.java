/*
 * Holds only the noteId of the note to delete.
 */
package com.valdeza.ehealth.model.param;

public class ImNoteDelRequest {
    public long noteId;
}
