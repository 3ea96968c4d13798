// Stand-in for Baidu OCR's com.baidu.ocr.sdk.OnResultListener (not served by any registry).
// Written from its callers (MainActivity.initOcrLicense, service.OcrClient).
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
