package com.brisario.mobileprotect;

import java.util.HashMap;
import java.util.Map;

/**
 * The host app's config: one IndividualConfig per protected feature, keyed by the feature's name.
 */
public class MobileProtectConfig {

    public static final String WEBVIEWS = "webviews";

    /**
     * Handed out as is and mutable; get gives null for a feature the host never put, WEBVIEWS
     * included.
     */
    private final Map<String, IndividualConfig> individualConfigMap = new HashMap<>();

    public Map<String, IndividualConfig> getIndividualConfigMap() {
        return individualConfigMap;
    }
}
