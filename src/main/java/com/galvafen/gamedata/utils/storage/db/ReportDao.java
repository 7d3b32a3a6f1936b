/*
 * Keeps report payloads in the report_data table and hands them out one at a time. insert adds
 * rows with a zero count, and queryAll loads every row. pollNext drains an in-memory snapshot
 * taken from queryAll and writes each taken row's incremented count back through
 * updateReportCount. The snapshot is shared state that is refilled only once it is empty, so rows
 * inserted or deleted after a load are not seen by pollNext until then. Failures never propagate;
 * they are logged or printed.
 */
package com.galvafen.gamedata.utils.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvafen.gamedata.utils.storage.db.model.ReportRecord;

import java.util.ArrayList;

public class ReportDao {
    private final String tableName = "report_data";
    private SQLiteDatabase database;
    /**
     * Snapshot consumed front to back by pollNext; null until the first poll.
     */
    private ArrayList<ReportRecord> cache;

    public ReportDao(SQLiteDatabase database) {
        this.database = database;
    }

    public long insert(String data) {
        try {
            ContentValues values = new ContentValues();
            values.put("data", data);
            values.put("report_count", 0);
            values.put("report_state", -1);
            // Gives the new row id, or -1. SQLiteDatabase.insert itself returns -1 on a failed
            // insert instead of throwing, so callers see -1 either way.
            return this.database.insert("report_data", null, values);
        } catch (SQLException e) {
            Log.i("err", "insert failed");
            return -1L;
        }
    }

    public ArrayList<ReportRecord> queryAll() {
        ArrayList<ReportRecord> list = new ArrayList<>();
        try {
            Cursor cursor = this.database.query("report_data", null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ReportRecord record = new ReportRecord();
                    // report_state is not read back, so records carry only id, data and count.
                    record.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    record.setData(cursor.getString(cursor.getColumnIndex("data")));
                    record.setReportCount(cursor.getInt(cursor.getColumnIndex("report_count")));
                    list.add(record);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty when the table has no rows or the query fails. If a read fails partway, the rows
        // read so far are returned.
        return list;
    }

    public void deleteById(int id) {
        try {
            this.database.delete("report_data", "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateReportCount(int id, int reportCount) {
        try {
            ContentValues values = new ContentValues();
            values.put("report_count", reportCount);
            this.database.update("report_data", values, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Takes the next cached record (reloading the cache when empty) and persists its incremented report count.
    public ReportRecord pollNext() {
        if (this.cache == null || this.cache.size() == 0) {
            this.cache = queryAll();
        }
        // Still empty right after a reload means the table has no rows, so null is returned.
        if (this.cache.size() == 0) {
            return null;
        }
        ReportRecord record = this.cache.get(0);
        // The count is raised in memory and then persisted: a row loaded with count 2 is returned
        // with 3, and the table also holds 3. The removal that follows means each loaded row is
        // handed out once per snapshot.
        record.incrementReportCount();
        updateReportCount(record.getId(), record.getReportCount());
        this.cache.remove(0);
        return record;
    }
}
