/*
 * Room database holding only the media_file table, at schema version 5.
 */
package com.nordavan.camera.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [MediaFileEntity::class], version = 5)
abstract class RumbleDatabase : RoomDatabase() {

    abstract fun mediaFileDao(): MediaFileDao
}
