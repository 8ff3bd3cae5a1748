/*
 * Stands in for the system content providers in tests. onCreate opens an in-memory SQLite database
 * and runs each statement that tables() returns, and query, insert and delete then work on the
 * table that table(uri) picks from the URI. Subclasses give the schema (Calendar, MediaStore) or
 * replace query with fixed rows (Contacts). update changes nothing and returns 0, and getType
 * returns null.
 */
package com.hp.marykay;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The OS's content providers, played by an in-memory database with the columns the app uses: a table per first path segment. */
public class FakeProvider extends ContentProvider {
    /**
     * Set only in onCreate, so query, insert and delete need onCreate to have run first.
     */
    protected SQLiteDatabase db;

    /** The CREATE TABLE statements. */
    protected String[] tables() {
        // The base provider creates no tables; subclasses return their statements here, and
        // onCreate runs them in order.
        return new String[0];
    }

    protected String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public boolean onCreate() {
        // A null factory gives an in-memory database that lives only as long as this provider
        // object.
        db = SQLiteDatabase.create(null);
        for (String table : tables()) {
            db.execSQL(table);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The selection, its args and the sort order pass straight through, with no grouping or
        // having clause.
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The given selection and args are ignored; only the row whose _id equals the URI's last
        // segment is deleted, so a URI ending in /events/7 removes row 7.
        return db.delete(table(uri), "_id = ?", new String[] { uri.getLastPathSegment() });
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** com.android.calendar: the calendars and events the calendar service writes. */
    public static class Calendar extends FakeProvider {
        @Override
        protected String[] tables() {
            return new String[] { "CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, name TEXT,"
                    + " calendar_displayName TEXT, calendar_access_level INTEGER, ownerAccount TEXT, visible INTEGER, sync_events INTEGER)",
                    "CREATE TABLE events (_id INTEGER PRIMARY KEY, dtstart INTEGER, title TEXT, allDay INTEGER, description TEXT,"
                    + " eventTimezone TEXT, calendar_id INTEGER, rrule TEXT, duration TEXT, hasAlarm INTEGER)" };
        }
    }

    /** The device's picture gallery: MediaStore images. */
    public static class MediaStore extends FakeProvider {
        @Override
        protected String[] tables() {
            return new String[] { "CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                    + " datetaken INTEGER, mime_type TEXT)" };
        }

        @Override
        protected String table(Uri uri) {
            return "images";
        }
    }

    /** com.android.contacts with one contact, 12, whose phone row is 30. */
    public static class Contacts extends FakeProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Contacts never touches db, which has no tables here; each answer is a fresh
            // MatrixCursor chosen by the exact path.
            String path = uri.getPath();
            MatrixCursor c;
            if (path.equals("/contacts/12/data")) {
                c = new MatrixCursor(new String[] { "data2", "data3", "data5" });
                c.addRow(new Object[] { "Anna", "Petrova", "S" });
            } else if (path.equals("/data/emails")) {
                c = new MatrixCursor(new String[] { "data1" });
                // args is read without a check, so a query on /data/emails needs at least one
                // selection argument; any id but "12" returns the column with no rows.
                if ("12".equals(args[0])) {
                    c.addRow(new Object[] { "anna@example.com" });
                }
            } else {
                c = new MatrixCursor(new String[] { "display_name", "data1", "contact_id" });
                // Both /data/30 and /data/phones/30 match; any other path, such as
                // /data/phones/31, gets these columns and no row.
                if (path.matches("/data/(phones/)?30")) {
                    c.addRow(new Object[] { "Anna Petrova", "+7 900 123", "12" });
                }
            }
            return c;
        }
    }
}
