/*
 * Tests Message construction rules and MessageSerializer's streaming decoder. everyKind builds one
 * message holding every entry kind, and assertSameMessage compares the type, the kind of each
 * entry and its value. The split tests show that a PartialMessage carries decoding state across
 * calls. A stream cut at any byte, or fed one byte at a time, must therefore yield the same whole
 * messages.
 */
package com.torsanex;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class MessageSerializerTest {
    /** A message with every entry kind, in short and long forms. */
    static Message everyKind() {
        char[] text = new char[100];
        Arrays.fill(text, 'x');
        Message m = Message.create("every", "short", new String(text), 5, -1, 300, 1L << 32, -2L, 1.5f, 2.25, true, false,
                new byte[] {1, 2}, new byte[70]);
        // -1 as unsigned is all bits set, the largest value, placed beside the small values 7 and
        // 9.
        m.addUInt(-1);
        m.addUInt(7);
        m.addULong(-1L);
        m.addULong(9L);
        return m;
    }

    static void assertSameMessage(Message expected, Message actual) {
        assertEquals(expected.getType(), actual.getType());
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals("kind of entry " + i, expected.getEntryType(i), actual.getEntryType(i));
            // Wrapping each value in a one-element array lets deepEquals compare byte arrays by
            // content and everything else with equals.
            assertTrue("entry " + i, Arrays.deepEquals(new Object[] {expected.getObject(i)}, new Object[] {actual.getObject(i)}));
        }
    }

    @Test
    public void messageRules() {
        try {
            Message.create(null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Messages must be created with a type.", e.getMessage());
        }
        Message m = Message.create("t", 1);
        try {
            // A rejected add must not leave a partial entry: the size stays 1 after each failure.
            m.add((String) null);
            fail();
        } catch (RuntimeException e) {
            assertEquals(1, m.size());
        }
        try {
            // A null passed as Object fails specifically with NullPointerException.
            m.add((Object) null);
            fail();
        } catch (NullPointerException e) {
            assertEquals(1, m.size());
        }
        try {
            // Each element of the array is checked by class, and a Character has no entry kind.
            m.add(new Object[] {'c'});
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("'java.lang.Character' is not supported"));
        }
        try {
            // Reading past the last entry names the message type and its entry count in the
            // exception text.
            m.getInt(1);
            fail();
        } catch (IndexOutOfBoundsException e) {
            assertEquals("this message (t) only has 1 entries.", e.getMessage());
        }
        assertEquals(1, m.getInt(0));
    }

    @Test
    public void messageSplitAtAnyByteComesOutWhole() {
        byte[] first = MessageSerializer.serializeToBytes(everyKind());
        // The second message has an empty type and no entries, so the decoder must find where the
        // first ends and the second begins.
        byte[] second = MessageSerializer.serializeToBytes(Message.create(""));
        byte[] data = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, data, first.length, second.length);

        // Splits run from 0 to the full length, including an empty first or second call, and every
        // split must give exactly the two messages.
        for (int split = 0; split <= data.length; split++) {
            MessageSerializer.PartialMessage partial = new MessageSerializer.PartialMessage();
            MessageSerializer.deserializeFromBytes(data, 0, split, partial);
            MessageSerializer.deserializeFromBytes(data, split, data.length - split, partial);
            assertEquals(2, partial.output.size());
            assertSameMessage(everyKind(), partial.output.get(0));
            assertSameMessage(Message.create(""), partial.output.get(1));
        }
        MessageSerializer.PartialMessage partial = new MessageSerializer.PartialMessage();
        // Fed one byte per call, the decoder must still complete both messages.
        for (int i = 0; i < data.length; i++) {
            MessageSerializer.deserializeFromBytes(data, i, 1, partial);
        }
        assertEquals(2, partial.output.size());
        assertSameMessage(everyKind(), partial.output.get(0));
    }

    @Test
    public void entryBeforeTypeIsRefused() {
        try {
            // count 1, then the integer 5 where the type string belongs
            MessageSerializer.deserializeFromBytes(new byte[] {(byte) 0x81, (byte) 0x85}, 0, 2, new MessageSerializer.PartialMessage());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Entry received before message type", e.getMessage());
        }
    }
}
