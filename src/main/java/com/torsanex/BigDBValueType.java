package com.torsanex;

/**
 * The kinds of value a BigDB property holds; the channel sends a kind as its ordinal.
 */
enum BigDBValueType {
    /**
     * The channel sends each kind as its ordinal; never reorder or insert in the middle.
     */
    String,
    Int,
    UInt,
    Long,
    Bool,
    Float,
    Double,
    ByteArray,
    DateTime,
    Obj,
    Array
}
