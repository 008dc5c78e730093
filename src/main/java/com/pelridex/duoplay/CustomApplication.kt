/*
 * Runs at startup to set process-wide state: the application becomes the static context, then Room
 * builds the database into DB.INSTANCE.
 */
package com.pelridex.duoplay

import android.app.Application
import android.content.Context
import com.pelridex.duoplay.database.DB
import androidx.room.Room

class CustomApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        DB.INSTANCE = Room.databaseBuilder(getAppContext(), DB::class.java, "database")
            .fallbackToDestructiveMigration()
            .build()
    }



    companion object{
        lateinit var context: Context
        /**
         * Throws UninitializedPropertyAccessException if called before onCreate() assigns context.
         */
        fun getAppContext():Context{
            return context
        }
    }



}
