/*
 * Holds one report_data row as ReportDao reads it: its id, its payload and how many times it has
 * been handed out. pollNext raises that count through incrementReportCount before writing it back.
 */
package com.galvafen.gamedata.utils.storage.db.model;

public class ReportRecord {
    private int id;
    private String data;
    private int reportCount;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return this.data;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public int getReportCount() {
        return this.reportCount;
    }

    public void incrementReportCount() {
        this.reportCount++;
    }
}
