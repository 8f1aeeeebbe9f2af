package com.torsanex;

/**
 * Protobuf wire types; value is the number written in a field's tag.
 */
enum _WireType {
    /**
     * The tag holds the field number shifted left by 3, ORed with value. Group types 3 and 4 have
     * no entry.
     */
    Varint(0),
    Fixed64(1),
    LengthDelimited(2),
    Fixed32(5);

    public final int value;

    _WireType(int value) {
        this.value = value;
    }
}
