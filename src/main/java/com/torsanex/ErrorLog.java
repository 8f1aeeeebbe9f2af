package com.torsanex;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * Torsanex ErrorLog
 */
public class ErrorLog {
    /**
     * Errors are sent through this channel. Nothing is written locally except on failure.
     */
    private final TorsaNexChannelGenerated channel;

    ErrorLog(TorsaNexChannelGenerated channel) {
        this.channel = channel;
    }

    /**
     * Writes an error to Torsanex ErrorLog
     *
     * @param message Error message
     */
    public void writeError(String message) {
        writeError(message, null, null, null);
    }

    /**
     * Writes an error to Torsanex ErrorLog
     *
     * @param message Error message
     * @param e       Exception
     */
    public void writeError(String message, Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Renders the full stack trace into a string so it can be sent as text.
        e.printStackTrace(pw);
        writeError(message, null, sw.toString(), null);
    }

    /**
     * Writes an error to Torsanex ErrorLog
     *
     * @param message    Error message
     * @param method     Method
     * @param stacktrace Stacktrace, i.e. log you want to submit with the error
     * @param parameters Parameters for the method
     */
    public void writeError(String message, String method, String stacktrace, HashMap<String, String> parameters) {
        // The call does not block or throw on failure. A failed write is only printed to standard
        // output.
        channel.writeError("Java Client",
                message,
                method,
                stacktrace, Converter.convert(parameters),
                new Callback<TorsaNexChannelGenerated.WriteErrorOutput>() {
                    public void onError(TorsaNexError error) {
                        System.out.println("Unable to write error to Player.IO: " + error.toString());
                    }

                    public void onSuccess(TorsaNexChannelGenerated.WriteErrorOutput output) {
                    }
                });
    }

}
