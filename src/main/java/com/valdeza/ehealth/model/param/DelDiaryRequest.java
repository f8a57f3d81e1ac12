/*
 * Holds only the diaryId to delete, set through the constructor.
 */
package com.valdeza.ehealth.model.param;

public class DelDiaryRequest {
    public long diaryId;

    public DelDiaryRequest(long diaryId) {
        this.diaryId = diaryId;
    }
}
