package com.pelridex.duoplay.database

import dao.FavoriteDao
import dao.ItemDao
import h1.b0_2

abstract class DB : b0_2() {
    abstract fun itemDao(): ItemDao

    abstract fun favoriteDao(): FavoriteDao

    companion object {
        /**
         * Stays null until something assigns it, so readers must handle null.
         */
        var instance: DB? = null
    }
}
