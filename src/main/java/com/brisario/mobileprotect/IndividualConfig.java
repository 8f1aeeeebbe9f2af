package com.brisario.mobileprotect;

import java.util.List;

/**
 * The config of one feature: whether the protection may change the app's objects, and the calling
 * classes it leaves alone.
 */
public class IndividualConfig {

    /**
     * False keeps the protection from changing the app's objects for this feature.
     */
    private final boolean enabled;

    /**
     * Kept as passed, not copied, so later changes to the list show through.
     */
    private final List<String> exceptionList;

    public IndividualConfig(boolean enabled, List<String> exceptionList) {
        this.enabled = enabled;
        this.exceptionList = exceptionList;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getExceptionList() {
        return exceptionList;
    }
}
