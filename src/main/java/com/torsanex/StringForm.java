package com.torsanex;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The text form of string values exchanged with the web dialogs: a dictionary is its URL-encoded
 * key=value pairs joined by '&' (as a URL query); an array is its URL-encoded items joined by '&',
 * and "" is the empty array.
 */
class StringForm {
    /**
     * A null dictionary gives "".
     */
    static String encodeStringDictionary(Map<String, String> dictionary) {
        // Pairs come out in the map's iteration order, for example {"a b": "x&y"} gives
        // "a+b=x%26y".
        StringBuilder form = new StringBuilder();
        if (dictionary != null) {
            for (Map.Entry<String, String> entry : dictionary.entrySet()) {
                // This keeps a '&' from going before the first pair, so one pair gives "k=v" with
                // no separator.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        return form.toString();
    }

    /**
     * A null or empty form gives an empty dictionary; a key without '=' gets "".
     */
    static Map<String, String> decodeStringDictionary(String form) {
        Map<String, String> dictionary = new HashMap<String, String>();
        for (String pair : split(form)) {
            // The limit of 2 splits only at the first '=', so "a=b=c" gives key "a" with value
            // "b=c". When a key repeats, the later pair wins.
            String[] keyValue = pair.split("=", 2);
            dictionary.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
        }
        return dictionary;
    }

    static String[] decodeStringArray(String form) {
        String[] items = split(form);
        for (int i = 0; i != items.length; i++) {
            items[i] = decode(items[i]);
        }
        return items;
    }

    private static String[] split(String form) {
        // String.split drops trailing empty pieces, so "a&b&" gives two items. An empty piece
        // between two '&' is kept as an empty item.
        return form == null || form.isEmpty() ? new String[0] : form.split("&");
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so this exception cannot occur
            // and is rethrown unchecked.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
