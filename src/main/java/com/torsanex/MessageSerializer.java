/*
 * Encodes a Message into a compact tagged byte format and decodes such bytes back, even when they
 * arrive split across several calls. serializeToBytes writes a header of entry count then type
 * string, followed by one tagged entry per value, using ByteWriter helpers that drop leading zero
 * bytes. deserializeFromBytes walks the tags, keeps any entry cut off at the end of a chunk in a
 * PartialMessage, and uses that object's counter to know when a message is complete and moves it
 * to the output list. BitConverter does all number and UTF-8 conversion in big-endian order.
 */
package com.torsanex;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

// Every entry starts with a pattern byte. Small integers, short strings and short byte
// arrays keep their value or length in the lower six bits of that byte. Most other entries
// keep the number of following bytes in the two lowest bits. Multi byte fields are always
// written most significant byte first.

class MessageSerializer {
	/**
	 * Tag values. The decoder tests the two top bits first, then the four bits above the two
	 * lowest, then the whole byte. So the top forms are tags 0x40 and up, the bottom forms are
	 * 0x04 to 0x3f with a two bit byte count, and float, double and the booleans are the bare
	 * values 0 to 3. Negative byte constants sign-extend exactly as a negative tag does, so the
	 * int comparisons in the decoder still match.
	 */
	private static final byte
	TopPattern = (byte)0xc0,
	BottomPattern = (byte)0x3c,
	
	IntegerTopPattern = (byte)0x80,
	IntegerBottomPattern = (byte)0x04,
	
	UnsignedIntegerBottomPattern = (byte)0x08,
	
	FloatPattern = 0x02, 
	DoublePattern = 0x03,
	
	BooleanFalsePattern = 0,
	BooleanTruePattern = 1,
	
	StringTopPattern = (byte)0xc0,
	StringBottomPattern = (byte)0x0c,
	
	ByteArrayTopPattern = (byte)0x40,
	ByteArrayBottomPattern = (byte)0x10,
	
	ShortLongBottomPattern = (byte)0x30,
	LongBottomPattern = (byte)0x34,
	ShortUnsignedLongBottomPattern = (byte)0x38,
	UnsignedLongBottomPattern = (byte)0x3c
	;

	/**
	 * Decoder state carried between calls to deserializeFromBytes: savedBytes holds an entry cut
	 * off at the end of the previous chunk, message is the one being filled, and finished messages
	 * collect in output. The same instance must be passed for every chunk of one stream.
	 */
	public static class PartialMessage {
		public byte[] savedBytes = null;
		public Message message = null;
		/**
		 * Zero means the next integer is read as a new message's entry count rather than as an
		 * entry.
		 */
		public int partsInMessage = 0;
		public ArrayList<Message> output = new ArrayList<Message>();
	}

	/**
	 * Example: a message of type "chat" with one Integer 5 yields 0x81 for a count of 1, then 0xc4
	 * and the four UTF-8 bytes, then 0x85.
	 */
	public static byte[] serializeToBytes(Message message) {
		MemoryByteWriter writer = new MemoryByteWriter();

		// Message header
		writer.writeTagWithLength(message.size(), IntegerTopPattern, IntegerBottomPattern);
		byte[] type = BitConverter.getBytes(message.getType());
		// The type is written as an ordinary string entry. The decoder treats the first string
		// after a count as the type and does not count it as an entry.
		writer.writeTagWithLength(type.length, StringTopPattern, StringBottomPattern);
		writer.write(type);

		// A type code not listed here writes nothing, so the count in the header would then be
		// larger than the entries written.
		for (int i = 0; i != message.size(); i++) {
			Object obj = message.getObject(i);
			byte[] bytes;

			switch (message.getEntryType(i)) {
			case Message.EntryType_Integer:
				// Values 0 to 63 fit in the tag itself. Negative and larger values take the 0x04
				// form with one to four bytes.
				writer.writeTagWithLength((Integer)obj, IntegerTopPattern, IntegerBottomPattern);
				break;

			case Message.EntryType_UnsignedInteger:
				bytes = BitConverter.getBytes((Integer)obj);
				// This always uses the byte-count form, even for small values: 0 becomes 0x08
				// 0x00.
				writer.writeBottomPatternAndBytes(UnsignedIntegerBottomPattern, bytes);
				break;

			case Message.EntryType_Float:
				writer.write(FloatPattern);
				bytes = BitConverter.getBytes((Float)obj);
				writer.write(bytes);
				break;		

			case Message.EntryType_Double:
				writer.write(DoublePattern);
				bytes = BitConverter.getBytes((Double)obj);
				writer.write(bytes);
				break;

			case Message.EntryType_Long:
				bytes = BitConverter.getBytes((Long)obj);
				// Example: 200 becomes 0x30 0xc8, and 2^32 becomes 0x34 followed by five bytes. A
				// negative value has a nonzero first byte and takes all eight bytes under tag
				// 0x37.
				writer.writeLongPattern(ShortLongBottomPattern, LongBottomPattern, bytes);
				break;

			case Message.EntryType_UnsignedLong:
				bytes = BitConverter.getBytes((Long)obj);
				writer.writeLongPattern(ShortUnsignedLongBottomPattern, UnsignedLongBottomPattern, bytes);
				break;

			case Message.EntryType_String: // UTF-8
				bytes = BitConverter.getBytes((String)obj);
				// The length is the UTF-8 byte count, not the character count, because the decoder
				// reads that many bytes.
				writer.writeTagWithLength(bytes.length, StringTopPattern, StringBottomPattern);
				writer.write(bytes);
				break;

			case Message.EntryType_ByteArray:
				bytes = (byte[])obj;
				writer.writeTagWithLength(bytes.length, ByteArrayTopPattern, ByteArrayBottomPattern);
				writer.write(bytes);
				break;

			case Message.EntryType_Boolean:
				// Booleans take one byte with no payload.
				writer.write((Boolean)obj ? BooleanTruePattern : BooleanFalsePattern);
				break;
			}
		}

		return writer.getBytes();
	}

	/**
	 * Reads data[offset, offset+length) and appends each completed Message to
	 * partialMessage.output. An entry that does not fit in the bytes at hand is kept from its tag
	 * onward in savedBytes, and the next call parses it again from that tag.
	 */
	public static void deserializeFromBytes(byte[] data, int offset, int length, PartialMessage partialMessage) {
		// Prepends the saved tail so the cut entry is read whole. savedBytes is cleared so the
		// same tail is never prepended twice.
		if (partialMessage.savedBytes != null) {
			byte[] tempData = new byte[partialMessage.savedBytes.length + length];
			System.arraycopy(partialMessage.savedBytes, 0, tempData, 0, partialMessage.savedBytes.length);
			System.arraycopy(data, offset, tempData, partialMessage.savedBytes.length, length);
			partialMessage.savedBytes = null;
			data = tempData;
			offset = 0;
			length = data.length;
		}

		int end = offset + length;
		int type;
		int compressedLength;
		int decompressedLength;
		int intValue;
		// Scratch buffer reused for every entry. Numbers shorter than their full width are
		// right-aligned into it after the leading bytes are zeroed.
		byte[] tempArray = new byte[8];

		int i = offset;
		while (i < end) {
			// start marks the tag so that a cut entry can be saved from its first byte.
			int start = i;
			byte tag = data[i++];
			// Example: tag 0x85 matches 0x80 in the top bits. Tag 0x0d has zero top bits and gives
			// 0x0c. Tag 0x03 gives zero both times and falls back to the whole byte.
			type = tag & TopPattern;
			if (type == 0) {
				type = tag & BottomPattern;
				if (type == 0)
					type = tag;
			}

			// compressedLength becomes the number of payload bytes after the tag, and
			// decompressedLength the width they are read at.
			switch (type) {
			case IntegerTopPattern: // Small values
				compressedLength = 0;
				decompressedLength = 0;
				// The value sits in the low six bits, so 0x85 gives 5, and no payload follows.
				intValue = tag & 0x3f;
				break;
			case UnsignedIntegerBottomPattern: // Unsigned integers
				compressedLength = (tag & 3) + 1;
				decompressedLength = 4;
				intValue = 0;
				break;
			case ShortLongBottomPattern: // Long, small values
				compressedLength = (tag & 3) + 1;
				decompressedLength = 8;
				intValue = 0;
				break;
			case LongBottomPattern: // Long, large values
				// The low two bits plus five: 0x34 reads five bytes and 0x37 reads eight, matching
				// the start - 4 stored by writeLongPattern.
				compressedLength = (tag & 3) + 5;
				decompressedLength = 8;
				intValue = 0;
				break;
			case ShortUnsignedLongBottomPattern: // Unsigned long, small values
				compressedLength = (tag & 3) + 1;
				decompressedLength = 8;
				intValue = 0;
				break;
			case UnsignedLongBottomPattern: // Unsigned long, large values
				compressedLength = (tag & 3) + 5;
				decompressedLength = 8;
				intValue = 0;
				break;
			case FloatPattern: // 4 byte floats
				compressedLength = 4;
				decompressedLength = 4;
				intValue = 0;
				break;
			case DoublePattern: // 8 byte doubles
				compressedLength = 8;
				decompressedLength = 8;
				intValue = 0;
				break;
			case IntegerBottomPattern: // Large, signed integers
				compressedLength = (tag & 3) + 1;
				decompressedLength = 4;
				intValue = 0;
				break;
			case StringTopPattern: // Short UTF-8 strings
			case ByteArrayTopPattern: // Short byte arrays
				// The length is in the low six bits, so up to 63 payload bytes. A length of zero
				// gives an empty entry.
				compressedLength = tag & 0x3f;
				decompressedLength = 0;
				intValue = 0;
				break;
			case StringBottomPattern: // UTF-8 strings
			case ByteArrayBottomPattern: // Byte arrays
				// Here the low bits give the size of a length field, not of the payload. Those one
				// to four bytes are read first as a big-endian int, and compressedLength is then
				// replaced by that length.
				compressedLength = (tag & 3) + 1;
				if (i + compressedLength > end) { // We need to save these values and wait for the next packet
					partialMessage.savedBytes = new byte[end - start];
					System.arraycopy(data, start, partialMessage.savedBytes, 0, partialMessage.savedBytes.length);
					return;
				}
				tempArray[0] = 0;
				tempArray[1] = 0;
				tempArray[2] = 0;
				tempArray[3] = 0;
				decompressedLength = 4;
				System.arraycopy(data, i, tempArray, 4 - compressedLength, compressedLength);
				i += compressedLength;
				compressedLength = BitConverter.getInt(tempArray, 0, decompressedLength);
				// A four byte length with its high bit set reads as negative and is rejected
				// instead of being used as an array size.
				if (compressedLength < 0) {
					throw new IllegalArgumentException("Invalid entry length: " + compressedLength);
				}
				decompressedLength = 0;
				intValue = 0;
				break;
			default:
				// Any other tag consumes only its own byte and adds no value.
				compressedLength = 0;
				decompressedLength = 0;
				intValue = 0;
				break;
			}

			// This also catches a cut payload. For long-form strings and arrays the saved bytes
			// include the length field that was already read.
			if (compressedLength > end - i) { // We need to save these values and wait for the next packet
				partialMessage.savedBytes = new byte[end - start];
				System.arraycopy(data, start, partialMessage.savedBytes, 0, partialMessage.savedBytes.length);
				return;
			}

			Message message = partialMessage.message;

			switch (type) {
			// Example: tag 0x05 followed by 0x01 0x2c copies the two bytes into tempArray[2..3],
			// giving 300.
			case IntegerBottomPattern: // Large, signed integers
				tempArray[0] = 0;
				tempArray[1] = 0;
				tempArray[2] = 0;
				tempArray[3] = 0;
				System.arraycopy(data, i, tempArray, 4 - compressedLength, compressedLength);
				intValue = BitConverter.getInt(tempArray, 0, decompressedLength);
				// falls through
			case IntegerTopPattern: // Small values
				// With no count pending, an integer starts a new message as its entry count.
				// Otherwise it is an entry of the current message.
				if (partialMessage.partsInMessage == 0) {
					partialMessage.partsInMessage = intValue;
				}
				else {
					requireMessage(message).add(intValue);
				}
				break;
			case FloatPattern: // 4 byte floating point numbers
				requireMessage(message).add(BitConverter.getFloat(data, i, compressedLength));
				break;
			case DoublePattern: // 8 byte floating point numbers
				requireMessage(message).add(BitConverter.getDouble(data, i, compressedLength));
				break;		
			case UnsignedIntegerBottomPattern: // Unsigned integers
				tempArray[0] = 0;
				tempArray[1] = 0;
				tempArray[2] = 0;
				tempArray[3] = 0;
				System.arraycopy(data, i, tempArray, 4 - compressedLength, compressedLength);
				intValue = BitConverter.getInt(tempArray, 0, decompressedLength);
				requireMessage(message).addUInt(intValue);
				break;
			case UnsignedLongBottomPattern: // Unsigned longs
			case ShortUnsignedLongBottomPattern:
				tempArray[0] = 0;
				tempArray[1] = 0;
				tempArray[2] = 0;
				tempArray[3] = 0;
				tempArray[4] = 0;
				tempArray[5] = 0;
				tempArray[6] = 0;
				tempArray[7] = 0;
				// Right-aligns the one to eight bytes in the 8 byte buffer. The leading bytes stay
				// zero, so short forms are not sign-extended.
				System.arraycopy(data, i, tempArray, 8 - compressedLength, compressedLength);
				requireMessage(message).addULong(BitConverter.getLong(tempArray, 0, decompressedLength));
				break;
			case LongBottomPattern: // Signed longs
			case ShortLongBottomPattern:
				tempArray[0] = 0;
				tempArray[1] = 0;
				tempArray[2] = 0;
				tempArray[3] = 0;
				tempArray[4] = 0;
				tempArray[5] = 0;
				tempArray[6] = 0;
				tempArray[7] = 0;
				System.arraycopy(data, i, tempArray, 8 - compressedLength, compressedLength);
				requireMessage(message).add(BitConverter.getLong(tempArray, 0, decompressedLength));
				break;
			case StringTopPattern:
			case StringBottomPattern:
				// The first string after a count is the type. It creates the message and raises
				// partsInMessage by one to cancel the decrement below, so the type is not counted
				// as an entry.
				if (message == null) {
					partialMessage.message = message = new Message(BitConverter.getString(data, i, compressedLength));
					partialMessage.partsInMessage++;
				}
				else {
					message.add(BitConverter.getString(data, i, compressedLength));
				}
				break;
			case ByteArrayTopPattern:
			case ByteArrayBottomPattern:
				byte[] bytes = new byte[compressedLength];
				System.arraycopy(data, i, bytes, 0, bytes.length);
				requireMessage(message).add(bytes);
				break;		
			case BooleanFalsePattern:
				requireMessage(message).add(false);
				break;
			case BooleanTruePattern:
				requireMessage(message).add(true);
				break;
			}

			// Each entry read while a message exists lowers the count. At zero the message is
			// emitted and the next integer starts a new one. A count of zero yields a message with
			// no entries once its type is read.
			if (message != null) {
				partialMessage.partsInMessage--;

				if (partialMessage.partsInMessage == 0) {
					partialMessage.output.add(message);
					partialMessage.message = null;
				}	
			}

			// Skips the payload; the tag and any length field were consumed already.
			i += compressedLength;
		}
	}

	/**
	 * Guards every entry that needs a message, so data entries that come before the type string
	 * are rejected.
	 */
	private static Message requireMessage(Message message) {
		if (message == null) {
			throw new IllegalArgumentException("Entry received before message type");
		}
		return message;
	}

	/**
	 * Encoding helpers written only against the two abstract write methods, so any byte sink can
	 * subclass it.
	 */
	private abstract static class ByteWriter {
		public abstract void write(byte value);
		public abstract void write(byte[] array, int offset, int length);

		public void write(byte[] array) {
			write(array, 0, array.length);
		}

		/**
		 * Negative lengths also take the long form, because their sign bits would otherwise
		 * overwrite the top bits of the tag.
		 */
		public void writeTagWithLength(int length, byte topPattern, byte bottomPattern) {
			if (length > 63 || length < 0) {
				byte[] bytes = BitConverter.getBytes(length);
				writeBottomPatternAndBytes(bottomPattern, bytes);
			}
			else {
				write((byte)(topPattern | length));
			}
		}

		/**
		 * Expects a 4 byte big-endian value. It drops leading zero bytes, keeps at least one, and
		 * stores the kept count minus one in the low two bits. Example: 00 00 01 2c gives start 1,
		 * tag bottom|1, then 01 2c.
		 */
		public void writeBottomPatternAndBytes(byte bottomPattern, byte[] bytes) {
			int start = 0;
			if (bytes[0] != 0) {
				start = 3;
			}
			else if (bytes[1] != 0) {
				start = 2;
			}
			else if (bytes[2] != 0) {
				start = 1;
			}

			write((byte)(bottomPattern | start));

			write(bytes, bytes.length - start - 1, start + 1);		
		}

		/**
		 * Expects 8 big-endian bytes. start + 1 bytes are written, counting from the first nonzero
		 * byte; start values 0 to 3 use the short pattern, and 4 to 7 use the long one with start
		 * - 4 in the low bits. The loop stops before the last byte, so a value of zero still
		 * writes one byte.
		 */
		public void writeLongPattern(byte leastSignificant, byte mostSignificant, byte[] bytes) {
			int start = 0;
			for (int i = 0; i != bytes.length-1; i++) {
				if (bytes[i] != 0) {
					start = bytes.length - i - 1;
					break;
				}
			}

			if (start > 3) {
				write((byte)((start - 4) | mostSignificant ));
			}
			else {
				write((byte)(leastSignificant | start));
			}
			
			write(bytes, bytes.length - start - 1, start + 1);
		}
	}

	/**
	 * Collects all output in memory. getBytes returns a copy of everything written so far.
	 */
	private static class MemoryByteWriter extends ByteWriter {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		public MemoryByteWriter() {
			super();
		}

		public void write(byte value) {
			out.write(value);
		}

		public void write(byte[] array, int offset, int length) {
			out.write(array, offset, length);
		}

		public byte[] getBytes() {
			return out.toByteArray();
		}
	}

	/**
	 * All conversions use the default big-endian order of ByteBuffer, which matches the
	 * most-significant-first layout the writer and reader rely on.
	 */
	private static final class BitConverter {
		static byte[] getBytes(int value) {
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.putInt(value);
			return buffer.array();
		}

		static byte[] getBytes(long value) {
			ByteBuffer buffer = ByteBuffer.allocate(8);
			buffer.putLong(value);
			return buffer.array();
		}

		static byte[] getBytes(float value) {
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.putFloat(value);
			return buffer.array();
		}

		static byte[] getBytes(double value) {
			ByteBuffer buffer = ByteBuffer.allocate(8);
			buffer.putDouble(value);
			return buffer.array();
		}

		/**
		 * A null string encodes as zero bytes, so it decodes as an empty string.
		 */
		static byte[] getBytes(String value) {
			try {
				return value == null ? new byte[0] : value.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				throw new RuntimeException("UTF-8 Encoding not available?");
			}
		}

		/**
		 * Reads four bytes from offset. length only bounds the window, so a length under four
		 * throws BufferUnderflowException.
		 */
		static int getInt(byte[] array, int offset, int length) {
			return ByteBuffer.wrap(array, offset, length).getInt();
		}

		static long getLong(byte[] array, int offset, int length) {
			return ByteBuffer.wrap(array, offset, length).getLong();
		}

		static float getFloat(byte[] array, int offset, int length) {
			return ByteBuffer.wrap(array, offset, length).getFloat();
		}

		static double getDouble(byte[] array, int offset, int length) {
			return ByteBuffer.wrap(array, offset, length).getDouble();
		}

		static String getString(byte[] array, int offset, int length) {
			try {
				return new String(array, offset, length, "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				throw new RuntimeException("UTF-8 Encoding not available?");
			}
		}
	}
}
