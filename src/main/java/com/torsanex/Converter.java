package com.torsanex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts between the public types and the channel's types.
 */
class Converter {
    /**
     * A null map gives an empty list.
     */
    static ArrayList<TorsaNexChannelGenerated.KeyValuePair> convert(Map<String, String> map) {
        ArrayList<TorsaNexChannelGenerated.KeyValuePair> list = new ArrayList<TorsaNexChannelGenerated.KeyValuePair>();
        if (map != null) {
            // Entries follow the map's iteration order.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                list.add(new TorsaNexChannelGenerated.KeyValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return list;
    }

    /**
     * A null list gives an empty map.
     */
    static Map<String, String> convert(ArrayList<TorsaNexChannelGenerated.KeyValuePair> list) {
        Map<String, String> map = new HashMap<String, String>();
        if (list != null) {
            for (TorsaNexChannelGenerated.KeyValuePair pair : list) {
                // With duplicate keys the later pair wins.
                map.put(pair.Key, pair.Value);
            }
        }
        return map;
    }

    /**
     * Hands a channel result on to a callback of the public type, converted by handleResult;
     * errors pass through unchanged. A null callback drops both.
     */
    static abstract class Callback<I, O> implements com.torsanex.Callback<I> {
        private final com.torsanex.Callback<O> callback;

        Callback(com.torsanex.Callback<O> callback) {
            this.callback = callback;
        }

        public abstract O handleResult(I data);

        @Override
        public void onSuccess(I data) {
            // handleResult runs even with a null callback, so work it does, such as BigDB taking
            // new versions, still happens.
            O result = handleResult(data);
            if (callback != null) {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onError(TorsaNexError error) {
            // Errors skip handleResult; a subclass that must clean up on failure overrides this
            // and calls super, as BigDB does.
            if (callback != null) {
                callback.onError(error);
            }
        }
    }
}
