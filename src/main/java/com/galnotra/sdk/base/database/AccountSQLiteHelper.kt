/*
 * Opens a version-1 SQLite database with an accounts table that maps app_uid to app_token, and
 * offers lookup and delete by app_uid. One helper is created lazily for the process, from the
 * context given on the first call.
 */
package com.galnotra.sdk.base.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galnotra.sdk.base.model.User

/** The accounts table an older SDK version saved; auto-login reads and deletes its rows. */
class AccountSQLiteHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, "lilith_sdk_accounts.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) =
        db.execSQL("CREATE TABLE $TABLE (app_uid INTEGER PRIMARY KEY, app_token TEXT NOT NULL)")

    /**
     * Any version change drops the table and all its rows before recreating it.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    /**
     * app_uid is the primary key, so at most one row matches. That row's token makes the User, and
     * no row gives null; use closes the cursor in both cases.
     */
    fun queryAccountByAppUID(appUid: Long): User? =
        readableDatabase.query(TABLE, arrayOf("app_token"), "app_uid = ?", arrayOf(appUid.toString()), null, null, null)
            .use { if (it.moveToFirst()) User(appUid, it.getString(0)) else null }

    /**
     * Returns the number of rows deleted: 0 or 1.
     */
    fun deleteAccountByAppUID(appUid: Long) =
        writableDatabase.delete(TABLE, "app_uid = ?", arrayOf(appUid.toString()))

    companion object {
        private const val TABLE = "accounts"
        private var instance: AccountSQLiteHelper? = null

        // The first call needs a non-null context or throws NullPointerException. Later calls
        // ignore the context they are given.
        @Synchronized
        fun getInstance(context: Context?): AccountSQLiteHelper =
            instance ?: AccountSQLiteHelper(context!!.applicationContext).also { instance = it }
    }
}
