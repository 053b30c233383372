/*
 * Wraps the queued events table with insert, count, delete and read-all operations, each opening
 * the database through one helper created from the Context. Rows added by insertRetryMsg come back
 * from getAllEvents as EventsFromDbModel, whose id is the key deleteEvent removes by.
 */
package com.pritenix.android.collector.basecollector.sqLiteDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SqLiteFunctions {
    private DBHelper dbHelper;

    public SqLiteFunctions(Context context) {
        dbHelper = new DBHelper(context);
    }

    public boolean insertRetryMsg(String retryMsg) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DbConstants.COLUMN_EVENTS, retryMsg);
        // Only the events column is set, so SQLite assigns the id.
        db.insert(DbConstants.TABLE_SENDING_EVENTS, null, contentValues);
        return true;
    }

    public int numberOfRows() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // queryNumEntries returns a long count, narrowed to int here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, DbConstants.TABLE_SENDING_EVENTS);
        return numRows;
    }

    public Integer deleteEvent(Integer id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows removed, 0 when no row has that id.
        return db.delete(DbConstants.TABLE_SENDING_EVENTS,
                DbConstants.COLUMN_ID + " = ? ",
                new String[] { Integer.toString(id) });
    }

    public ArrayList<EventsFromDbModel> getAllEvents() {
        ArrayList<EventsFromDbModel> array_list = new ArrayList<EventsFromDbModel>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No ORDER BY is given, so row order is whatever SQLite returns.
        Cursor res = db.rawQuery("select * from " + DbConstants.TABLE_SENDING_EVENTS, null);
        // On an empty table the cursor is already after last, so the loop is skipped and an empty
        // list is returned.
        res.moveToFirst();

        while (!res.isAfterLast()) {
            EventsFromDbModel eventsFromDbModel = new EventsFromDbModel(res.getString(res.getColumnIndex(
                    DbConstants.COLUMN_EVENTS)), res.getInt(res.getColumnIndex(DbConstants.COLUMN_ID)));
            array_list.add(eventsFromDbModel);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }
}
