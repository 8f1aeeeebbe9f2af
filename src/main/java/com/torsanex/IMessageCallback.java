package com.torsanex;

import java.util.Map;

/**
 * Receives the messages of a web page that its JavascriptBridge does not handle itself.
 */
interface IMessageCallback {
    /**
     * Called with each message the bridge leaves unhandled, as string keys and values.
     */
    void onMessage(Map<String, String> message);
}
