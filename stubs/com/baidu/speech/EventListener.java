// Stand-in for Baidu speech's com.baidu.speech.EventListener (not served by any registry):
// receives the recogniser's events. Written from its caller (MainActivity.asrListener).
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
