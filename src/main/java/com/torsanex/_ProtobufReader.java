package com.torsanex;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads protobuf values through protobuf's CodedInputStream, the read side of _ProtobufWriter.
 */
class _ProtobufReader {
    private final CodedInputStream input;

    public _ProtobufReader(InputStream stream) {
        input = CodedInputStream.newInstance(stream);
    }

    /**
     * The next field's number, or 0 at the end of the current message; its value must be read
     * or skipped before the next call.
     */
    public int readFieldNumber() throws IOException {
        lastTag = input.readTag();
        return lastTag >>> 3;
    }
    public void skipField() throws IOException {
        input.skipField(lastTag);
    }

    public int readInt32() throws IOException {
        return input.readInt32();
    }
    public boolean readBool() throws IOException {
        return input.readBool();
    }
    public String readString() throws IOException {
        return input.readString();
    }

    /**
     * Fills message from a length-prefixed body; the limit keeps its fields from running on into
     * the enclosing message.
     */
    public <M extends _IProtobufMessage> M readMessage(M message) throws IOException {
        int oldLimit = input.pushLimit(input.readRawVarint32());
        message.deserialize(this);
        input.popLimit(oldLimit);
        return message;
    }

    private int lastTag;
}
