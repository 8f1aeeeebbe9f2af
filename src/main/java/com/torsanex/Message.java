package com.torsanex;

import java.util.ArrayList;

/**
 * The Message class is used to represent ServerMessages passed to and from TorsaNex.
 * These messages are created with a certain 'type' and a content of any number of 'objects' of valid types.
 * 
 * You can put any number of elements of any valid type into a Message.
 * When getting elements out of a Message you have to specify the type you expect to get.
 * 
 * If you put a non-valid type into the Message, you will get a RuntimeException.
 * If you try to get more elements than what is in the Message, you will get an IndexOutOfBoundsException.
 * If you try to get an element as the wrong type it will cause a runtime exception.
 */
public class Message {
        
        /**
         * Each entry's type code is kept beside its value; these codes are what getEntryType
         * returns and what toString prints.
         */
        static final byte EntryType_Integer       = 0;
        static final byte EntryType_UnsignedInteger = 1;
        static final byte EntryType_Long            = 2;
        static final byte EntryType_UnsignedLong    = 3;
        static final byte EntryType_Double         = 4;
        static final byte EntryType_Float        = 5;
        static final byte EntryType_String          = 6;
        static final byte EntryType_ByteArray       = 7;
        static final byte EntryType_Boolean          = 8;  

        /**
         * The objects and types lists always grow together through add(Object, byte), so an index
         * in one is valid in the other.
         */
        private ArrayList<Object> objects = new ArrayList<Object>(10);
        private ArrayList<Byte> types = new ArrayList<Byte>(10);
        private final String type;

        Message(String type) {
                this.type = type;
        }
        
        Message(String type, Object... data) {
                this.type = type;
                // The varargs data goes through add(Object...), so boxed ints become Integer
                // entries, never unsigned ones.
                add(data);
        }

        /**
         * Gets the type of message
         *
         * @return type of the message
         */
        public String getType() {
                return type;
        }
        
        Object getObject(int index) {
                return objects.get(index);
        }
        
        byte getEntryType(int index) {
                return types.get(index);
        }

        /**
         * Create a new message of a certain type. Message must be passed a message type
         *
         * @param type The type of the Message.
         * @param items Any additional elements to add to the message. If no elements are required then you can just create Messages, with "Message.create("type")". Supported types are: String, Boolean, Integer, Double, Float, Long, and ByteArray (byte[]).
         * @return The constructed Message.
         */
        public static Message create(String type, Object... items) {
                if (type == null) {
                        // Only the type is checked; a null item in the list still fails in
                        // add(Object...).
                        throw new RuntimeException("Messages must be created with a type.");
                }
                return new Message(type, items);
        }
        
        /**
         * How many elements there are in this message.
         *
         * @return number of elements
         */
        public int size() {
                return objects.size();
        }

        /**
         * Appends a string to this message.
         * 
         * @param strValue The string to put into this message. Exceptions will be thrown if this is null.
         */
        public void add(String strValue) {
                if (strValue == null) {
                        throw new RuntimeException("You can not add null strings to a Message.");
                }
                add(strValue, EntryType_String);
        }

        /**
         * Appends an integer to this message.
         * 
         * @param intValue The integer to put into this message.
         */
        public void add(int intValue) {
                add(intValue, EntryType_Integer);
        }
        
        /**
         * Appends an unsigned integer to this message.
         * 
         * @param uintValue The unsigned integer to put into this message.
         * It is interpreted as a 32 bit signed integer with negative
         * values mapped to 0xFFFFFFFF and lower. So 0 == 0, 1 == 1,
         * 2^31-1 == 2^31-1, -1 == 0xFFFFFFFF
         */
        public void addUInt(int uintValue) {
                // The value is stored as an ordinary int; only the type code marks it unsigned, so
                // -1 here is stored as -1 and read back by getUInt as -1.
                add(uintValue, EntryType_UnsignedInteger);
        }

        /**
         * Appends a long to this message.
         * 
         * @param longValue The long to put into this message.
         */
        public void add(long longValue) {
                add(longValue, EntryType_Long);
        }
        
        /**
         * Appends an unsigned long to this message.
         * 
         * @param ulongValue The unsigned long to put into this message.
         * It is interpreted as a 64 bit signed long with negative
         * values mapped to 0xFFFFFFFFFFFFFFFF and lower. So 0 == 0, 1 == 1,
         * 2^63-1 == 2^63-1, -1 == 0xFFFFFFFFFFFFFFFF (2^64-1)
         */
        public void addULong(long ulongValue) {
                // As with addUInt, a negative long keeps its bits; the unsigned reading happens
                // wherever the type code is read.
                add(ulongValue, EntryType_UnsignedLong);
        }      
        
        /**
         * Appends a byte array to this message.
         * 
         * @param byteArrayValue The byteArray to put into this message.
         */
        public void add(byte[] byteArrayValue) {
                if (byteArrayValue == null) {
                        throw new RuntimeException("You can not add null by to a Message.");
                }
                add(byteArrayValue, EntryType_ByteArray);
        }      
        
        /**
         * Appends a float to this message.
         * 
         * @param floatValue The float to put into this message.
         */
        public void add(float floatValue) {
                add(floatValue, EntryType_Float);
        }

        /**
         * Appends a double to this message.
         * 
         * @param doubleValue The double to put into this message.
         */
        public void add(double doubleValue) {
                add(doubleValue, EntryType_Double);
        }        
        
        /**
         * Appends a boolean (that isn't an integer) to this message.
         * 
         * @param boolValue The boolean to put into this message.
         */
        public void add(boolean boolValue) {
                add(boolValue, EntryType_Boolean);
        }       

        /**
         * Appends any number of elements to this message.
         * The objects supplied can be of the supported types: String, Boolean, Integer, Double, Float, Long, and ByteArray (byte[]).
         * 
         * @param items Any number of elements to be added to this message. Exceptions will be thrown if any of these are null.
         */
        public void add(Object... items) {
                // Order of the checks matters only for clarity; each boxed type matches exactly
                // one branch, and unsigned types can't be added this way.
                for (Object o : items) {
                        if (o instanceof String) {
                                add(o,EntryType_String);                          
                        } else if (o instanceof Integer) {
                                add(o,EntryType_Integer);
                        } else if (o instanceof Boolean) {
                                add(o,EntryType_Boolean);                                  
                        } else if (o instanceof Float) {
                                add(o,EntryType_Float);
                        } else if (o instanceof Double) {
                                add(o,EntryType_Double);
                        } else if (o instanceof byte[]) {
                            add(o,EntryType_ByteArray);  
                        } else if (o instanceof Long) {
                            add(o,EntryType_Long);                                               
                        } else { 
                            // A null item reaches this branch and getClass() throws
                            // NullPointerException instead of this message.
                            throw new RuntimeException("Message only supports objects of types: string, integer, boolean, byte[], float, double & long. Type '" + o.getClass().getName() + "' is not supported.");
                        }
                }
        }

        /**
         * Both lists must be appended together; adding to only one would shift every later type
         * code.
         */
        private void add(Object o, byte type) {
                objects.add(o);
                types.add(type);
        }

        /**
         * Gets a string from this message.
         *
         * @param index the position of the string to get.
         * @return the string at the given position as a non-null string.
         */
        public String getString(int index) {
                return (String) get(index);
        } 

        /**
         * Gets a byte array from the message.
         *
         * @param index the position of the byte array to get.
         * @return the byte array at the given position
         */
        public byte[] getByteArray(int index) {
                return (byte[]) get(index);
        }

        /**
         * Gets a boolean from the message.
         *
         * @param index the position of the bool to get.
         * @return the bool at the given position
         */
        public boolean getBoolean(int index) {
                return ((Boolean) get(index)).booleanValue();
        } 
 
        /**
         * Gets a double from the message.
         *
         * @param index the position of the double to get.
         * @return the double at the given position
         */
        public double getDouble(int index) {
                // The numeric getters cast to Number, so any numeric entry can be read as any
                // width; getInt on a stored long 2^32+1 returns 1 by truncation.
                return ((Number) get(index)).doubleValue();
        } 
        
        /**
         * Gets a float from the message.
         *
         * @param index the position of the float to get.
         * @return the float at the given position
         */
        public float getFloat(int index) {
                return ((Number) get(index)).floatValue();
        } 
    
        /**
         * Gets an integer from the message.
         *
         * @param index the position of the integer to get.
         * @return the integer at the given position
         */
        public int getInteger(int index) {
                return ((Number) get(index)).intValue();
        } 

         /**
         * Gets an integer from the message.
         *
         * @param index the position of the int to get.
         * @return the int at the given position
         */
        public int getInt(int index) {
                return ((Number) get(index)).intValue();
        } 
                
         /**
         * Gets an integer from the message.
         *
         * @param index the position of the uint to get.
         * @return the uint at the given position
         */
        public int getUInt(int index) {
                // Unsigned getters read the same way as signed ones; the stored 32-bit pattern
                // comes back unchanged.
                return ((Number) get(index)).intValue();
        } 
                
         /**
         * Gets an integer from the message.
         *
         * @param index the position of the uint to get.
         * @return the uint at the given position
         */
        public int getUnsignedInteger(int index) {
                return ((Number) get(index)).intValue();
        } 
        
        /**
         * Gets a long from the message.
         *
         * @param index the position of the long to get.
         * @return the long at the given position
         */
        public long getLong(int index) {
                return ((Number) get(index)).longValue();
        }     
        
        /**
         * Gets a long from the message.
         *
         * @param index the position of the long to get.
         * @return the long at the given position
         */
        public long getULong(int index) {
                return ((Number) get(index)).longValue();
        }     
        
        /**
         * Gets a long from the message.
         *
         * @param index the position of the long to get.
         * @return the long at the given position
         */
        public long getUnsignedLong(int index) {
                return ((Number) get(index)).longValue();
        }             
        
        private <T> T get(int index) {
                // Only the upper bound is checked here; a negative index fails in ArrayList with
                // its own exception.
                if (index >= types.size()) {
                        throw new IndexOutOfBoundsException("this message ("+ type +") only has " + types.size() + " entries.");
                }
                try {
                        // The cast to T is unchecked, so this catch never fires; a wrong type
                        // fails with ClassCastException at the caller's cast instead.
                        return (T)objects.get(index);
                } catch (ClassCastException e) {
                        throw new ClassCastException("Value at index:"+index +" is a " + (objects.get(index)).getClass().getName() + ". Value is: " + (objects.get(index)));
                }     
        }

        /**
         * Gets a string representation of this Message. 
         * 
         * @return A printable string containing type and contents of this Message.
         */
        @Override
        public String toString() {
                StringBuilder output = new StringBuilder();
                output.append("msg.Type = ");
                output.append(type);
                output.append("\n");
                for (int i = 0; i < objects.size(); ++i) {
                        output.append("msg[");
                        output.append(i);
                        output.append("] = ");
                        // The type code is printed as its number, not a name, after each value.
                        output.append(objects.get(i));
                        output.append(" (");
                        output.append(types.get(i));
                        output.append(")\n");
                }
                
                return output.toString();
        }              
}
