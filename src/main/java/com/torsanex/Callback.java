package com.torsanex;

/**
 * Receives the result of an asynchronous call: either onSuccess or onError is called once.
 */
public interface Callback<T> {
    void onSuccess(T value);
    /**
     * Failures arrive here, including ErrorCode.LoggedOut after Client.logout.
     */
    void onError(TorsaNexError error);
}
