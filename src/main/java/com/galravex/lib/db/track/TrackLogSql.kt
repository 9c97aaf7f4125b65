/*
 * Keeps JSON records in one SQLite table. insert adds a row, query returns all rows oldest first,
 * and delete empties the table. All three lock this object, so they never interleave.
 * SDKContextHolder.init must run first, since the database is opened on its application context.
 */
package com.galravex.lib.db.track

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galravex.lib.SDKContextHolder

/**
 * Track records kept until the log store's credentials arrive.
 */
object TrackLogSql {
    private const val TABLE = "track_log"

    private class Helper(context: Context) : SQLiteOpenHelper(context, "galravex_track.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, param_json TEXT NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private var helper: Helper? = null
    private var helperContext: Context? = null

    @Synchronized
    private fun database(): SQLiteDatabase {
        val context = SDKContextHolder.getApplicationContext()
        // A new application context gets a new helper, so the database is opened on whichever
        // context is current.
        if (helper == null || helperContext !== context) {
            helper = Helper(context)
            helperContext = context
        }
        return helper!!.writableDatabase
    }

    @Synchronized
    fun insert(json: String) {
        database().insert(TABLE, null, ContentValues().apply { put("param_json", json) })
    }

    @Synchronized
    fun query(): List<TrackLogEntity> {
        val list = ArrayList<TrackLogEntity>()
        // Ordered by the auto-increment id, which is insertion order.
        database().query(TABLE, arrayOf("id", "param_json"), null, null, null, null, "id").use {
            while (it.moveToNext()) list.add(TrackLogEntity(it.getLong(0), it.getString(1)))
        }
        return list
    }

    @Synchronized
    fun delete() {
        // Clears every row, including any inserted after the last query.
        database().delete(TABLE, null, null)
    }
}
