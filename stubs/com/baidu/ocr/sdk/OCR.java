// Stand-in for Baidu OCR's com.baidu.ocr.sdk.OCR (not served by any registry, and a cloud service
// with sign-in; no real keys here). Written from its callers (MainActivity, service.OcrClient).
// Sign-in (initAccessToken) always succeeds, as far as the app needs to go on. Recognition finds
// the lines set with setWords (none by default) in any picture that exists, and answers with the
// service's JSON: {"log_id":..,"words_result_num":n,"words_result":[{"words":"line"},..]}.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OCR {

    private static OCR instance;
    private static volatile List<String> words = Collections.emptyList();

    private AccessToken accessToken;

    /** The lines every following recognition finds; none for a picture without text. */
    public static void setWords(String... lines) {
        words = Arrays.asList(lines.clone());
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * This answers at once on the calling thread with a made-up token, and licenseFile only goes
     * into that token. The SDK checks the license with the service and calls back later.
     */
    public void initAccessToken(OnResultListener<AccessToken> listener, String licenseFile, Context context) {
        accessToken = new AccessToken("local-" + licenseFile + "-" + System.currentTimeMillis());
        listener.onResult(accessToken);
    }

    /**
     * This also answers on the caller's thread before returning, where the SDK waits for the
     * service's reply.
     */
    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        File image = params.getImageFile();
        if (accessToken == null) {
            listener.onError(new OCRError("no access token: initAccessToken first"));
            return;
        }
        if (image == null || !image.isFile()) {
            listener.onError(new OCRError("image file not found: " + image));
            return;
        }
        try {
            JSONArray result = new JSONArray();
            for (String line : words) {
                result.put(new JSONObject().put("words", line));
            }
            JSONObject json = new JSONObject().put("log_id", System.currentTimeMillis())
                    .put("words_result_num", result.length()).put("words_result", result);
            listener.onResult(new GeneralResult(json.toString()));
        } catch (JSONException e) {
            listener.onError(new OCRError(e.getMessage()));
        }
    }

    public void release() {
        accessToken = null;
    }
}
