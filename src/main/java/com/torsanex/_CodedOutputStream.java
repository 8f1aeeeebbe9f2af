package com.torsanex;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * protobuf's coded output stream under this package's name, with only the members called here.
 */
class _CodedOutputStream {
    private final CodedOutputStream output;

    private _CodedOutputStream(CodedOutputStream output) {
        this.output = output;
    }

    public static _CodedOutputStream newInstance(OutputStream stream) {
        return new _CodedOutputStream(CodedOutputStream.newInstance(stream));
    }
    public static _CodedOutputStream newInstance(byte[] array) {
        return new _CodedOutputStream(CodedOutputStream.newInstance(array));
    }

    public void flush() throws IOException { output.flush(); }
    public void writeTag(int fieldNumber, int wireType) throws IOException { output.writeTag(fieldNumber, wireType); }
    public void writeDoubleNoTag(double value) throws IOException { output.writeDoubleNoTag(value); }
    public void writeFloatNoTag(float value) throws IOException { output.writeFloatNoTag(value); }
    public void writeInt32NoTag(int value) throws IOException { output.writeInt32NoTag(value); }
    public void writeInt64NoTag(long value) throws IOException { output.writeInt64NoTag(value); }
    public void writeUInt32NoTag(int value) throws IOException { output.writeUInt32NoTag(value); }
    public void writeUInt64NoTag(long value) throws IOException { output.writeUInt64NoTag(value); }
    public void writeSInt32NoTag(int value) throws IOException { output.writeSInt32NoTag(value); }
    public void writeSInt64NoTag(long value) throws IOException { output.writeSInt64NoTag(value); }
    public void writeFixed32NoTag(int value) throws IOException { output.writeFixed32NoTag(value); }
    public void writeFixed64NoTag(long value) throws IOException { output.writeFixed64NoTag(value); }
    public void writeSFixed32NoTag(int value) throws IOException { output.writeSFixed32NoTag(value); }
    public void writeSFixed64NoTag(long value) throws IOException { output.writeSFixed64NoTag(value); }
    public void writeBoolNoTag(boolean value) throws IOException { output.writeBoolNoTag(value); }
    public void writeStringNoTag(String value) throws IOException { output.writeStringNoTag(value); }
    public void writeBytesNoTag(_ByteString value) throws IOException { output.writeBytesNoTag(value.value); }
    public void writeRawVarint32(int value) throws IOException { output.writeUInt32NoTag(value); }

    public static int computeTagSize(int fieldNumber) { return CodedOutputStream.computeTagSize(fieldNumber); }
    public static int computeDoubleSizeNoTag(double value) { return CodedOutputStream.computeDoubleSizeNoTag(value); }
    public static int computeFloatSizeNoTag(float value) { return CodedOutputStream.computeFloatSizeNoTag(value); }
    public static int computeInt32SizeNoTag(int value) { return CodedOutputStream.computeInt32SizeNoTag(value); }
    public static int computeInt64SizeNoTag(long value) { return CodedOutputStream.computeInt64SizeNoTag(value); }
    public static int computeUInt32SizeNoTag(int value) { return CodedOutputStream.computeUInt32SizeNoTag(value); }
    public static int computeUInt64SizeNoTag(long value) { return CodedOutputStream.computeUInt64SizeNoTag(value); }
    public static int computeSInt32SizeNoTag(int value) { return CodedOutputStream.computeSInt32SizeNoTag(value); }
    public static int computeSInt64SizeNoTag(long value) { return CodedOutputStream.computeSInt64SizeNoTag(value); }
    public static int computeFixed32SizeNoTag(int value) { return CodedOutputStream.computeFixed32SizeNoTag(value); }
    public static int computeFixed64SizeNoTag(long value) { return CodedOutputStream.computeFixed64SizeNoTag(value); }
    public static int computeSFixed32SizeNoTag(int value) { return CodedOutputStream.computeSFixed32SizeNoTag(value); }
    public static int computeSFixed64SizeNoTag(long value) { return CodedOutputStream.computeSFixed64SizeNoTag(value); }
    public static int computeBoolSizeNoTag(boolean value) { return CodedOutputStream.computeBoolSizeNoTag(value); }
    public static int computeStringSizeNoTag(String value) { return CodedOutputStream.computeStringSizeNoTag(value); }
    public static int computeBytesSizeNoTag(_ByteString value) { return CodedOutputStream.computeBytesSizeNoTag(value.value); }
}
