/*
 * Room database with tables for favorite items and seen chapters, reached through its DAOs on one
 * process-wide instance.
 */
package com.pelridex.duoplay.database

import androidx.room.Database
import androidx.room.RoomDatabase
import app.catalog.FavoriteItem
import dao.FavoriteDao
import dao.ItemDao
import dao.SeenChapter

/**
 * With exportSchema set to false, Room writes no schema file for this version.
 */
@Database(entities = [FavoriteItem::class, SeenChapter::class], version = 1, exportSchema = false)
abstract class DB : RoomDatabase() {
    abstract fun itemDao(): ItemDao

    abstract fun favoriteDao(): FavoriteDao

    companion object {
        /**
         * Built by CustomApplication when the process starts.
         */
        lateinit var INSTANCE: DB
    }
}
