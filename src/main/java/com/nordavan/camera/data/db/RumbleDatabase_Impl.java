/*
 * Implements the Room database for a single media_file table. createOpenHelper wires up a
 * RoomOpenHelper delegate that creates, drops, validates and opens the schema at version 5, and
 * Room reaches SQLite through the helper it returns. createInvalidationTracker registers
 * media_file so that observers learn of changes, clearAllTables empties the table, and
 * mediaFileDao builds one DAO bound to this database on first use and caches it. On open, the
 * callbacks store the connection in mDatabase and start the invalidation tracker before any user
 * callbacks run.
 */
package com.nordavan.camera.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class RumbleDatabase_Impl extends RumbleDatabase {
    /**
     * Volatile so that the unsynchronized null check in mediaFileDao sees a DAO that another
     * thread has fully built.
     */
    private volatile MediaFileDao _mediaFileDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 5 is the schema version, and a file stored at any other version goes through
        // RoomOpenHelper's migration handling.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // videoUri is the primary key, so two rows for the same URI cannot exist together,
                // while fid is only a non-null integer; IF NOT EXISTS keeps a second run from
                // failing.
                db.execSQL("CREATE TABLE IF NOT EXISTS `media_file` (`fid` INTEGER NOT NULL, `videoUri` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `licenceId` INTEGER NOT NULL, `tags` TEXT NOT NULL, `recordedBy` TEXT NOT NULL, `recordedLocation` TEXT NOT NULL, `recordedWhen` TEXT NOT NULL, `shareUrl` TEXT NOT NULL, `thumb` TEXT NOT NULL, PRIMARY KEY(`videoUri`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // room_master_table keeps one row, id 42, holding the schema's identity hash.
                // INSERT OR REPLACE overwrites that row, and later opens compare it with the hash
                // given to RoomOpenHelper below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6fd552511b8e60afaf61724b6f7555b7')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `media_file`");
                // Callbacks learn of the destructive migration only after the table has been
                // dropped.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set first, so the invalidation tracker and the callbacks both work
                // on this connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes any FTS sync triggers before migration runs; this schema lists no FTS
                // shadow tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected shape of media_file: eleven columns, all NOT NULL, with videoUri at
                // primary-key position 1, every other column at 0, and no foreign keys or indices.
                final HashMap<String, TableInfo.Column> _columnsMediaFile = new HashMap<String, TableInfo.Column>(11);
                _columnsMediaFile.put("fid", new TableInfo.Column("fid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMediaFile.put("videoUri", new TableInfo.Column("videoUri", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMediaFile.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMediaFile.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMediaFile.put("licenceId", new TableInfo.Column("licenceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMediaFile.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMediaFile.put("recordedBy", new TableInfo.Column("recordedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMediaFile.put("recordedLocation", new TableInfo.Column("recordedLocation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMediaFile.put("recordedWhen", new TableInfo.Column("recordedWhen", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMediaFile.put("shareUrl", new TableInfo.Column("shareUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMediaFile.put("thumb", new TableInfo.Column("thumb", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMediaFile = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMediaFile = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMediaFile = new TableInfo("media_file", _columnsMediaFile, _foreignKeysMediaFile, _indicesMediaFile);
                // TableInfo.read inspects the live table, and any difference in columns, types,
                // nullability, key positions, foreign keys or indices makes the equals check below
                // fail.
                final TableInfo _existingMediaFile = TableInfo.read(db, "media_file");
                if (! _infoMediaFile.equals(_existingMediaFile)) {
                    // The message names the entity class and prints both shapes, so a mismatch can
                    // be traced to the column that differs.
                    return new RoomOpenHelper.ValidationResult(false, "media_file(com.nordavan.camera.data.db.MediaFileEntity).\n"
                            + " Expected:\n" + _infoMediaFile + "\n"
                            + " Found:\n" + _existingMediaFile);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6fd552511b8e60afaf61724b6f7555b7", "7611f5af0128fa9506f27baf6589706c");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        // The factory in the configuration builds the actual helper, so the caller's configuration
        // decides which SQLite implementation sits underneath.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only media_file is observed; the empty maps mean there are no FTS shadow tables and no
        // views whose reads depend on it.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "media_file");
    }

    @Override
    public void clearAllTables() {
        // Rejects a call made on the main thread, since the delete, checkpoint and VACUUM below
        // all block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Deletes every row but keeps the table and its schema.
            _db.execSQL("DELETE FROM `media_file`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally so that a failed delete still ends the transaction;
            // because setTransactionSuccessful was never reached, the delete rolls back.
            super.endTransaction();
            // A full WAL checkpoint copies logged pages into the main file, and VACUUM then
            // rebuilds the file to release freed space. SQLite refuses VACUUM inside a
            // transaction, so the check skips it while an outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MediaFileDao mediaFileDao() {
        // Double-checked locking: the fast path returns the cached DAO without taking the lock,
        // and the second check inside synchronized stops two threads from each building a DAO.
        if (_mediaFileDao != null) {
            return _mediaFileDao;
        } else {
            synchronized(this) {
                if(_mediaFileDao == null) {
                    _mediaFileDao = new MediaFileDaoImpl(this);
                }
                return _mediaFileDao;
            }
        }
    }
}
