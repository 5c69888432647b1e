/*
 * Room access to the media_file table: inserting, deleting and listing saved recordings, looking
 * one up by its video URI, and updating title and description by fid.
 */
package com.nordavan.camera.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import io.reactivex.Flowable
import io.reactivex.Maybe

@Dao
interface MediaFileDao {

    @Query("SELECT * FROM media_file")
    fun getAll(): Flowable<List<MediaFileEntity>>

    @Insert
    fun insert(mediaFile: MediaFileEntity): Long

    @Delete
    fun delete(mediaFile: MediaFileEntity): Int

    /**
     * Both lookups match on videoUri, the primary key; the Flowable form re-emits when the table
     * changes, while the Maybe completes empty if no row matches.
     */
    @Query("SELECT * FROM media_file WHERE videoUri = :videoUri LIMIT 1")
    fun observeByVideoUri(videoUri: String): Flowable<MediaFileEntity>

    @Query("SELECT * FROM media_file WHERE videoUri = :videoUri LIMIT 1")
    fun findByVideoUri(videoUri: String): Maybe<MediaFileEntity>

    @Query("UPDATE media_file SET title=:title, description=:description WHERE fid = :fid")
    fun updateTitleAndDescription(fid: Long, title: String, description: String) : Int
}
