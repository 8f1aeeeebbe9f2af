/*
 * serialize writes a message to a stream with a fresh Object as userData and flushes; deserialize
 * fills the caller's message in place and returns it.
 */
package com.torsanex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class _Serializer {
	public static void serialize(OutputStream stream, _IProtobufMessage message) throws IOException {
		_ProtobufWriter writer = new _ProtobufWriter(stream);
		message.serialize(writer, new Object());
		writer.flush();
	}

	public static <O extends _IProtobufMessage> O deserialize(InputStream stream, O message) throws IOException {
		message.deserialize(new _ProtobufReader(stream));
		return message;
	}
}
