package com.nordavan.camera.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import f.a.f_2
import f.a.j_2

@Dao
interface MediaFileDao {

    @Query("SELECT * FROM media_file")
    fun getAll(): f_2<List<MediaFileEntity>>

    @Insert
    fun insert(mediaFile: MediaFileEntity): Long

    @Delete
    fun delete(mediaFile: MediaFileEntity): Int

    /**
     * videoUri is the primary key, so at most one row can match.
     */
    @Query("SELECT * FROM media_file WHERE videoUri = :videoUri LIMIT 1")
    fun observeByVideoUri(videoUri: String): f_2<MediaFileEntity?>

    @Query("SELECT * FROM media_file WHERE videoUri = :videoUri LIMIT 1")
    fun findByVideoUri(videoUri: String): j_2<MediaFileEntity>

    /**
     * Matches on fid, which is not the key; returns the number of rows changed, zero when none
     * match.
     */
    @Query("UPDATE media_file SET title=:title, description=:description WHERE fid = :fid")
    fun updateTitleAndDescription(fid: Long, title: String, description: String) : Int
}
