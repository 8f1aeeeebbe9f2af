/*
 * Tests BigDB objects, with a local TorsaNexServer started before each test for a single game,
 * plain, and the channel's static apiUrl pointed at it. Some tests exercise DatabaseObject on its
 * own: dotted-path setters and getters, defaults, iteration order, text form, and the errors
 * raised for cycles, nulls and bad paths. The others load, create and save objects through the
 * server, both blocking and through TorsaNexTest.Result callbacks. They also check that locked
 * saves from an older version are refused.
 */
package com.torsanex;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BigDBTest {
    private TorsaNexServer server;
    private BigDB db;

    @Before
    public void start() throws Exception {
        server = new TorsaNexServer(Collections.singletonMap("plain", ""));
        // apiUrl is static, so it has to be set before connect for the client to reach this test's
        // server.
        TorsaNexChannel.apiUrl = server.start();
        db = TorsaNexTest.connect("plain").getBigDB();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Lets a lambda that throws checked exceptions be passed to fails.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step and returns its TorsaNexError when the error code matches. A mismatched code
     * fails with the error's text, and no error fails with an AssertionError. Exceptions of other
     * types pass up unchanged.
     */
    static TorsaNexError fails(ErrorCode code, Step step) throws Exception {
        try {
            step.run();
        } catch (TorsaNexError e) {
            assertEquals(e.toString(), code, e.getErrorCode());
            return e;
        }
        throw new AssertionError("no error, expected " + code);
    }

    @Test
    public void objectBuiltAndReadThroughPaths() throws Exception {
        // Dotted paths create missing parents as they go. Under an array the segment is an index,
        // so list.2.x makes an object at index 2 while index 1 stays empty.
        DatabaseObject o = new DatabaseObject().set("name", "ann").set("stats.level", 3).setUInt("stats.gold", 7)
                .set("stats.xp", 5L).set("ok", true).set("f", 1.5f).set("d", 2.5).set("b", new byte[]{1, 2})
                .set("when", new Date(1000)).set("list", new DatabaseArray()).set("list.0", "a").set("list.2.x", 1);
        assertEquals("ann", o.getString("name"));
        assertEquals(3, o.getInt("stats.level"));
        assertEquals(7, o.getUInt("stats.gold"));
        assertEquals(5L, o.getLong("stats.xp"));
        assertTrue(o.getBool("ok"));
        assertEquals(1.5f, o.getFloat("f"), 0);
        assertEquals(2.5, o.getDouble("d"), 0);
        assertArrayEquals(new byte[]{1, 2}, o.getBytes("b"));
        assertEquals(new Date(1000), o.getDateTime("when"));
        assertEquals("a", o.getString("list.0"));
        assertEquals(1, o.getInt("list.2.x"));
        assertEquals(3, o.getObject("stats").getInt("level"));
        assertNotNull(o.getArray("list"));

        // Getters given a default return it when the key or any parent is missing, while getObject
        // and getValue return null, and contains is false for an empty array slot.
        assertEquals(9, o.getInt("stats.none", 9));
        assertEquals("d", o.getString("none.deeper", "d"));
        assertNull(o.getObject("none"));
        assertNull(o.getValue("list.1"));
        assertTrue(o.contains("stats.level"));
        assertFalse(o.contains("list.1"));

        ArrayList<String> names = new ArrayList<String>();
        // Iteration yields only top-level keys, in the order they were first set, the same list
        // properties() gives.
        for (Map.Entry<String, Object> entry : o) {
            names.add(entry.getKey());
        }
        assertEquals(o.properties(), names);
        assertEquals("[name, stats, ok, f, d, b, when, list]", names.toString());
        // The text form indents each level with a tab and prints an unset array slot as <null>:
        // setting l.1 leaves l.0 empty.
        assertEquals("{\n\tn: 1, \n\tl: [\n\t\t0: <null>, \n\t\t1: x\n\t]\n}",
                new DatabaseObject().set("n", 1).set("l", new DatabaseArray()).set("l.1", "x").toString());

        // Removing a path that does not exist, none.deeper, must not throw, and remove returns the
        // object so calls chain.
        o.remove("stats.level").remove("none.deeper");
        assertFalse(o.contains("stats.level"));
        assertTrue(o.contains("stats.gold"));
        DatabaseArray list = o.getArray("list");
        o.clear();
        assertEquals(0, o.size());
        new DatabaseObject().set("moved", list);
    }

    @Test
    public void objectErrors() throws Exception {
        final DatabaseObject a = new DatabaseObject();
        final DatabaseObject b = new DatabaseObject();
        a.set("b", b);
        // An object cannot hold itself or an ancestor, and one already held by a parent cannot be
        // attached anywhere else, even to a fresh object; all of these report CircularReference.
        fails(ErrorCode.CircularReference, () -> b.set("a", a));
        fails(ErrorCode.CircularReference, () -> a.set("self", a));
        fails(ErrorCode.CircularReference, () -> new DatabaseObject().set("b", b));
        final DatabaseArray list = new DatabaseArray();
        a.set("list", list);
        fails(ErrorCode.CircularReference, () -> a.set("list.0", list));

        // Null strings, objects, arrays and byte arrays are refused with GeneralError and leave
        // the object unchanged, so only b and list remain and the size is 2.
        fails(ErrorCode.GeneralError, () -> a.set("s", (String) null));
        fails(ErrorCode.GeneralError, () -> a.set("o", (DatabaseObject) null));
        fails(ErrorCode.GeneralError, () -> a.set("l", (DatabaseArray) null));
        fails(ErrorCode.GeneralError, () -> a.set("y", (byte[]) null));
        assertEquals(2, a.size());

        // A path with an empty segment, from a leading or trailing dot, is refused even by a
        // getter with a default.
        fails(ErrorCode.GeneralError, () -> a.set(".x", 1));
        fails(ErrorCode.GeneralError, () -> a.getInt("x.", 1));
        a.set("n", 1);
        assertEquals("Cannot access n.x.y because n is not an object, but rather of type: Int",
                fails(ErrorCode.GeneralError, () -> a.set("n.x.y", 2)).getMessage());
        // contains through a value that is not an object raises an error rather than returning
        // false.
        fails(ErrorCode.GeneralError, () -> a.contains("n.x"));

        // A value of the wrong type gives InvalidType even when a default is given, while a
        // missing key without a default gives GeneralError.
        fails(ErrorCode.InvalidType, () -> a.getString("n"));
        fails(ErrorCode.GeneralError, () -> a.getString("missing"));
        fails(ErrorCode.InvalidType, () -> a.getUInt("n", 0));
        fails(ErrorCode.InvalidType, () -> a.getObject("n"));
    }

    @Test
    public void loadAndLoadOrCreate() throws Exception {
        fails(ErrorCode.BigDBObjectDoesNotExist, () -> db.load("Players", "p1"));
        // loadOrCreate returns an object that already reports existsInDatabase, with its table and
        // key set and no properties.
        DatabaseObject created = db.loadOrCreate("Players", "p1");
        assertTrue(created.existsInDatabase());
        assertEquals("Players", created.getTable());
        assertEquals("p1", created.getKey());
        assertEquals(0, created.size());
        created.set("name", "ann").save();

        DatabaseObject loaded = db.load("Players", "p1");
        assertTrue(loaded.existsInDatabase());
        assertEquals("ann", loaded.getString("name"));
        TorsaNexTest.Result<DatabaseObject> result = new TorsaNexTest.Result<DatabaseObject>();
        // The callback forms report through a Result, and a missing object arrives as its error
        // instead of being thrown.
        db.loadOrCreate("Players", "p1", result);
        assertEquals("ann", result.await().value.getString("name"));
        result = new TorsaNexTest.Result<DatabaseObject>();
        db.load("Players", "p2", result);
        assertEquals(ErrorCode.BigDBObjectDoesNotExist, result.await().error.getErrorCode());
    }

    @Test
    public void saveStoresChangesInBothForms() throws Exception {
        DatabaseObject o = db.loadOrCreate("Players", "p1");
        // setUInt(-1) stores an unsigned value with all bits set, and getUInt must give back -1,
        // so the bit pattern survives the round trip; 1L << 40 is a value too wide for an int.
        o.set("name", "ann").set("stats.level", 3).setUInt("gold", -1).set("xp", 1L << 40).set("ok", true)
                .set("f", 1.5f).set("d", -2.5).set("b", new byte[]{1, 2}).set("when", new Date(1000))
                .set("list", new DatabaseArray()).set("list.1", "a").set("list.2.x", 4).set("gone", 0);
        o.save();
        // The blocking save returns only when it has finished, so isSaving is already false.
        assertFalse(o.isSaving());

        DatabaseObject loaded = db.load("Players", "p1");
        // Matching text forms mean the reloaded object prints the same keys, values and layout as
        // the one saved.
        assertEquals(o.toString(), loaded.toString());
        assertEquals(3, loaded.getInt("stats.level"));
        assertEquals(-1, loaded.getUInt("gold"));
        assertEquals(1L << 40, loaded.getLong("xp"));
        assertTrue(loaded.getBool("ok"));
        assertEquals(1.5f, loaded.getFloat("f"), 0);
        assertEquals(-2.5, loaded.getDouble("d"), 0);
        assertArrayEquals(new byte[]{1, 2}, loaded.getBytes("b"));
        assertEquals(new Date(1000), loaded.getDateTime("when"));
        assertEquals(0, loaded.getInt("gone"));
        assertEquals("a", loaded.getString("list.1"));
        // The slot list.0 was never set and must still be empty after the round trip.
        assertFalse(loaded.contains("list.0"));
        assertEquals(4, loaded.getInt("list.2.x"));

        // Both the change and the removal must reach the server: the reload shows the new name and
        // no gone key.
        loaded.set("name", "bob").remove("gone");
        TorsaNexTest.Result<Void> saved = new TorsaNexTest.Result<Void>();
        loaded.save(saved);
        assertNull(saved.await().error);
        assertFalse(loaded.isSaving());
        DatabaseObject again = db.load("Players", "p1");
        assertEquals("bob", again.getString("name"));
        assertFalse(again.contains("gone"));
    }

    @Test
    public void optimisticLockingAndRefresh() throws Exception {
        DatabaseObject a = db.loadOrCreate("Players", "p1");
        final DatabaseObject b = db.load("Players", "p1");
        // a and b start from the same stored version. a's locked save moves it on, so b's locked
        // save is refused as StaleVersion and nothing of b is written; v stays 1.
        a.set("v", 1).save(true);
        b.set("v", 2);
        fails(ErrorCode.StaleVersion, () -> b.save(true));
        assertFalse(b.isSaving());
        TorsaNexTest.Result<Void> saved = new TorsaNexTest.Result<Void>();
        b.save(true, saved);
        assertEquals(ErrorCode.StaleVersion, saved.await().error.getErrorCode());
        assertFalse(b.isSaving());
        assertEquals(1, db.load("Players", "p1").getInt("v"));

        DatabaseObject inner = new DatabaseObject().set("x", 5);
        // An unlocked save with the second flag set. Afterwards b holds a different object at
        // inner with the same contents, and v is b's own 2, written over a's value.
        b.set("inner", inner).save(false, true);
        assertNotSame(inner, b.getObject("inner"));
        assertEquals(5, b.getInt("inner.x"));
        assertEquals(2, b.getInt("v"));
        // b now holds the newest version, so its locked save succeeds, and a, still holding the
        // older one, is refused.
        b.set("v", 3).save(true);
        fails(ErrorCode.StaleVersion, () -> a.save(true));
        assertEquals(3, db.load("Players", "p1").getInt("v"));
    }
}
