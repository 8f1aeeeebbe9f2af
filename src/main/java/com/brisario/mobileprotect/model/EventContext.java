package com.brisario.mobileprotect.model;

import java.util.Map;

/**
 * The context an event is logged with, as name/value pairs.
 */
public class EventContext {

    private final Map<String, String> contextMap;

    public EventContext(Map<String, String> contextMap) {
        this.contextMap = contextMap;
    }

    @Override
    public String toString() {
        // The map's own form, such as {a=1, b=2}, in its own entry order.
        return contextMap.toString();
    }
}
