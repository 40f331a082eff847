/*
 * Caches contacts in SQLite as JSON text. findByPuid reads one row and lets Gson rebuild the
 * person; save serializes with the same Gson and upserts by puid. The helper opens the database
 * lazily on first use, creating the table at version 1.
 */
package app.contacts.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.gson.Gson;

/**
 * The local contacts database: one row per person, keyed by puid, holding the person as JSON.
 * Lookups hit the disk, so they belong off the main thread.
 */
public class ContactsDao {
    private static final String DB_NAME = "contacts.db";
    private static final String TABLE = "contacts";

    /**
     * Replaced when getInstance sees a different application context, so the DAO always holds the
     * application context rather than an activity.
     */
    private static ContactsDao instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    private final Gson gson = new Gson();

    private ContactsDao(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (puid TEXT PRIMARY KEY, json TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The one ContactsDao of the application.
     */
    public static synchronized ContactsDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing by identity means repeated calls with the same application reuse one helper
        // and its open database.
        if (instance == null || instance.context != app) {
            instance = new ContactsDao(app);
        }
        return instance;
    }

    /**
     * The stored person with this puid, or null.
     */
    public ContactPersonInfo findByPuid(String puid) {
        // Returns early on null, since the query's selection arguments cannot hold null.
        if (puid == null) {
            return null;
        }
        // try-with-resources closes the cursor on every path; the database itself stays open in
        // the helper.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"json"},
                "puid = ?", new String[]{puid}, null, null, null)) {
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), ContactPersonInfo.class) : null;
        }
    }

    /**
     * Same as {@link #findByPuid(String)}.
     */
    public ContactPersonInfo getByPuid(String puid) {
        return findByPuid(puid);
    }

    /**
     * Same as {@link #findByPuid(String)}.
     */
    public ContactPersonInfo getContact(String puid) {
        return findByPuid(puid);
    }

    /**
     * Stores the person, replacing the one stored under the same puid.
     */
    public void save(ContactPersonInfo person) {
        ContentValues values = new ContentValues();
        values.put("puid", person.getPuid());
        values.put("json", gson.toJson(person));
        // CONFLICT_REPLACE deletes the old row with that puid and inserts the new one, so a save
        // acts as insert-or-update.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
