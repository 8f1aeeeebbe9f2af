package com.torsanex;

import java.io.IOException;

/**
 * A message the channel sends or receives; calculateSize must give the byte count serialize writes.
 */
interface _IProtobufMessage {
    /**
     * Called with the same userData as serialize, so the count matches what that call writes.
     */
    int calculateSize(Object userData);
    void serialize(_ProtobufWriter writer, Object userData) throws IOException;
    void deserialize(_ProtobufReader reader) throws IOException;
}
