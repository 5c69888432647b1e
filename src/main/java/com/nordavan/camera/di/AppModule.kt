/*
 * Supplies app-wide objects built from the RumbleApp it holds: system handles, reactive shared
 * preferences, the Room database and its DAO, a reactive content-resolver wrapper and a stored
 * account overview. Several providers depend on others. provideDao needs the database from
 * provideDatabase, and provideBriteContentResolver joins the SqlBrite instance with the content
 * resolver.
 */
package com.nordavan.camera.di

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import androidx.room.Room
import com.google.gson.GsonBuilder
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.account.AccountOverviewDto
import com.nordavan.camera.data.address.GsonConverter
import com.nordavan.camera.data.db.MediaFileDao
import com.nordavan.camera.data.db.RumbleDatabase
import com.nordavan.camera.utils.BooleanTypeAdapter

class AppModule(private val app: RumbleApp) {

    fun provideApp() = app

    fun provideAssetManager(): AssetManager = app.assets

    fun provideContentResolver(): ContentResolver = app.contentResolver

    fun provideSqlBrite(): com.squareup.sqlbrite3.SqlBrite = com.squareup.sqlbrite3.SqlBrite.Builder().build()

    /**
     * Wraps the private "user_store" preferences file, so values are visible only to this app.
     */
    fun provideRxSharedPreferences(app: RumbleApp): com.f2prateek.rx.preferences2.RxSharedPreferences =
        com.f2prateek.rx.preferences2.RxSharedPreferences.create(app.getSharedPreferences("user_store", Context.MODE_PRIVATE))

    /**
     * If the schema version changes without a migration, fallbackToDestructiveMigration makes Room
     * drop and recreate the tables, and all stored media entries are lost.
     */
    fun provideDatabase(app: RumbleApp): RumbleDatabase {
        return Room.databaseBuilder(app, RumbleDatabase::class.java, "rumble_database")
            .fallbackToDestructiveMigration()
            .build()
    }

    fun provideDao(database: RumbleDatabase): MediaFileDao = database.mediaFileDao()

    fun provideBriteContentResolver(
        sqlBrite: com.squareup.sqlbrite3.SqlBrite,
        contentResolver: ContentResolver
    ): com.squareup.sqlbrite3.BriteContentResolver {
        // Queries through the wrapped resolver are scheduled on the io scheduler, not the caller's
        // thread.
        return sqlBrite.wrapContentProvider(contentResolver, io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * Each call creates a new preferences wrapper and Gson. The overview is stored as JSON under
     * key "account_overview" in a file of the same name.
     */
    fun provideAccountOverviewPrefs(): com.f2prateek.rx.preferences2.Preference<AccountOverviewDto> {
        val prefs = com.f2prateek.rx.preferences2.RxSharedPreferences.create(app.getSharedPreferences("account_overview", Context.MODE_PRIVATE))
        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapter(java.lang.Boolean.TYPE, BooleanTypeAdapter())

        val gson = gsonBuilder.create()
        // Returned when nothing is stored yet. All numbers are zero, and the first field is the
        // string "0.0", not a number.
        val defaultValue = AccountOverviewDto("0.0", 0, 0, 0.0, 0.0, 0.0, 0.0, 0.0)
        return prefs.getObject("account_overview", defaultValue, GsonConverter(gson, AccountOverviewDto::class.java))
    }

}
