package com.brisario.mobileprotect.model

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The SQLite store of the events that wait for upload.
 */
class MobileProtectDbHandler private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_SDK_EVENTS ($KEY_ID TEXT PRIMARY KEY, $KEY_TYPE TEXT NOT NULL, " +
                "$KEY_TIMESTAMP INTEGER NOT NULL, $KEY_CONTEXT TEXT NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_SDK_EVENTS")
        onCreate(db)
    }

    fun addSdkEvent(event: SdkEvent) {
        val values = ContentValues().apply {
            put(KEY_ID, event.eventId)
            put(KEY_TYPE, event.eventType)
            put(KEY_TIMESTAMP, event.eventTimeStamp)
            put(KEY_CONTEXT, event.eventContext.getEventContextJson().toString())
        }
        writableDatabase.insert(TABLE_SDK_EVENTS, null, values)
    }

    /**
     * Oldest first.
     */
    val allSdkEvents: List<SdkEvent>
        get() = readableDatabase.query(
            TABLE_SDK_EVENTS, arrayOf(KEY_ID, KEY_TYPE, KEY_TIMESTAMP, KEY_CONTEXT),
            null, null, null, null, "$KEY_TIMESTAMP ASC"
        ).use { cursor ->
            val events = mutableListOf<SdkEvent>()
            while (cursor.moveToNext()) {
                events.add(
                    SdkEvent(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getLong(2),
                        EventContext(cursor.getString(3))
                    )
                )
            }
            events
        }

    /**
     * Deletes exactly the given events, in one transaction.
     */
    fun deleteMultipleSdkEvents(events: List<SdkEvent>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            for (event in events) {
                db.delete(TABLE_SDK_EVENTS, "$KEY_ID = ?", arrayOf(event.eventId))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        private const val DATABASE_NAME = "mobileprotect.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE_SDK_EVENTS = "sdk_events"
        private const val KEY_ID = "event_id"
        private const val KEY_TYPE = "event_type"
        private const val KEY_TIMESTAMP = "event_timestamp"
        private const val KEY_CONTEXT = "event_context"

        @Volatile
        private var instance: MobileProtectDbHandler? = null

        @JvmStatic
        fun getInstance(context: Context): MobileProtectDbHandler =
            instance ?: synchronized(this) {
                instance ?: MobileProtectDbHandler(context.applicationContext).also { instance = it }
            }
    }
}
