// Stand-in for Baidu OCR's com.baidu.ocr.sdk.model.GeneralResult (not served by any registry):
// a recognition's answer as the service's JSON. Written from its caller (service.OcrClient).
package com.baidu.ocr.sdk.model;

public class GeneralResult {
    private final String jsonRes;

    public GeneralResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
