/*
 * Computes how many bytes each protobuf value takes on the wire, using CodedOutputStream's size
 * routines, none of which count a field tag, so callers add getTagSize per field. getMessageSize
 * mirrors _ProtobufWriter.writeMessage by adding a varint length prefix to the body size the
 * message reports.
 */
package com.torsanex;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

class _ProtobufSizeCalculator {
	public static int getTagSize(int fieldNumber) {
		return CodedOutputStream.computeTagSize(fieldNumber);
	}

	public static int getDoubleSize(double value) {
		return CodedOutputStream.computeDoubleSizeNoTag(value);
	}

	public static int getFloatSize(float value) {
		return CodedOutputStream.computeFloatSizeNoTag(value);
	}

	public static int getInt32Size(int value) {
		return CodedOutputStream.computeInt32SizeNoTag(value);
	}

	public static int getInt64Size(long value) {
		return CodedOutputStream.computeInt64SizeNoTag(value);
	}

	public static int getUInt32Size(int value) {
		return CodedOutputStream.computeUInt32SizeNoTag(value);
	}

	public static int getUInt64Size(long value) {
		return CodedOutputStream.computeUInt64SizeNoTag(value);
	}

	/**
	 * ZigZag encoding keeps small negatives short: -1 takes 1 byte here, while getInt32Size(-1)
	 * takes 10 because a negative int32 is sign-extended to 64 bits.
	 */
	public static int getSInt32Size(int value) {
		return CodedOutputStream.computeSInt32SizeNoTag(value);
	}

	public static int getSInt64Size(long value) {
		return CodedOutputStream.computeSInt64SizeNoTag(value);
	}
    
	/**
	 * Fixed encodings ignore the value: 4 bytes here and 8 for the 64-bit forms.
	 */
	public static int getFixed32Size(int value) {
		return CodedOutputStream.computeFixed32SizeNoTag(value);
	}

	public static int getFixed64Size(long value) {
		return CodedOutputStream.computeFixed64SizeNoTag(value);
	}

	public static int getSFixed32Size(int value) {
		return CodedOutputStream.computeSFixed32SizeNoTag(value);
	}

	public static int getSFixed64Size(long value) {
		return CodedOutputStream.computeSFixed64SizeNoTag(value);
	}

	public static int getBoolSize(boolean value) {
		return CodedOutputStream.computeBoolSizeNoTag(value);
	}

	//------- Non primative types.

	public static int getStringSize(String value) {
		return CodedOutputStream.computeStringSizeNoTag(value);
	}

	public static int getBytesSize(byte[] value) {
		// The array is wrapped in a ByteString to reach the size routine; the result is its
		// length prefix plus its byte count.
		return CodedOutputStream.computeBytesSizeNoTag(ByteString.copyFrom(value));
	}

	/**
	 * The body size is computed once and prefixed by its own varint length; a 300-byte body needs
	 * a 2-byte prefix, giving 302.
	 */
	public static int getMessageSize(_IProtobufMessage value, Object userData) {
        int messageSize = value.calculateSize(userData);
        return getInt32Size(messageSize) + messageSize;
	}
}
