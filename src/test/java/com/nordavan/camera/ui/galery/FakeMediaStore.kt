/*
 * Serves video rows from an in-memory SQLite table. Inserts and deletes notify the external video
 * URI, and each query cursor watches that URI, so screens holding a cursor learn of changes. A URI
 * for a single item becomes an id match, while other URIs use the caller's selection.
 */
package com.nordavan.camera.ui.galery

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/** The phone's MediaStore in the tests: its video table, the files behind the rows, change notifications. */
class FakeMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // create(null) opens an in-memory database, so each newly installed provider starts with
        // an empty table.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, duration INTEGER, " +
                "_size INTEGER, datetaken INTEGER, _data TEXT, mime_type TEXT)")
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            db.query("video", projection, where(uri, selection), args(uri, args), null, null, sort)
                    .apply { setNotificationUri(context!!.contentResolver, VIDEOS) }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Copying the values leaves the caller's object unchanged when size and date are added.
        val row = ContentValues(values)
        // As the media scanner does: the size is the file's.
        row.getAsString(MediaStore.Video.Media.DATA)?.let { row.put(MediaStore.Video.Media.SIZE, File(it).length()) }
        // datetaken is the insertion time, overriding any value the caller passed.
        row.put("datetaken", System.currentTimeMillis())
        val id = db.insert("video", null, row)
        context!!.contentResolver.notifyChange(VIDEOS, null)
        return ContentUris.withAppendedId(VIDEOS, id)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
            db.delete("video", where(uri, selection), args(uri, args)).also { context!!.contentResolver.notifyChange(VIDEOS, null) }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun getType(uri: Uri) = "video/mp4"

    /**
     * Opens the file at the row's stored path read-only, whatever mode is asked. A URI with no row
     * gives a null path, which makes the File constructor throw.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(path(uri)), ParcelFileDescriptor.MODE_READ_ONLY)

    fun path(uri: Uri): String? = query(uri, arrayOf(MediaStore.Video.Media.DATA), null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null }

    /**
     * Rows are ordered by _id, so the names come back in insertion order.
     */
    fun names(): List<String> = query(VIDEOS, arrayOf(MediaStore.Video.Media.DISPLAY_NAME), null, null, "_id")
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /** A video the phone holds: a file of the given bytes and its row. */
    fun add(dir: File, name: String, durationMs: Long, bytes: Int = 1000): Uri {
        val file = File(dir, name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }
        return insert(VIDEOS, ContentValues().apply {
            put(MediaStore.Video.Media.DATA, file.path)
            put(MediaStore.Video.Media.DISPLAY_NAME, name)
            put(MediaStore.Video.Media.DURATION, durationMs)
        })
    }

    /**
     * A URI whose last segment is all digits counts as a single row; the collection URI ends in a
     * word, so it keeps the caller's selection.
     */
    private fun isItem(uri: Uri) = uri.lastPathSegment!!.all { it.isDigit() }
    private fun where(uri: Uri, selection: String?) = if (isItem(uri)) "_id = ?" else selection
    private fun args(uri: Uri, args: Array<String>?) = if (isItem(uri)) arrayOf(uri.lastPathSegment!!) else args

    companion object {
        val VIDEOS: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        /**
         * Registers the provider under the media authority, so resolver calls on the video URIs
         * reach it.
         */
        fun install(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
    }
}
