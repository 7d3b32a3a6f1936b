/*
 * Keeps transaction entries in t_transaction with a one-day lifetime. insert stamps each row with
 * an expiry time, and deleteExpired purges rows past it; deleteExpired runs once whenever a
 * TransactionDao is constructed. The other methods look up, count or remove rows either by
 * transactionId alone or by transactionId and identity together. Every method catches its own
 * failures and prints them; methods with a result then return -1, 0 or an empty list.
 */
package com.galvafen.gamedata.utils.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvafen.gamedata.utils.storage.db.model.TransactionRecord;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TransactionDao {
    private SQLiteDatabase database;
    public static final String constTable = "t_transaction";
    /**
     * status defaults to 0 in the schema, but insert always writes the record's status explicitly.
     */
    public static String createTableSql = "CREATE TABLE " + constTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT,transactionId TEXT NOT NULL, extension TEXT NOT NULL, status INTEGER NOT NULL DEFAULT (0),identity TEXT NOT NULL, expireTime BIGINT NOT NULL );";
    private static final String idColumn = "id";
    private static final String transactionIdColumn = "transactionId";
    private static final String extensionColumn = "extension";
    private static final String identityColumn = "identity";
    private static final String statusColumn = "status";
    private static final String expireTimeColumn = "expireTime";

    public TransactionDao(SQLiteDatabase database) {

        this.database = database;

        // Purging here means a newly built DAO starts without rows whose expiry has already
        // passed.
        deleteExpired();
    }

    public synchronized long insert(TransactionRecord record) {
        try {
            ContentValues values = new ContentValues();

            values.put(transactionIdColumn, record.getTransactionId());
            values.put(statusColumn, record.getStatus());
            values.put(extensionColumn, record.getExtension());
            values.put(identityColumn, record.getIdentity());
            // Records expire one day after insertion.
            values.put(expireTimeColumn, System.currentTimeMillis() + 24 * 60 * 60 * 1000L);

            return this.database.insert(constTable, null, values);
        } catch (Exception e) {
            Log.i("err", "insert failed");
            e.printStackTrace();
            return -1L;
        }
    }

    public void deleteExpired() {
        try {
            // Uses <=, so a row whose expireTime equals the current millisecond is already
            // removed.
            int num = this.database.delete(constTable, "expireTime<=" + System.currentTimeMillis(), null);
            LogUtils.d("clearExpireTime affected rows：" + num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteByTransactionId(String transactionId) {
        try {
            // Matches on transactionId alone, so every row with that id is removed, whatever its
            // identity.
            int num = this.database.delete(constTable, transactionIdColumn + "=?", new String[]{transactionId});
            LogUtils.d("deleteById affected rows：" + num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteByTransactionAndIdentity(String transactionId, String identity) {
        try {
            // Both values are bound as arguments, and only rows matching both are removed.
            int num = this.database.delete(constTable, transactionIdColumn + "=?" + " and " + identityColumn + "=?", new String[]{transactionId, identity});
            LogUtils.d("deleteById affected rows：" + num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int countMatching(String transactionId, String identity) {

        try {
            // count(*) always yields one row, so moveToFirst succeeds even when nothing matches,
            // and the result is 0.
            Cursor c = this.database.rawQuery("select count(*) from " + constTable + " where " + transactionIdColumn + "=? and " + identityColumn + "=?", new String[]{transactionId, identity});
            c.moveToFirst();
            final int re = c.getInt(0);
            c.close();
            return re;

        } catch (Exception e) {
            e.printStackTrace();
            // A failed query also gives 0, the same as no match.
            return 0;
        }
    }

    public List<TransactionRecord> queryAll() {
        List<TransactionRecord> list = new ArrayList<>();
        try {
            Cursor cursor = this.database.query(constTable, null, null, null, null, null, null);
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                // Rows are mapped without id, because TransactionRecord has no id field.
                TransactionRecord record = new TransactionRecord();
                record.setTransactionId(cursor.getString((cursor.getColumnIndex(transactionIdColumn))));
                record.setStatus(cursor.getInt(cursor.getColumnIndex(statusColumn)));
                record.setExpireTime(cursor.getLong(cursor.getColumnIndex(expireTimeColumn)));
                record.setExtension(cursor.getString((cursor.getColumnIndex(extensionColumn))));
                record.setIdentity(cursor.getString((cursor.getColumnIndex(identityColumn))));
                list.add(record);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty on a null cursor or a failure. A failure mid-loop returns the rows already read.
        return list;
    }
}
