package com.pelridex.duoplay

import android.app.Application
import android.content.Context
import com.pelridex.duoplay.database.DB
import h1.a0_2

class CustomApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // context must be assigned first, because getAppContext() below reads the lateinit field
        // and would throw.
        context = this
        // The database is built only while DB.instance is still null.
        if (DB.instance == null) {
            val builder = a0_2.a(getAppContext(), DB::class.java, "database")
            builder.h = false
            builder.i = true
            DB.instance = builder.b()
        }
    }



    companion object{
        lateinit var context: Context
        fun getAppContext():Context{
            return context
        }
    }



}
