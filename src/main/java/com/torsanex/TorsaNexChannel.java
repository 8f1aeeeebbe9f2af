package com.torsanex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a method id and its serialized args to the API with the player token. The reply is one
 * status byte, 1 followed by the output message, or 0 followed by an Error message.
 */
class TorsaNexChannel {
    /**
     * The API's address; methods are posted to apiUrl + "/api/" + method id.
     */
    static String apiUrl = "https://api.torsanex.com";

    /**
     * Null until it is set, and while it is null no playertoken header is sent.
     */
    private String token;

    public <O extends _IProtobufMessage> O call(int id, _IProtobufMessage m, O output) throws TorsaNexError {
        try {
            // The method id is the last path step, so connect (id 10) posts to apiUrl + "/api/10".
            HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + "/api/" + id).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (token != null) {
                connection.setRequestProperty("playertoken", token);
            }
            OutputStream out = connection.getOutputStream();
            _Serializer.serialize(out, m);
            // Closing the stream ends the request body before the reply is read.
            out.close();

            // HttpURLConnection throws an IOException here for an HTTP error status, so that
            // failure also surfaces as NetworkIssue.
            InputStream in = connection.getInputStream();
            try {
                // Any first byte other than 1 means an Error message follows.
                if (in.read() == 1) {
                    return _Serializer.deserialize(in, output);
                }
                TorsaNexChannelGenerated.Error error = _Serializer.deserialize(in, new TorsaNexChannelGenerated.Error());
                throw new TorsaNexError(ErrorCode.get(error.ErrorCode), error.Message);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new TorsaNexError(ErrorCode.NetworkIssue, "Unable to reach the API: " + e);
        }
    }

    /**
     * Runs the call on its own thread; the callback is called there.
     */
    public <O extends _IProtobufMessage> void call(final int id, final _IProtobufMessage m, final O output, final Callback<O> callback) {
        // Each call gets its own thread, so the callbacks of two calls can arrive in either order.
        new Thread(new Runnable() {
            public void run() {
                O result;
                try {
                    result = call(id, m, output);
                } catch (TorsaNexError error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                    return;
                }
                // This is outside the try, so the callback gets exactly one of onError or
                // onSuccess. A null callback drops the result.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }).start();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
