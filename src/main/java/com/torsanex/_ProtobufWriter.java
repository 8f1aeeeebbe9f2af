/*
 * Encodes protobuf values onto a CodedOutputStream backed by an OutputStream or a fixed byte
 * array. writeMessage asks the message for its size, writes that as a prefix, then hands this
 * writer back to the message's serialize so nested fields reach the same output; stream output
 * stays buffered until flush.
 */
package com.torsanex;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes protobuf values through a CodedOutputStream; callers write each field's tag before its
 * value, since every value method here writes no tag.
 */
class _ProtobufWriter {
    public _ProtobufWriter(OutputStream stream) {
        _output = CodedOutputStream.newInstance(stream);
    }
    /**
     * An array-backed writer fills the given array from its start and cannot grow, so the caller
     * must size the array to hold everything written.
     */
    public _ProtobufWriter(byte[] array) {
        _output = CodedOutputStream.newInstance(array);
    }
    public void flush() throws IOException {
        _output.flush();
    }
    /**
     * The tag packs fieldNumber and the wire type's value into one varint; field 1 with a wire
     * type value of 2 gives (1 << 3) | 2 = 10.
     */
    public void writeTag(int fieldNumber, _WireType wireType) throws IOException {
        _output.writeTag(fieldNumber, wireType.value);
    }

    public void writeDouble(double value) throws IOException {
        _output.writeDoubleNoTag(value);
    }
    public void writeFloat(float value) throws IOException {
        _output.writeFloatNoTag(value);
    }
    public void writeInt32(int value) throws IOException {
        _output.writeInt32NoTag(value);
    }
    public void writeInt64(long value) throws IOException {
        _output.writeInt64NoTag(value);
    }
    public void writeUInt32(int value) throws IOException {
        _output.writeUInt32NoTag(value);
    }
    public void writeUInt64(long value) throws IOException {
        _output.writeUInt64NoTag(value);
    }
    public void writeSInt32(int value) throws IOException {
        _output.writeSInt32NoTag(value);
    }
    public void writeSInt64(long value) throws IOException {
        _output.writeSInt64NoTag(value);
    }
    public void writeFixed32(int value) throws IOException {
        _output.writeFixed32NoTag(value);
    }
    public void writeFixed64(long value) throws IOException {
        _output.writeFixed64NoTag(value);
    }
    public void writeSFixed32(int value) throws IOException {
        _output.writeSFixed32NoTag(value);
    }
    public void writeSFixed64(long value) throws IOException {
        _output.writeSFixed64NoTag(value);
    }
    public void writeBool(boolean value) throws IOException {
        _output.writeBoolNoTag(value);
    }

    //------- Non primative types.

    public void writeString(String value) throws IOException {
        // Strings go out as UTF-8 bytes after a varint byte-count prefix.
        _output.writeStringNoTag(value);
    }

    public void writeBytes(byte[] value) throws IOException {
        _output.writeBytesNoTag(ByteString.copyFrom(value));
    }

    public void writeMessage(_IProtobufMessage message, Object userData) throws IOException {
        // Length-prefixed: the size is written first, then the message body.
        int estimatedMessageSize = message.calculateSize(userData);
        // The prefix comes from calculateSize with the same userData later passed to serialize; if
        // the two disagree, a reader would take the wrong number of bytes as this message.
        _output.writeRawVarint32(estimatedMessageSize);
        message.serialize(this, userData);
    }

    private CodedOutputStream _output;
}
