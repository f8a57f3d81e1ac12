// Stand-in for the Baidu OCR SDK: OCR needs Baidu's server, which is not reachable here, so initialisation and ID-card
// recognition report the error "OCR not available" through their listener. Only the members this app calls.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

public class OCR {
    private static final int NOT_AVAILABLE = 283501;
    private static final OCR INSTANCE = new OCR();

    private OCR() {
    }

    public static OCR getInstance() {
        return INSTANCE;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        listener.onError(new OCRError(NOT_AVAILABLE, "OCR not available"));
    }

    /** No licence is issued here. */
    public String getLicense() {
        return null;
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        listener.onError(new OCRError(NOT_AVAILABLE, "OCR not available"));
    }
}
