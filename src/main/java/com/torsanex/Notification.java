/*
 * Holds a recipient user id, an endpoint type and a string map of data that is filled by chained
 * set calls.
 */
package com.torsanex;

import java.util.HashMap;
import java.util.Map;

public class Notification {
    private String recipientUserId;
    public String getRecipientUserId() {
        return recipientUserId;
    }
    private String endpointType;
    public String getEndpointType() {
        return endpointType;
    }
    private Map<String, String> data;
    /**
     * Returns the stored map itself, so changes made through it alter this notification.
     */
    public Map<String, String> getData() {
        return data;
    }

    public Notification(String recipientUserId, String endpointType) {
        this.recipientUserId = recipientUserId;
        this.endpointType = endpointType;
        data = new HashMap<String, String>();
    }

    /**
     * Replaces any earlier value for key and returns this, so calls can chain.
     */
    public Notification set(String key, String value) {
        data.put(key, value);
        return this;
    }
}
