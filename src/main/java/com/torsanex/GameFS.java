package com.torsanex;

import java.util.HashMap;

/**
 * TorsaNex GameFiles
 */
public class GameFS {
    /**
     * Static and keyed by gameId, so every instance shares the map. Creating another GameFS for
     * the same game replaces its map.
     */
    private static HashMap<String, UrlMap> maps = new HashMap<String, UrlMap>();
    private final String gameId;

    GameFS(String gameId, String fsMapData) {
        this.gameId = gameId;
        maps.put(gameId, new UrlMap(fsMapData));
    }

    /**
     * Gets the Url for a gamefile, given the filename or path.
     *
     * @param filename The filename or path to get the url for.
     * @return The download url for the file.
     */
    public String getUrl(String filename) throws TorsaNexError {
        return getUrl(this.gameId, filename);
    }

    /**
     * Gets the Url for a gamefile, given the filename or path.
     *
     * @param filename The filename or path to get the url for.
     * @param secure   Whether or not to get the secure ssl enabled url.
     * @return The download url for the file.
     */
    public String getUrl(String filename, boolean secure) throws TorsaNexError {
        return getUrl(this.gameId, filename, secure);
    }

    /**
     * Gets the Url for a gamefile, given the filename or path.
     *
     * @param gameId   The gameId to get the url for.
     * @param filename The filename or path to get the url for.
     * @return The download url for the file.
     */
    public static String getUrl(String gameId, String filename) throws TorsaNexError {
        return getUrl(gameId, filename, false);
    }

    /**
     * Gets the Url for a gamefile, given the filename or path.
     *
     * @param gameId   The gameId to get the url for.
     * @param filename The filename or path to get the url for.
     * @param secure   Whether or not to get the secure ssl enabled url.
     * @return The download url for the file.
     */
    public static String getUrl(String gameId, String filename, boolean secure) throws TorsaNexError {

        // Filenames are appended directly to a base, so they must begin with "/".
        if (!filename.startsWith("/")) {
            throw new TorsaNexError(ErrorCode.GeneralError, "The path given to getUrl must start with a slash, like: '/myfile.swf' or '/folder/file.jpg'");
        }

        // Use the mapped urls
        if (GameFS.maps != null && maps.containsKey(gameId) && maps.get(gameId).map != null) {
            return maps.get(gameId).getUrl(filename, secure);
        } else // Use gamefs direct
        {
            // Without a map for the game, the URL is built straight from the gameId and filename.
            return (secure ? "https" : "http") + "://r.torsanex.com/r/" + gameId + filename;
        }
    }

    // Handles mapping from original game fs urls to mapped base urls.
    // This class is referred to in GameFS.maps
    private class UrlMap {
        private HashMap<String, String> map = null;
        private String baseUrl;
        private String secureBaseUrl;

        /**
         * The data is pipe-separated key and value pairs. For example, "cdnmap|base|/a.swf|/b.swf"
         * sets the base URL and maps /a.swf to /b.swf.
         */
        public UrlMap(String fsMapData) {
            // Empty or null data leaves no map and no base URLs.
            if (fsMapData == null || fsMapData.equals("")) {
                return;
            }

            String[] parts = fsMapData.split("\\|");

            map = new HashMap<String, String>();

            // A last key without a value, such as after a trailing empty value, is skipped.
            for (int i = 0; i + 1 < parts.length; i += 2) {
                String key = parts[i];

                String val = parts[i + 1];

                // These special keys set the base URLs and are not added to the filename map.
                if (key.equals("alltoredirect") || key.equals("cdnmap")) {
                    baseUrl = val;
                } else if (key.equals("alltoredirectsecure") || key.equals("cdnmapsecure")) {
                    secureBaseUrl = val;
                } else {
                    map.put(key, val);
                }
            }
        }

        /**
         * A mapped filename is replaced by its mapped path. Otherwise the filename is used as
         * given, after the plain or secure base.
         */
        public String getUrl(String filename, boolean secure) {
            if (map == null) {
                return (secure ? secureBaseUrl : baseUrl) + filename;
            }

            if (map.containsKey(filename)) {
                return (secure ? secureBaseUrl : baseUrl) + map.get(filename);

            }

            return (secure ? secureBaseUrl : baseUrl) + filename;
        }
    }
}
