package com.torsanex;

/**
 * BigDB: loads database objects by table and key, and saves their changes. The objects it hands
 * out are owned by it, so their save calls come back here.
 */
public class BigDB {
    /**
     * Every load and save goes over this one channel, which Client shares, so logout fails them
     * all.
     */
    private final TorsaNexChannelGenerated channel;

    BigDB(TorsaNexChannelGenerated channel) {
        this.channel = channel;
    }

    /**
     * Loads the object stored under key in table; fails with BigDBObjectDoesNotExist if there is none.
     */
    public DatabaseObject load(String table, String key) throws TorsaNexError {
        return owned(table, false, channel.loadObject(table, key, false));
    }

    public void load(String table, String key, Callback<DatabaseObject> callback) {
        load(table, key, false, callback);
    }

    /**
     * Loads the object stored under key in table, creating an empty one if there is none. Its saves
     * create it again if it has gone missing meanwhile.
     */
    public DatabaseObject loadOrCreate(String table, String key) throws TorsaNexError {
        return owned(table, true, channel.loadObject(table, key, true));
    }

    public void loadOrCreate(String table, String key, Callback<DatabaseObject> callback) {
        load(table, key, true, callback);
    }

    /**
     * Shared by the async load and loadOrCreate; createIfMissing goes to the server and into the
     * object, so its later saves carry it.
     */
    private void load(final String table, String key, final boolean createIfMissing, Callback<DatabaseObject> callback) {
        channel.loadObject(table, key, createIfMissing,
                new Converter.Callback<TorsaNexChannelGenerated.LoadObjectOutput, DatabaseObject>(callback) {
                    @Override
                    public DatabaseObject handleResult(TorsaNexChannelGenerated.LoadObjectOutput data) {
                        return owned(table, createIfMissing, data);
                    }
                });
    }

    /**
     * Ties the object to this BigDB and its table; the key comes from the server's answer, not the
     * caller's argument.
     */
    private DatabaseObject owned(String table, boolean createIfMissing, TorsaNexChannelGenerated.LoadObjectOutput data) {
        return new DatabaseObject(this, table, data.Object.Key, data.Object.Version, createIfMissing, data.Object.Properties);
    }

    /**
     * Saves the objects' properties. With optimistic locking the save fails with StaleVersion if
     * an object was saved elsewhere since its version was read.
     */
    void doSaveChanges(boolean useOptimisticLocking, boolean refreshObjectWithServerVersion, boolean createIfMissing,
                       DatabaseObject[] objects) throws TorsaNexError {
        // saveArgs has already marked the objects saving; the finally clears that whether the save
        // returns or throws.
        TorsaNexChannelGenerated.SaveObjectChangesArgs args = saveArgs(useOptimisticLocking, createIfMissing, objects);
        try {
            saved(refreshObjectWithServerVersion, objects, channel.saveObjectChanges(args));
        } finally {
            setSaving(objects, false);
        }
    }

    /**
     * Saving is cleared on both paths; on success only after the new versions are taken, so an
     * object stops saving with its version current.
     */
    void doSaveChanges(boolean useOptimisticLocking, final boolean refreshObjectWithServerVersion, boolean createIfMissing,
                       final DatabaseObject[] objects, Callback<Void> callback) {
        channel.saveObjectChanges(saveArgs(useOptimisticLocking, createIfMissing, objects),
                new Converter.Callback<TorsaNexChannelGenerated.SaveObjectChangesOutput, Void>(callback) {
                    @Override
                    public Void handleResult(TorsaNexChannelGenerated.SaveObjectChangesOutput data) {
                        saved(refreshObjectWithServerVersion, objects, data);
                        setSaving(objects, false);
                        return null;
                    }

                    @Override
                    public void onError(TorsaNexError error) {
                        setSaving(objects, false);
                        super.onError(error);
                    }
                });
    }

    /**
     * Marks the objects saving and puts their properties, and with locking their versions, in the
     * save's args.
     */
    private TorsaNexChannelGenerated.SaveObjectChangesArgs saveArgs(boolean useOptimisticLocking, boolean createIfMissing,
                                                                  DatabaseObject[] objects) {
        TorsaNexChannelGenerated.SaveObjectChangesArgs args = new TorsaNexChannelGenerated.SaveObjectChangesArgs();
        args.CreateIfMissing = createIfMissing;
        for (DatabaseObject object : objects) {
            object.setSaving(true);
            TorsaNexChannelGenerated.BigDBObject changes = new TorsaNexChannelGenerated.BigDBObject();
            changes.Table = object.getTable();
            changes.Key = object.getKey();
            // Without locking no version is sent, so no StaleVersion check is asked for.
            changes.Version = useOptimisticLocking ? object.getVersion() : null;
            // Sends every value the object's core holds.
            changes.Properties = BigDBValue.properties(object.core.getValues());
            args.Objects.add(changes);
        }
        return args;
    }

    /**
     * Takes each object's new version, and with refresh its content as the server stored it.
     */
    private void saved(boolean refresh, DatabaseObject[] objects, TorsaNexChannelGenerated.SaveObjectChangesOutput output) {
        for (int i = 0; i < objects.length; i++) {
            // Relies on the output listing objects in the order sent: entry i belongs to
            // objects[i].
            TorsaNexChannelGenerated.BigDBObject stored = output.Objects.get(i);
            objects[i].setVersion(stored.Version);
            if (refresh) {
                // Replaces the core rather than merging, so local values the server didn't return
                // are dropped.
                objects[i].core = new DatabaseCore.ObjectDatabaseCore(stored.Properties);
            }
        }
    }

    private static void setSaving(DatabaseObject[] objects, boolean saving) {
        for (DatabaseObject object : objects) {
            object.setSaving(saving);
        }
    }
}
