/*
 * Defines the schema of the report database: the report_data table plus the transaction and tag
 * tables whose SQL comes from their DAOs. getWritableDatabase triggers onCreate for a new database
 * file and onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.galvafen.gamedata.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvafen.gamedata.utils.storage.db.TagDao;
import com.galvafen.gamedata.utils.storage.db.TransactionDao;

public class ReportDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes existing installs run onUpgrade, which discards stored rows;
     * lowering it makes opening fail, as SQLiteOpenHelper's default onDowngrade throws.
     */
    private static final int DATABASE_VERSION = 6;

    public ReportDbHelper(Context context, String name) {
        this(context, name, DATABASE_VERSION);
    }

    public ReportDbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public ReportDbHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table report_data (id integer primary key autoincrement, data text not null, report_count int not null default (0), report_state boolean not null)");
        db.execSQL(TransactionDao.createTableSql);
        db.execSQL(TagDao.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: whatever oldVersion is, these tables are dropped and then
        // recreated empty by onCreate.
        db.execSQL("DROP TABLE IF EXISTS report_data");
        db.execSQL("DROP TABLE IF EXISTS t_transaction");
        db.execSQL("DROP TABLE IF EXISTS t_tags");
        onCreate(db);
    }
}
