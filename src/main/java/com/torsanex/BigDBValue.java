/*
 * Wraps one database property as a kind tag plus a payload, and converts it to and from the
 * channel's ValueObject form. Reads go through get, which picks the nested subclass from the wire
 * ordinal. Saves go through properties and toValueObject, which walk nested objects and arrays
 * recursively. Typed getters check the tag before casting, and toString renders nested values
 * through their cores.
 */
package com.torsanex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * One property value of a database object or array: its kind and its payload. Each kind is a
 * nested class; the typed getters fail on a value of another kind.
 */
abstract class BigDBValue {
    final BigDBValueType type;
    private final java.lang.Object value;

    private BigDBValue(BigDBValueType type, java.lang.Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Returns the payload only when the tag equals the wanted kind, and otherwise throws
     * InvalidType naming both; getLong on an Int value reports wanted Long but type Int.
     */
    private java.lang.Object as(BigDBValueType wanted) throws TorsaNexError {
        if (type != wanted) {
            throw new TorsaNexError(ErrorCode.InvalidType, "Value is not of type " + wanted + ", but rather of type: " + type);
        }
        return value;
    }

    java.lang.String getString() throws TorsaNexError { return (java.lang.String) as(BigDBValueType.String); }
    int getInt() throws TorsaNexError { return (Integer) as(BigDBValueType.Int); }
    /**
     * UInt holds its payload as an Integer just like Int, so only the tag separates them, and
     * getInt on a UInt value still throws InvalidType.
     */
    int getUInt() throws TorsaNexError { return (Integer) as(BigDBValueType.UInt); }
    long getLong() throws TorsaNexError { return (java.lang.Long) as(BigDBValueType.Long); }
    boolean getBool() throws TorsaNexError { return (Boolean) as(BigDBValueType.Bool); }
    float getFloat() throws TorsaNexError { return (java.lang.Float) as(BigDBValueType.Float); }
    double getDouble() throws TorsaNexError { return (java.lang.Double) as(BigDBValueType.Double); }
    byte[] getBytes() throws TorsaNexError { return (byte[]) as(BigDBValueType.ByteArray); }
    Date getDateTime() throws TorsaNexError { return (Date) as(BigDBValueType.DateTime); }
    DatabaseObject getObject() throws TorsaNexError { return (DatabaseObject) as(BigDBValueType.Obj); }
    DatabaseArray getArray() throws TorsaNexError { return (DatabaseArray) as(BigDBValueType.Array); }

    /**
     * The payload as a plain Java object: String, Integer, ..., Date, DatabaseObject or DatabaseArray.
     */
    java.lang.Object getAsObject() {
        // Returns the stored payload reference itself with no tag check, so a DatabaseObject or
        // DatabaseArray returned here is the same instance this value holds.
        return value;
    }

    void toString(java.lang.String prefix, StringBuilder builder) {
        if (type == BigDBValueType.Obj) {
            ((DatabaseObject) value).core.toString(prefix, builder);
        } else if (type == BigDBValueType.Array) {
            ((DatabaseArray) value).core.toString(prefix, builder);
        } else if (type == BigDBValueType.ByteArray) {
            // A byte array's own toString shows only its identity, so Arrays.toString prints the
            // bytes, for example [1, 2].
            builder.append(Arrays.toString((byte[]) value));
        } else {
            builder.append(value);
        }
    }

    /**
     * A value from the channel's form. Nested objects and arrays keep their properties until first
     * accessed.
     */
    static BigDBValue get(TorsaNexChannelGenerated.ValueObject v) {
        // Indexes the enum by the wire number, so ValueType 1 maps to Int; a number outside the
        // enum's range throws ArrayIndexOutOfBoundsException.
        switch (BigDBValueType.values()[v.ValueType]) {
            case String: return new String(v.String);
            case Int: return new Int(v.Int32);
            case UInt: return new UInt(v.UInt);
            case Long: return new Long(v.Long);
            case Bool: return new Bool(v.Bool);
            case Float: return new Float(v.Float);
            case Double: return new Double(v.Double);
            case ByteArray: return new ByteArray(v.ByteArray);
            // The wire carries the date as a long given to Date's millisecond constructor, which
            // matches getTime in toValueObject.
            case DateTime: return new DateTime(new Date(v.DateTime));
            // The nested object is built with no BigDB owner, table, key or version, and with
            // createIfMissing false.
            case Obj: return new Object(new DatabaseObject(null, null, null, null, false, v.ObjectProperties));
            default: return new Array(new DatabaseArray(new DatabaseCore.ArrayDatabaseCore(v.ArrayProperties)));
        }
    }

    /**
     * The channel's form of this value, as a save sends it.
     */
    TorsaNexChannelGenerated.ValueObject toValueObject() {
        TorsaNexChannelGenerated.ValueObject v = new TorsaNexChannelGenerated.ValueObject();
        // The tag travels as its ordinal, so reordering BigDBValueType would change the numbers in
        // both directions; an Int value of 5 goes out as ValueType 1 with Int32 5, and get maps it
        // back to Int(5).
        v.ValueType = type.ordinal();
        switch (type) {
            case String: v.String = (java.lang.String) value; break;
            case Int: v.Int32 = (Integer) value; break;
            case UInt: v.UInt = (Integer) value; break;
            case Long: v.Long = (java.lang.Long) value; break;
            case Bool: v.Bool = (Boolean) value; break;
            case Float: v.Float = (java.lang.Float) value; break;
            case Double: v.Double = (java.lang.Double) value; break;
            case ByteArray: v.ByteArray = (byte[]) value; break;
            case DateTime: v.DateTime = ((Date) value).getTime(); break;
            case Obj: v.ObjectProperties = properties(((DatabaseObject) value).core.getValues()); break;
            case Array:
                // Each array entry keeps its integer index as its key, so an index with no value
                // is simply absent from ArrayProperties.
                for (Map.Entry<Integer, BigDBValue> entry : ((DatabaseArray) value).core.getValues().entrySet()) {
                    v.ArrayProperties.add(new TorsaNexChannelGenerated.ArrayProperty(entry.getKey(), entry.getValue().toValueObject()));
                }
                break;
        }
        return v;
    }

    /**
     * Makes one ObjectProperty per map entry, in the map's iteration order; an empty map gives an
     * empty list.
     */
    static ArrayList<TorsaNexChannelGenerated.ObjectProperty> properties(Map<java.lang.String, BigDBValue> values) {
        ArrayList<TorsaNexChannelGenerated.ObjectProperty> properties = new ArrayList<TorsaNexChannelGenerated.ObjectProperty>();
        for (Map.Entry<java.lang.String, BigDBValue> entry : values.entrySet()) {
            properties.add(new TorsaNexChannelGenerated.ObjectProperty(entry.getKey(), entry.getValue().toValueObject()));
        }
        return properties;
    }

    /**
     * The nested class names shadow java.lang.String, Long, Float, Double and Object inside this
     * class, which is why the other code spells those out as java.lang.
     */
    static class String extends BigDBValue {
        String(java.lang.String value) { super(BigDBValueType.String, value); }
    }
    static class Int extends BigDBValue {
        Int(int value) { super(BigDBValueType.Int, value); }
    }
    static class UInt extends BigDBValue {
        UInt(int value) { super(BigDBValueType.UInt, value); }
    }
    static class Long extends BigDBValue {
        Long(long value) { super(BigDBValueType.Long, value); }
    }
    static class Bool extends BigDBValue {
        Bool(boolean value) { super(BigDBValueType.Bool, value); }
    }
    static class Float extends BigDBValue {
        Float(float value) { super(BigDBValueType.Float, value); }
    }
    static class Double extends BigDBValue {
        Double(double value) { super(BigDBValueType.Double, value); }
    }
    static class ByteArray extends BigDBValue {
        ByteArray(byte[] value) { super(BigDBValueType.ByteArray, value); }
    }
    static class DateTime extends BigDBValue {
        DateTime(Date value) { super(BigDBValueType.DateTime, value); }
    }
    static class Object extends BigDBValue {
        Object(DatabaseObject value) { super(BigDBValueType.Obj, value); }
    }
    static class Array extends BigDBValue {
        Array(DatabaseArray value) { super(BigDBValueType.Array, value); }
    }
}
