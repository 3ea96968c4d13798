// Stand-in for Baidu speech's com.baidu.speech.EventManager (not served by any registry): the
// recogniser the app sends "asr.start"/"asr.stop"/"asr.cancel" to. Written from its caller
// (MainActivity); EventManagerFactory makes the one implementation.
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
