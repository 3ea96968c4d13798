// Stand-in for Baidu speech's com.baidu.speech.EventManagerFactory (not served by any registry,
// and a cloud service with sign-in). Written from its caller (MainActivity.startSpeechRecognition).
// There is no microphone here: what the recogniser "hears" is the phrase set with setPhrase
// (none by default). "asr.start" answers, on the main thread, with "asr.ready", "asr.begin",
// then, for a phrase, "asr.partial" (partial_result, then final_result, JSON read by
// model.AsrPartialJsonData) and "asr.finish" (JSON read by model.AsrFinishJsonData: error 0,
// desc "Speech Recognize success."); with no phrase, "asr.finish" carries a no-speech error.
// "asr.cancel" drops the events not yet delivered.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {

    private static volatile String phrase;

    /** What the recogniser hears from now on; null or empty for silence. */
    public static void setPhrase(String heard) {
        phrase = heard;
    }

    /**
     * The name is ignored and every manager made here is a recogniser, where the SDK's factory
     * also makes a wake-up manager for "wp".
     */
    public static EventManager create(Context context, String name) {
        return new AsrManager();
    }

    private static class AsrManager implements EventManager {
        private final List<EventListener> listeners = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Object session = new Object();

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            // "asr.stop" is not handled, so events already posted still arrive. The SDK's stop
            // instead ends listening and then delivers the final result.
            if ("asr.cancel".equals(name)) {
                handler.removeCallbacksAndMessages(session);
            } else if ("asr.start".equals(name)) {
                String heard = phrase;
                post("asr.ready", "{}");
                post("asr.begin", "{}");
                try {
                    if (heard == null || heard.isEmpty()) {
                        post("asr.finish", new JSONObject().put("error", 7).put("sub_error", 7001)
                                .put("desc", "No speech recognized.").toString());
                    } else {
                        post("asr.partial", partial(heard, "partial_result"));
                        post("asr.partial", partial(heard, "final_result"));
                        post("asr.finish", new JSONObject().put("error", 0).put("sub_error", 0)
                                .put("desc", "Speech Recognize success.").toString());
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        private static String partial(String heard, String resultType) throws JSONException {
            JSONArray words = new JSONArray().put(heard);
            JSONObject origin = new JSONObject().put("err_no", 0)
                    .put("result", new JSONObject().put("word", new JSONArray().put(heard)));
            return new JSONObject().put("results_recognition", words).put("origin_result", origin)
                    .put("error", 0).put("best_result", heard).put("result_type", resultType).toString();
        }

        private void post(final String event, final String params) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : new ArrayList<>(listeners)) {
                        listener.onEvent(event, params, null, 0, 0);
                    }
                }
            }, session, android.os.SystemClock.uptimeMillis());
        }
    }
}
