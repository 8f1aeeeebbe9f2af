package com.torsanex;

import com.google.protobuf.ByteString;

/**
 * protobuf's byte string under this package's name.
 */
class _ByteString {
    final ByteString value;

    private _ByteString(ByteString value) {
        this.value = value;
    }

    public static _ByteString copyFrom(byte[] bytes) {
        return new _ByteString(ByteString.copyFrom(bytes));
    }
}
