package com.torsanex;

/**
 * An instance of TorsaNexChannel that wraps another
 * It can be set to return a constant error,
 * to invalidate future requests on a given channel.
 */
class LogoutChannel extends TorsaNexChannel {
    private final TorsaNexChannel inner;
    LogoutChannel(TorsaNexChannel inner) {
        this.inner = inner;
    }
    
    private TorsaNexError constantError;
    public void setConstantError(TorsaNexError error) {
        this.constantError = error;
    }
    
    @Override
    public <O extends _IProtobufMessage> O call(int id, _IProtobufMessage m, O output) throws TorsaNexError {
        // Once a constant error is set, every call fails with it and the inner channel is never
        // reached; there is no reset here except setting null.
        if (constantError != null) {
            throw constantError;
        } else {
            return inner.call(id, m, output);
        }
    }

    @Override
    public <O extends _IProtobufMessage> void call(int id, _IProtobufMessage m, O output, Callback<O> callback) {
        if (constantError != null) {
            // With no callback the error is dropped silently.
            if (callback != null) {
                callback.onError(constantError);
            }
        } else {
            inner.call(id, m, output, callback);
        }
    }

    @Override
    public void setToken(String token) {
        // Token access always passes through, even after a constant error is set.
        inner.setToken(token);
    }

    @Override
    public String getToken() {
        return inner.getToken();
    }
}
