/*
 * Opens the app's SQLite report database and creates the three DAOs that share its single writable
 * connection. init must run first, and until then every DAO getter returns null. The DAOs are
 * built only after openDatabase has assigned the database, since each constructor receives that
 * connection.
 */
package com.galvafen.gamedata.utils.db;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.galvafen.gamedata.GameData;
import com.galvafen.gamedata.utils.storage.db.ReportDao;
import com.galvafen.gamedata.utils.storage.db.TagDao;
import com.galvafen.gamedata.utils.storage.db.TransactionDao;

/**
 * 负责sqlite数据库的初始化
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    /**
     * Lazily creates the singleton; the field is checked again under the class lock before an
     * instance is made.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    private Activity activity;
    private SQLiteDatabase database;
    private ReportDao reportDao;
    private TransactionDao transactionDao;
    private TagDao tagDao;

    private void initDaos() {
        this.reportDao = new ReportDao(database);
        this.transactionDao = new TransactionDao(database);
        this.tagDao = new TagDao(database);
    }

    private synchronized void openDatabase() {
        database = new ReportDbHelper(activity, "GalvaFenGame.db")
                .getWritableDatabase();
    }

    /**
     * Calling init again stores the new activity, opens a fresh connection and replaces all three
     * DAOs. The tag is recorded before the database exists.
     */
    public synchronized void init(Activity activity) {
        this.activity = activity;
        GameData.getInstance().addTag(1102);
        openDatabase();
        initDaos();
    }

    public synchronized ReportDao getReportDao() {
        return reportDao;
    }

    public synchronized TransactionDao getTransactionDao() {
        return transactionDao;
    }

    public synchronized TagDao getTagDao() {
        return tagDao;
    }
}
