package com.torsanex;

import java.util.ArrayList;

/**
 * The play codes of this process: sent with each refresh of the game requests and replaced by the
 * new ones its reply brings.
 */
class PlayCodes {
    private static final PlayCodes instance = new PlayCodes();

    /**
     * Volatile so that a list set on one thread is seen by the others. The list itself is handed
     * out and stored, never copied.
     */
    private volatile ArrayList<String> playCodes = new ArrayList<String>();

    static PlayCodes getInstance() {
        return instance;
    }

    ArrayList<String> getPlayCodes() {
        return playCodes;
    }

    void setPlayCodes(ArrayList<String> playCodes) {
        this.playCodes = playCodes;
    }
}
