/*
 * Wraps one general OCR call: recognize builds the request from an image file, and both the
 * success and the failure paths go through deliver. deliver posts the JSON text to the main
 * looper, so the callback can touch views no matter which thread the SDK answers on.
 */
package service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Hands a picture to the OCR service and gives its JSON answer to the callback, on the main
 * thread. A failed call answers with {"error_msg": "..."}, which has no words_result.
 */
public class OcrClient {

    public interface OcrCallback {
        void onResult(String result);
    }

    public static void recognize(Context context, String imagePath, final OcrCallback callback) {
        GeneralBasicParams params = new GeneralBasicParams();
        params.setImageFile(new File(imagePath));
        OCR.getInstance(context).recognizeGeneralBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                deliver(callback, result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                String json;
                try {
                    // String.valueOf turns a null message into "null". For example, message
                    // "timeout" yields {"error_msg":"timeout"}, and if building the JSON fails the
                    // callback still receives "{}".
                    json = new JSONObject().put("error_msg", String.valueOf(error.getMessage())).toString();
                } catch (JSONException e) {
                    json = "{}";
                }
                deliver(callback, json);
            }
        });
    }

    private static void deliver(final OcrCallback callback, final String json) {
        // A new Handler per call only needs the main looper. Because the work is posted, the
        // callback always runs later and never inside recognize itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(json);
            }
        });
    }
}
