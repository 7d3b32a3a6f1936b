/*
 * Stores tag events in t_tags. flushPending moves everything pending in TagQueue into the table
 * inside one transaction, and insert shifts each record's timestamps by a stored offset before
 * writing. queryFirstPage reads back the 30 lowest-id rows, and deleteByIds removes rows by a
 * comma-separated id list. insert and flushPending lock the same instance, and the offset cached
 * in timeOffset is shared by all inserts.
 */
package com.galvafen.gamedata.utils.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvafen.gamedata.model.DataBaseParam;
import com.galvafen.gamedata.tracking.TagQueue;
import com.galvafen.gamedata.utils.storage.db.model.TagRecord;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.Vector;

public class TagDao {
    /**
     * Offset in milliseconds. 0 also means "not loaded", so a stored offset of 0 is read again on
     * every insert.
     */
    private long timeOffset = 0;
    private SQLiteDatabase database;
    public static final String constTable = "t_tags";
    /**
     * Every column except id is NOT NULL, so a record with a null string field fails to insert and
     * insert returns -1.
     */
    public static String createTableSql = "CREATE TABLE " + constTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT,code TEXT NOT NULL, comment TEXT NOT NULL, display TEXT NOT NULL, uuid TEXT NOT NULL, source TEXT NOT NULL, sid TEXT NOT NULL, eventTs BIGINT NOT NULL, time BIGINT NOT NULL );";
    private static final String idColumn = "id";
    private static final String codeColumn = "code";
    private static final String commentColumn = "comment";
    private static final String displayColumn = "display";
    private static final String timeColumn = "time";
    private static final String uuidColumn = "uuid";
    private static final String sourceColumn = "source";
    private static final String eventTsColumn = "eventTs";
    private static final String sidColumn = "sid";

    public TagDao(SQLiteDatabase database) {

        this.database = database;
    }

    public synchronized long insert(TagRecord record) {
        try {
            ContentValues values = new ContentValues();


            values.put(codeColumn, record.getCode());
            values.put(commentColumn, record.getComment());
            values.put(displayColumn, record.getDisplay());
            values.put(uuidColumn, record.getUuid());
            values.put(sourceColumn, record.getSource());
            values.put(sidColumn, record.getSid());
            // Stored timestamps are shifted by the persisted time offset, loaded lazily once.
            if (this.timeOffset == 0) {
                this.timeOffset = DataBaseParam.getInstance().getLong("data_key_time_offset", 0L);
            }
            // The offset is in milliseconds: time holds seconds, so it takes the offset in seconds.
            values.put(timeColumn, record.getTime() + this.timeOffset / 1000);
            values.put(eventTsColumn, record.getEventTs() + this.timeOffset);

            return this.database.insert(constTable, null, values);
        } catch (Exception e) {
            Log.i("err", "insert failed");
            e.printStackTrace();
            return -1L;
        }
    }

    public synchronized void flushPending() {
        try {
            this.database.beginTransaction();

            TagQueue queue = TagQueue.getInstance();

            // The loop runs over a copy taken before clearPending, not over the queue itself.
            Vector<TagRecord> tagRecords = new Vector<>(queue.getPending());
            queue.clearPending();

            for (TagRecord record : tagRecords) {
                // insert catches its own exceptions and returns -1, so one failed row neither
                // stops the loop nor rolls back the others. The call re-enters this instance's
                // lock, which Java monitors allow.
                this.insert(record);
            }

            // Reached only if nothing above threw. endTransaction in finally then commits;
            // otherwise it rolls back.
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.endTransaction();
        }
    }

    public void deleteByIds(String idRange) {
        try {
            LogUtils.d("deleteById idRange：" + idRange);
            // idRange is placed into the IN clause as given, so "3,4,5" becomes "id in (3,4,5)". A
            // null idRange throws inside the try and only a stack trace is printed.
            int num = this.database.delete(constTable, "id in (" + idRange.toString() + ")", null);
            LogUtils.d("deleteById affected rows：" + num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Vector<TagRecord> queryFirstPage() {
        Vector<TagRecord> list = new Vector<>();
        try {
            // LIMIT 0,30 skips no rows and takes at most 30, in ascending id order.
            Cursor cursor = this.database.rawQuery("SELECT * FROM t_tags ORDER BY id LIMIT 0,30", new String[0]);
            if (cursor == null) {
                return list;
            }

            while (cursor.moveToNext()) {
                TagRecord record = new TagRecord();

                record.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
                // code, display and source sit in TEXT columns and are read back as ints through
                // getInt.
                record.setCode(cursor.getInt(cursor.getColumnIndex(codeColumn)));
                record.setComment(cursor.getString(cursor.getColumnIndex(commentColumn)));
                record.setDisplay(cursor.getInt(cursor.getColumnIndex(displayColumn)));
                record.setUuid(cursor.getString(cursor.getColumnIndex(uuidColumn)));
                record.setSid(cursor.getString(cursor.getColumnIndex(sidColumn)));
                record.setSource(cursor.getInt(cursor.getColumnIndex(sourceColumn)));
                record.setEventTs(cursor.getLong(cursor.getColumnIndex(eventTsColumn)));
                record.setTime(cursor.getLong(cursor.getColumnIndex(timeColumn)));

                list.add(record);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty on a null cursor or a failed query. A failure mid-loop returns the rows already
        // read.
        return list;
    }
}
