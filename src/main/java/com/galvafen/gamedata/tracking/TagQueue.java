/*
 * Turns tracking codes into TagRecord rows. addCategory sets codeBase to category × 10000 and
 * records the category itself. addEvent adds its own code to the current codeBase, so a category
 * call must come before the events meant to fall under it. Once GameData reports init complete,
 * records go straight to the tag DAO; before that they are held in the pending Vector.
 */
package com.galvafen.gamedata.tracking;

import com.galvafen.gamedata.GameData;
import com.galvafen.gamedata.utils.db.DatabaseManager;
import com.galvafen.gamedata.utils.storage.db.model.TagRecord;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.Vector;

/**
 * 打点数据简单队列封装
 */
public class TagQueue {

    private static TagQueue instance;

    public static synchronized TagQueue getInstance() {
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new TagQueue();
                }
            }
        }
        return instance;
    }

    private TagQueue() {
    }

    private Vector<TagRecord> pending = new Vector<TagRecord>();

    /**
     * Events added before any category get codes offset from 10000000.
     */
    private int codeBase = 10000000;

    private void enqueue(TagRecord event) {
        LogUtils.d("tag insert： " + event.toString());
        if (GameData.getInstance().isInitComplete()) {
            DatabaseManager.getInstance().getTagDao().insert(event);
        } else {
            pending.add(event);
        }
    }

    public void removeAt(int idx) {
        pending.remove(idx);
    }

    public void addEvent(int code, String des) {
        // A code above 9999 would spill into the category's digits, so it is rejected.
        if (code > 9999) {
            throw new IndexOutOfBoundsException("The code can not gt 9999");
        }
        // For example, after addCategory(2100, …) codeBase is 21000000, and addEvent(15, …) stores
        // 21000015.
        code = code + codeBase;
        LogUtils.d("mRadixCode: " + codeBase);
        enqueue(new TagRecord(code, des, true, 2));
    }

    public void addCategory(int category, boolean show) {
        codeBase = category * 10000;
        enqueue(new TagRecord(codeBase, EventDescriptions.getDescription(category), show, 1));
    }

    public Vector<TagRecord> getPending() {
        return pending;
    }

    public void clearPending() {
        pending.clear();
    }

}
