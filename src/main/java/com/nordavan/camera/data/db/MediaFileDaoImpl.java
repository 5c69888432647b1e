/*
 * Maps MediaFileEntity objects to and from rows of the media_file table through a RoomDatabase
 * handed in by the caller. The constructor prepares three reusable statements: an insert of all
 * eleven columns, a delete keyed on videoUri, and an update of title and description keyed on fid.
 * Each write runs in its own transaction and commits only if the statement returns without
 * throwing. Reads look rows up either by videoUri or across the whole table and build entities
 * from the cursor columns, matched by name. The observe and list reads re-run whenever media_file
 * changes; the find read runs once per subscription.
 */
package com.nordavan.camera.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All writes and reads share the one database given to the constructor, so they take part in its
 * transactions and table-change tracking.
 */
public final class MediaFileDaoImpl implements MediaFileDao {
  /**
   * Used by every method to open transactions and run queries; the adapters and the shared
   * statement below are built on it too.
   */
  private final RoomDatabase database;

  /**
   * Prepared once and reused by insert, so every insert binds the same eleven placeholders in the
   * same order.
   */
  private final EntityInsertionAdapter<MediaFileEntity> insertionAdapter;

  /**
   * Matches rows on videoUri only, so deleting an entity removes every row with that videoUri,
   * whatever its fid.
   */
  private final EntityDeletionOrUpdateAdapter<MediaFileEntity> deletionAdapter;

  /**
   * Reused by updateTitleAndDescription, which must hand the statement back after each use.
   */
  private final SharedSQLiteStatement updateStatement;

  /**
   * Only builds the statement holders here; no SQL runs until one of the DAO methods is called.
   */
  public MediaFileDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<MediaFileEntity>(database) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint conflict throws instead of replacing or skipping the row,
        // and the caller's transaction is then rolled back.
        return "INSERT OR ABORT INTO `media_file` (`fid`,`videoUri`,`title`,`description`,`licenceId`,`tags`,`recordedBy`,`recordedLocation`,`recordedWhen`,`shareUrl`,`thumb`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaFileEntity value) {
        // The bind positions follow the column list exactly: 1 is fid, 2 is videoUri, and so on up
        // to 11 for thumb. Reordering either one alone would write values into the wrong columns.
        stmt.bindLong(1, value.getFid());
        if (value.getVideoUri() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVideoUri());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // licenceId is a primitive, so it is always bound as a number and never as NULL.
        stmt.bindLong(5, value.getLicenceId());
        if (value.getTags() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTags());
        }
        if (value.getRecordedBy() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRecordedBy());
        }
        if (value.getRecordedLocation() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRecordedLocation());
        }
        if (value.getRecordedWhen() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRecordedWhen());
        }
        if (value.getShareUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getShareUrl());
        }
        if (value.getThumb() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getThumb());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MediaFileEntity>(database) {
      @Override
      public String createQuery() {
        // In SQL, comparing with NULL never matches, so an entity whose videoUri is null deletes
        // nothing.
        return "DELETE FROM `media_file` WHERE `videoUri` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaFileEntity value) {
        // Only videoUri is bound; no other field of the entity affects which rows are removed.
        if (value.getVideoUri() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoUri());
        }
      }
    };
    this.updateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Placeholders are title, description, fid in that order, and updateTitleAndDescription
        // binds 1, 2 and 3 to match.
        final String _query = "UPDATE media_file SET title=?, description=? WHERE fid = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final MediaFileEntity mediaFileEntity) {
    // Fails fast when the call is made in a context where a blocking transaction is not allowed,
    // before any statement runs.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the new row id. If this throws, setTransactionSuccessful is skipped and
      // endTransaction rolls the insert back.
      long _result = insertionAdapter.insertAndReturnId(mediaFileEntity);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int delete(final MediaFileEntity mediaFileEntity) {
    database.assertNotSuspendingTransaction();
    int _total = 0;
    database.beginTransaction();
    try {
      // handle returns the number of rows the delete removed, for example 0 when no row has that
      // videoUri; the sum starts at 0 so this is the final count.
      _total +=deletionAdapter.handle(mediaFileEntity);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flowable<MediaFileEntity> observeByVideoUri(final String videoUri) {
    // LIMIT 1 means at most one entity comes back even if several rows share the videoUri; which
    // one is not fixed, as there is no ORDER BY.
    final String _sql = "SELECT * FROM media_file WHERE videoUri = ? LIMIT 1";
    // The argument is bound once, here, when the method is called; every re-query of the returned
    // Flowable reuses the same binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (videoUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoUri);
    }
    // Listing media_file makes the query run again after any write to that table, including
    // inserts and deletes of unrelated rows.
    return RxRoom.createFlowable(database, new String[]{"media_file"}, new Callable<MediaFileEntity>() {
      @Override
      protected void finalize() {
        // The query object is returned to its pool only when this callable is garbage-collected,
        // because the Flowable may re-run it at any time before then.
        _statement.release();
      }

      @Override
      public MediaFileEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter, but a
          // missing column throws here before any row is read.
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLicenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "licenceId");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfRecordedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedBy");
          final int _cursorIndexOfRecordedLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedLocation");
          final int _cursorIndexOfRecordedWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedWhen");
          final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shareUrl");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          final MediaFileEntity _result;
          // With no matching row the callable returns null instead of an entity.
          if(_cursor.moveToFirst()) {
            final long _tmpFid;
            _tmpFid = _cursor.getLong(_cursorIndexOfFid);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpLicenceId;
            _tmpLicenceId = _cursor.getInt(_cursorIndexOfLicenceId);
            final String _tmpTags;
            _tmpTags = _cursor.getString(_cursorIndexOfTags);
            final String _tmpRecordedBy;
            _tmpRecordedBy = _cursor.getString(_cursorIndexOfRecordedBy);
            final String _tmpRecordedLocation;
            _tmpRecordedLocation = _cursor.getString(_cursorIndexOfRecordedLocation);
            final String _tmpRecordedWhen;
            _tmpRecordedWhen = _cursor.getString(_cursorIndexOfRecordedWhen);
            final String _tmpShareUrl;
            _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
            final String _tmpThumb;
            _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            _result = new MediaFileEntity(_tmpFid,_tmpVideoUri,_tmpTitle,_tmpDescription,_tmpLicenceId,_tmpTags,_tmpRecordedBy,_tmpRecordedLocation,_tmpRecordedWhen,_tmpShareUrl,_tmpThumb);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public int updateTitleAndDescription(final long fid, final String title, final String description) {
    database.assertNotSuspendingTransaction();
    // The statement is borrowed from the shared holder and must be given back in the finally block
    // below, even on failure.
    final SupportSQLiteStatement _stmt = updateStatement.acquire();
    // Null title or description binds NULL, which clears that column instead of leaving it
    // unchanged.
    int _argIndex = 1;
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (description == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, description);
    }
    _argIndex = 3;
    // fid is bound last because it fills the WHERE placeholder, the third in the SQL.
    _stmt.bindLong(_argIndex, fid);
    // Returns the number of rows changed: 1 if a row has this fid, or 0 if none does, since the
    // result is not checked.
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      // Runs after endTransaction so the statement is released whether the update committed or
      // threw.
      updateStatement.release(_stmt);
    }
  }

  @Override
  public Flowable<List<MediaFileEntity>> getAll() {
    // No ORDER BY, so the list order is whatever SQLite returns and may differ between emissions.
    final String _sql = "SELECT * FROM media_file";
    // Zero arguments, so nothing is bound; the same query object serves every re-run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(database, new String[]{"media_file"}, new Callable<List<MediaFileEntity>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<MediaFileEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLicenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "licenceId");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfRecordedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedBy");
          final int _cursorIndexOfRecordedLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedLocation");
          final int _cursorIndexOfRecordedWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedWhen");
          final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shareUrl");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          // Sized from the row count so the list does not grow while it is filled; an empty table
          // yields an empty list, not null.
          final List<MediaFileEntity> _result = new ArrayList<MediaFileEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext reads row one first and returns
          // false once the rows run out.
          while(_cursor.moveToNext()) {
            final MediaFileEntity _item;
            final long _tmpFid;
            _tmpFid = _cursor.getLong(_cursorIndexOfFid);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpLicenceId;
            _tmpLicenceId = _cursor.getInt(_cursorIndexOfLicenceId);
            final String _tmpTags;
            _tmpTags = _cursor.getString(_cursorIndexOfTags);
            final String _tmpRecordedBy;
            _tmpRecordedBy = _cursor.getString(_cursorIndexOfRecordedBy);
            final String _tmpRecordedLocation;
            _tmpRecordedLocation = _cursor.getString(_cursorIndexOfRecordedLocation);
            final String _tmpRecordedWhen;
            _tmpRecordedWhen = _cursor.getString(_cursorIndexOfRecordedWhen);
            final String _tmpShareUrl;
            _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
            final String _tmpThumb;
            _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            _item = new MediaFileEntity(_tmpFid,_tmpVideoUri,_tmpTitle,_tmpDescription,_tmpLicenceId,_tmpTags,_tmpRecordedBy,_tmpRecordedLocation,_tmpRecordedWhen,_tmpShareUrl,_tmpThumb);
            _result.add(_item);
          }
          // A new list is built on each run, so each change to media_file produces a fresh list.
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Maybe<MediaFileEntity> findByVideoUri(final String videoUri) {
    // Same lookup as observeByVideoUri, but it runs once per subscription and does not watch the
    // table for changes.
    final String _sql = "SELECT * FROM media_file WHERE videoUri = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (videoUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoUri);
    }
    // RxJava's Maybe.fromCallable completes without a value when the callable returns null, so a
    // missing row becomes an empty Maybe rather than an error.
    return Maybe.fromCallable(new Callable<MediaFileEntity>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public MediaFileEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLicenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "licenceId");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfRecordedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedBy");
          final int _cursorIndexOfRecordedLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedLocation");
          final int _cursorIndexOfRecordedWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedWhen");
          final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shareUrl");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          final MediaFileEntity _result;
          // LIMIT 1 leaves at most one row, so only the first row is checked.
          if(_cursor.moveToFirst()) {
            final long _tmpFid;
            _tmpFid = _cursor.getLong(_cursorIndexOfFid);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpLicenceId;
            _tmpLicenceId = _cursor.getInt(_cursorIndexOfLicenceId);
            final String _tmpTags;
            _tmpTags = _cursor.getString(_cursorIndexOfTags);
            final String _tmpRecordedBy;
            _tmpRecordedBy = _cursor.getString(_cursorIndexOfRecordedBy);
            final String _tmpRecordedLocation;
            _tmpRecordedLocation = _cursor.getString(_cursorIndexOfRecordedLocation);
            final String _tmpRecordedWhen;
            _tmpRecordedWhen = _cursor.getString(_cursorIndexOfRecordedWhen);
            final String _tmpShareUrl;
            _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
            final String _tmpThumb;
            _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            _result = new MediaFileEntity(_tmpFid,_tmpVideoUri,_tmpTitle,_tmpDescription,_tmpLicenceId,_tmpTags,_tmpRecordedBy,_tmpRecordedLocation,_tmpRecordedWhen,_tmpShareUrl,_tmpThumb);
          } else {
            // A null videoUri also ends here, since the WHERE clause compares with NULL and
            // matches no row.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
