/*
 * Represents one tag event as TagDao writes it to and reads it from t_tags. queryFirstPage fills
 * records made by the no-argument constructor through the setters. The four-argument constructor
 * builds a new event with a random uuid and the current time. time holds seconds and eventTs
 * milliseconds, and TagDao.insert shifts both by its offset.
 */
package com.galvafen.gamedata.utils.storage.db.model;

import com.galvafen.gamedata.utils.SessionIdProvider;

import java.util.UUID;

public class TagRecord {
    private int id;
    private int code;
    private int display;
    private int source;
    private String uuid;
    private String comment;
    private String sid;
    private long time;
    private long eventTs;

    public TagRecord() {
        this.id = 0;
        this.code = 0;
        this.display = 1;
        this.source = 1;
        this.uuid = "";
        this.comment = "";
        // The session id is taken at construction, so a record read from the table first gets the
        // current one, which queryFirstPage then replaces via setSid. time and eventTs stay 0
        // here.
        this.sid = SessionIdProvider.getSessionId();
    }

    public TagRecord(int code, String comment, boolean display, int source) {
        this.id = 0;
        this.code = 0;
        this.display = 1;
        this.source = 1;
        this.uuid = "";
        this.comment = "";
        this.sid = SessionIdProvider.getSessionId();
        this.code = code;
        // The literal "NULL" fills in because the comment column is NOT NULL.
        this.comment = comment != null ? comment : "NULL";
        // true stores 1 and false stores 2; this constructor never produces 0.
        this.display = display ? 1 : 2;
        this.source = source;
        // Gives 32 lowercase hex characters once the dashes are removed.
        this.uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
        // time and eventTs come from two separate clock reads, so they can differ by the time
        // between the reads.
        this.time = System.currentTimeMillis() / 1000;
        this.eventTs = System.currentTimeMillis();
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getCode() {
        return this.code;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEventTs(long eventTs) {
        this.eventTs = eventTs;
    }

    public String getComment() {
        return this.comment;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public int getDisplay() {
        return this.display;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getTime() {
        return this.time;
    }

    public String getUuid() {
        return this.uuid;
    }

    public int getSource() {
        return this.source;
    }

    public long getEventTs() {
        return this.eventTs;
    }

    public String getSid() {
        return this.sid;
    }

    @Override
    public String toString() {
        // id is not included.
        return "[ code:" + getCode() + ", display:" + getDisplay() + ", source:" + getSource()
                + ", eventTs:" + getEventTs() + ", time:" + getTime() + ", uuid:" + getUuid()
                + ", sid:" + getSid() + ", comment:" + getComment() + " ]";
    }
}
