// Stand-in for Baidu OCR's com.baidu.ocr.sdk.exception.OCRError (not served by any registry):
// the error a failed sign-in or recognition reports. Written from its callers.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
