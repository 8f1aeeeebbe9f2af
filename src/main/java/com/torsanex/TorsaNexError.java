package com.torsanex;

/**
 * An error from TorsaNex, or from this client, with its ErrorCode.
 */
public class TorsaNexError extends Exception {
    private final ErrorCode errorCode;

    public TorsaNexError(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // Prints the code, then the message; a null code prints as "null".
        return errorCode + ": " + getMessage();
    }
}
