package com.torsanex;

/**
 * A BigDB array. Its entries are set and read through the paths of the object that holds it,
 * with the index as a step, e.g. "list.0".
 */
public class DatabaseArray {
    /**
     * The core holds the entries; every DatabaseArray made from the same core sees the same
     * entries.
     */
    DatabaseCore.ArrayDatabaseCore core;

    /**
     * An empty array, to be set on an object.
     */
    public DatabaseArray() {
        core = new DatabaseCore.ArrayDatabaseCore();
    }

    /**
     * Keeps the given core itself and does not copy it.
     */
    DatabaseArray(DatabaseCore.ArrayDatabaseCore core) {
        this.core = core;
    }
}
