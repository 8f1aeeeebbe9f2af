package com.torsanex;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A BigDB object, either loaded from a table or created locally. Properties live in core, and
 * dotted paths reach nested objects and arrays.
 */
public class DatabaseObject implements Iterable<Map.Entry<String, Object>> {
    private final BigDB owner;
    private final boolean createIfMissing;
    private final String table;
    private final String key;
    private String version;
    private boolean _isSaving = false;

    /**
     *
     * @return Returns true if the DatabaseObject corresponds to an object saved in the database.
     */
    public boolean existsInDatabase() {
        // Objects made with the public constructor have no owner, so this is false for them.
        return owner != null;
    }

    /**
    *
    * @return Returns the table this object is saved in.
    */
    public String getTable() {
        return table;
    }

    /**
     *
     * @return Returns the key (id) of the object.
     */
    public String getKey() {
        return key;
    }

    /**
     * Holds all property data. Every getter and setter goes through it.
     */
    DatabaseCore.ObjectDatabaseCore core;

    String getVersion() {
        return version;
    }

    void setVersion(String value){
        version = value;
    }

    /**
     * A standalone object with no table, key or owner. It can be nested inside another object
     * through set.
     */
    public DatabaseObject() {
        owner = null;
        createIfMissing = false;
        table = null;
        key = null;
        this.core = new DatabaseCore.ObjectDatabaseCore();
    }

    /**
     * Used for objects read from the database. The properties are only turned into values on first
     * access.
     */
    DatabaseObject(BigDB owner, String table, String key, String version, boolean createIfMissing,
                   ArrayList<TorsaNexChannelGenerated.ObjectProperty> properties) {
        this.owner = owner;
        this.table = table;
        this.key = key;
        this.version = version;
        this.createIfMissing = createIfMissing;

        core = new DatabaseCore.ObjectDatabaseCore(properties);
    }

    /**
     * The saving flag is only stored here. Whatever reads it decides what it means.
     */
    boolean isSaving() {
        return this._isSaving;
    }

    void setSaving(boolean value) {
        this._isSaving = value;
    }

    /**
     *
     * @return A string representation of the DatabaseObject.
     */
    public String toString() {
        return core.toString();
    }

    /**
     *
     * @return Returns the number of properties in the DatabaseObject.
     */
    public int size() {
        // Counting forces the lazy property map to be built.
        return core.getValues().size();
    }

    /**
     *
     * @return Returns an ArrayList containing a list of all the properties in the DatabaseObject.
     */
    public ArrayList<String> properties() {
        // Names come back in insertion order, not sorted.
        return core.keys(false);
    }

    /**
     * Removes a property from the DatabaseObject.
     * The path can contain dots . to separate sub levels of the root of the object.
     *
     * @param path Path of the property to remove.
     * @return Returns the DatabaseObject to allow for chaining of calls.
     * @throws TorsaNexError If the path is malformed or one of the properties on the way is not an object.
     */
    public DatabaseObject remove(String path) throws TorsaNexError {
        // Removing a missing path does nothing and returns normally.
        core.performDeepAction(path, DatabaseCore.DeepAction.Remove, null);
        return this;
    }

    /**
     * Clears all the properties in the DatabaseObject.
     *
     * @throws TorsaNexError
     */
    public void clear() throws TorsaNexError {
        // The keys are copied first, because remove changes the map being read.
        ArrayList<String> keys = new ArrayList<String>(core.getValues().keySet());
        for (String key : keys) {
            remove(key);
        }
    }

    /**
     * @param path Path to check for instance of.
     * @return Returns true if the DatabaseObject contains an entry under the given path; otherwise, false
     * @throws TorsaNexError
     */
    public boolean contains(String path) throws TorsaNexError {
        // A path through a missing level counts as absent rather than an error.
        return core.performDeepAction(path, DatabaseCore.DeepAction.Get, null) != null;
    }

    /**
     * Saves this object to the BigDB.
     *
     * @throws TorsaNexError
     */
    public void save() throws TorsaNexError {
        save(false, false);
    }

    /**
     * Saves this object to the BigDB.
     *
     * @param useOptimisiticLocking Whether or not to use optimistic locking.
     * @throws TorsaNexError
     */
    public void save(boolean useOptimisiticLocking) throws TorsaNexError {
        save(useOptimisiticLocking, false);
    }

    /**
     * Saves this object to the BigDB.
     *
     * @param useOptimisiticLocking           Whether or not to use optimistic locking.
     * @param refreshObjectWithServerVersion Makes the object refresh its content immediately afterwards.
     * @throws TorsaNexError
     */
    public void save(boolean useOptimisiticLocking, boolean refreshObjectWithServerVersion) throws TorsaNexError {
        // Delegates to the owning BigDB, passing this object's createIfMissing setting.
        owner.doSaveChanges(useOptimisiticLocking, refreshObjectWithServerVersion, createIfMissing, new DatabaseObject[]{this});
    }

    /**
     * Saves this object to the BigDB.
     *
     * @param callback Callback that receives the result once the operation is done.
     */
    public void save(Callback<Void> callback) {
        save(false, false, callback);
    }

    /**
     * Saves this object to the BigDB.
     *
     * @param useOptimisiticLocking Whether or not to use optimistic locking.
     * @param callback              Callback that receives the result once the operation is done.
     */
    public void save(boolean useOptimisiticLocking, Callback<Void> callback) {
        save(useOptimisiticLocking, false, callback);
    }

    /**
     * Saves this object to the BigDB.
     *
     * @param useOptimisiticLocking           Whether or not to use optimistic locking.
     * @param refreshObjectWithServerVersion Makes the object refresh its content immediately afterwards.
     * @param callback                       Callback that receives the result once the operation is done.
     */
    public void save(boolean useOptimisiticLocking, boolean refreshObjectWithServerVersion,
                     Callback<Void> callback) {
        // Asynchronous form. The result or error goes to the callback.
        owner.doSaveChanges(useOptimisiticLocking, refreshObjectWithServerVersion, createIfMissing,
                new DatabaseObject[]{this}, callback);
    }

    /**
     * Retrieves the value of a property.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path, or null if the path doesn't exist.
     * @throws TorsaNexError
     */
    public Object getValue(String path) throws TorsaNexError {
        // Missing paths return null instead of throwing.
        BigDBValue result = core.deepGet(path, false);
        if (result == null) {
            return null;
        }

        return result.getAsObject();
    }

    /**
     * Retrieves the value of a property of type string.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path.
     * @throws TorsaNexError If the path is malformed or one of the properties on the way is not an object.
     */
    public String getString(String path) throws TorsaNexError {
        // These getters without a default pass notNull as true, so a missing path raises a
        // TorsaNexError before the typed getter is called.
        return core.deepGet(path, true).getString();
    }

    /**
     * Retrieves the value of a property of type string.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path, or defaultValue if the path doesn't exist.
     * @throws TorsaNexError
     */
    public String getString(String path, String defaultValue) throws TorsaNexError {
        BigDBValue result = core.deepGet(path, false);
        // The default is used only when the path is absent. A value of another type still goes to
        // the typed getter.
        return result != null ? result.getString() : defaultValue;
    }

    /**
     * Retrieves the value of a property of type int.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path.
     * @throws TorsaNexError
     */
    public int getInt(String path) throws TorsaNexError  {
        return core.deepGet(path, true).getInt();
    }

    /**
     * Retrieves the value of a property of type int.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path, or defaultValue if the path doesn't exist.
     * @throws TorsaNexError
     */
    public int getInt(String path, int defaultValue) throws TorsaNexError  {
        BigDBValue result = core.deepGet(path, false);
        return result != null ? result.getInt() : defaultValue;
    }

    /**
     * Retrieves the value of a property of type uint.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path.
     * @throws TorsaNexError
     */
    public int getUInt(String path) throws TorsaNexError  {
        return core.deepGet(path, true).getUInt();
    }

    /**
     * Retrieves the value of a property of type uint.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path, or defaultValue if the path doesn't exist.
     * @throws TorsaNexError
     */
    public int getUInt(String path, int defaultValue) throws TorsaNexError  {
        BigDBValue result = core.deepGet(path, false);
        return result != null ? result.getUInt() : defaultValue;
    }

    /**
     * Retrieves the value of a property of type long.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path.
     * @throws TorsaNexError
     */
    public long getLong(String path) throws TorsaNexError  {
        return core.deepGet(path, true).getLong();
    }

    /**
     * Retrieves the value of a property of type long.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path, or defaultValue if the path doesn't exist.
     * @throws TorsaNexError
     */
    public long getLong(String path, long defaultValue) throws TorsaNexError  {
        BigDBValue result = core.deepGet(path, false);
        return result != null ? result.getLong() : defaultValue;
    }

    /**
     * Retrieves the value of a property of type bool.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path.
     * @throws TorsaNexError
     */
    public boolean getBool(String path) throws TorsaNexError  {
        return core.deepGet(path, true).getBool();
    }

    /**
     * Retrieves the value of a property of type bool.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path, or defaultValue if the path doesn't exist.
     * @throws TorsaNexError
     */
    public boolean getBool(String path, boolean defaultValue) throws TorsaNexError  {
        BigDBValue result = core.deepGet(path, false);
        return result != null ? result.getBool() : defaultValue;
    }

    /**
     * Retrieves the value of a property of type float.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path.
     * @throws TorsaNexError
     */
    public float getFloat(String path) throws TorsaNexError  {
        return core.deepGet(path, true).getFloat();
    }

    /**
     * Retrieves the value of a property of type float.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path, or defaultValue if the path doesn't exist.
     * @throws TorsaNexError
     */
    public float getFloat(String path, float defaultValue) throws TorsaNexError  {
        BigDBValue result = core.deepGet(path, false);
        return result != null ? result.getFloat() : defaultValue;
    }

    /**
     * Retrieves the value of a property of type double.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path.
     * @throws TorsaNexError
     */
    public double getDouble(String path) throws TorsaNexError  {
        return core.deepGet(path, true).getDouble();
    }

    /**
     * Retrieves the value of a property of type double.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path, or defaultValue if the path doesn't exist.
     * @throws TorsaNexError
     */
    public double getDouble(String path, double defaultValue) throws TorsaNexError  {
        BigDBValue result = core.deepGet(path, false);
        return result != null ? result.getDouble() : defaultValue;
    }

    /**
     * Retrieves the value of a property of type byte array.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path.
     * @throws TorsaNexError
     */
    public byte[] getBytes(String path) throws TorsaNexError  {
        return core.deepGet(path, true).getBytes();
    }

    /**
     * Retrieves the value of a property of type byte array.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path, or defaultValue if the path doesn't exist.
     * @throws TorsaNexError
     */
    public byte[] getBytes(String path, byte[] defaultValue) throws TorsaNexError  {
        BigDBValue result = core.deepGet(path, false);
        return result != null ? result.getBytes() : defaultValue;
    }

    /**
     * Retrieves the value of a property of type date and time.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path.
     * @throws TorsaNexError
     */
    public Date getDateTime(String path) throws TorsaNexError  {
        return core.deepGet(path, true).getDateTime();
    }

    /**
     * Retrieves the value of a property of type date and time.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path, or defaultValue if the path doesn't exist.
     * @throws TorsaNexError
     */
    public Date getDateTime(String path, Date defaultValue) throws TorsaNexError  {
        BigDBValue result = core.deepGet(path, false);
        return result != null ? result.getDateTime() : defaultValue;
    }

    /**
     * Retrieves the value of a property of type object.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path, or null if the path doesn't exist.
     * @throws TorsaNexError
     */
    public DatabaseObject getObject(String path) throws TorsaNexError {
        BigDBValue result = core.deepGet(path, false);
        // Null for a missing path. Otherwise the value's own object getter decides the result.
        return result != null ? result.getObject() : null;
    }

    /**
     * Retrieves the value of a property of type array.
     * The path can contain dots . to lookup sub properties in the object.
     *
     * @param path Path of the property to retrieve.
     * @return Returns the value of the property located under the given path, or null if the path doesn't exist.
     * @throws TorsaNexError
     */
    public DatabaseArray getArray(String path) throws TorsaNexError {
        BigDBValue result = core.deepGet(path, false);
        return result != null ? result.getArray() : null;
    }

    /**
     * Sets a string property on the object with the value given.
     * The path can contain dots . to set properties on sub levels of the object.
     *
     * @param path Where the property will be set.
     * @return Returns the DatabaseObject to allow for chaining of calls.
     * @throws TorsaNexError If one of the properties on the way due to the path is not an object.
     */
    public DatabaseObject set(String path, String value) throws TorsaNexError {
        // Intermediate levels along the path are created as objects when missing.
        core.deepSet(path, new BigDBValue.String(value));
        return this;
    }

    /**
     * Sets an int property on the object with the value given.
     * The path can contain dots . to set properties on sub levels of the object.
     *
     * @param path                Where the property will be set.
     * @return Returns the DatabaseObject to allow for chaining of calls.
     * @throws TorsaNexError If one of the properties on the way due to the path is not an object.
     */
    public DatabaseObject set(String path, int value) throws TorsaNexError {
        core.deepSet(path, new BigDBValue.Int(value));
        return this;
    }

    /**
     * Sets a uint property on the object with the value given.
     * The path can contain dots . to set properties on sub levels of the object.
     *
     * @param path                Where the property will be set.
     * @return Returns the DatabaseObject to allow for chaining of calls.
     * @throws TorsaNexError If one of the properties on the way due to the path is not an object.
     */
    public DatabaseObject setUInt(String path, int value) throws TorsaNexError {
        // Stores the int as a UInt value, which is a separate type from the int set.
        core.deepSet(path, new BigDBValue.UInt(value));
        return this;
    }

    /**
     * Sets a long property on the object with the value given.
     * The path can contain dots . to set properties on sub levels of the object.
     *
     * @param path                Where the property will be set.
     * @return Returns the DatabaseObject to allow for chaining of calls.
     * @throws TorsaNexError If one of the properties on the way due to the path is not an object.
     */
    public DatabaseObject set(String path, long value) throws TorsaNexError {
        core.deepSet(path, new BigDBValue.Long(value));
        return this;
    }

    /**
     * Sets a bool property on the object with the value given.
     * The path can contain dots . to set properties on sub levels of the object.
     *
     * @param path                Where the property will be set.
     * @return Returns the DatabaseObject to allow for chaining of calls.
     * @throws TorsaNexError If one of the properties on the way due to the path is not an object.
     */
    public DatabaseObject set(String path, boolean value) throws TorsaNexError {
        core.deepSet(path, new BigDBValue.Bool(value));
        return this;
    }

    /**
     * Sets a float property on the object with the value given.
     * The path can contain dots . to set properties on sub levels of the object.
     *
     * @param path                Where the property will be set.
     * @return Returns the DatabaseObject to allow for chaining of calls.
     * @throws TorsaNexError If one of the properties on the way due to the path is not an object.
     */
    public DatabaseObject set(String path, float value) throws TorsaNexError {
        core.deepSet(path, new BigDBValue.Float(value));
        return this;
    }

    /**
     * Sets a double property on the object with the value given.
     * The path can contain dots . to set properties on sub levels of the object.
     *
     * @param path                Where the property will be set.
     * @return Returns the DatabaseObject to allow for chaining of calls.
     * @throws TorsaNexError If one of the properties on the way due to the path is not an object.
     */
    public DatabaseObject set(String path, double value) throws TorsaNexError {
        core.deepSet(path, new BigDBValue.Double(value));
        return this;
    }

    /**
     * Sets a byte array property on the object with the value given.
     * The path can contain dots . to set properties on sub levels of the object.
     *
     * @param path                Where the property will be set.
     * @return Returns the DatabaseObject to allow for chaining of calls.
     * @throws TorsaNexError If one of the properties on the way due to the path is not an object.
     */
    public DatabaseObject set(String path, byte[] value) throws TorsaNexError {
        core.deepSet(path, new BigDBValue.ByteArray(value));
        return this;
    }

    /**
     * Sets a date and time property on the object with the value given.
     * The path can contain dots . to set properties on sub levels of the object.
     *
     * @param path                Where the property will be set.
     * @return Returns the DatabaseObject to allow for chaining of calls.
     * @throws TorsaNexError If one of the properties on the way due to the path is not an object.
     */
    public DatabaseObject set(String path, Date value) throws TorsaNexError {
        core.deepSet(path, new BigDBValue.DateTime(value));
        return this;
    }

    /**
     * Sets an object property on the object with the value given.
     * The path can contain dots . to set properties on sub levels of the object.
     * Setting an object that already belongs to an object graph, or that contains this object,
     * would create a circular reference and throws an exception.
     *
     * @param path             Where the property will be set.
     * @param value The value to set the property to.
     * @return Returns the DatabaseObject to allow for chaining of calls.
     * @throws TorsaNexError If one of the properties on the way due to the path is not an object.
     */
    public DatabaseObject set(String path, DatabaseObject value) throws TorsaNexError {
        // A null object, an object already in another graph, or one containing this object is
        // rejected by the core.
        core.deepSet(path, new BigDBValue.Object(value));
        return this;
    }

    /**
     * Sets an array property on the object with the value given.
     * The path can contain dots . to set properties on sub levels of the object.
     * Setting an array that already belongs to an object graph, or that contains this object,
     * would create a circular reference and throws an exception.
     *
     * @param path                Where the property will be set.
     * @return Returns the DatabaseObject to allow for chaining of calls.
     * @throws TorsaNexError If one of the properties on the way due to the path is not an object.
     */
    public DatabaseObject set(String path, DatabaseArray value) throws TorsaNexError {
        // The same rules apply to arrays as to objects.
        core.deepSet(path, new BigDBValue.Array(value));
        return this;
    }

    /**
     * Allows iterating over the properties of the databaseobject and converting them to corresponding
     * types of Java objects.
     */
    @Override
    public Iterator<Map.Entry<String, Object>> iterator() {
        return new Iterator<Map.Entry<String, Object>>() {
            // Iterates over a snapshot of the property names taken when the iterator is created.
            // Later additions are not seen.
            ArrayList<String> properties = DatabaseObject.this.properties();
            int index = 0;

            public void remove() {
                throw new UnsupportedOperationException();
            }

            public Map.Entry<String, Object> next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }

                String property = properties.get(index);
                index++;

                try {
                    // Each value is looked up when next is called, so it reflects changes since
                    // the snapshot.
                    Object value = DatabaseObject.this.getValue(property);
                    return new AbstractMap.SimpleImmutableEntry<String, Object>(property, value);
                } catch (TorsaNexError ex) {
                    // Lookup errors give a null value instead of stopping the iteration.
                    return new AbstractMap.SimpleImmutableEntry<String, Object>(property, null);
                }
            }

            public boolean hasNext() {
                return properties.size() > index;
            }
        };
    }
}
