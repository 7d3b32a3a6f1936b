package com.galvafen.gamedata.model;

/**
 * How a report map is sent: IMMEDIATE as its own report_data row, BATCH through BatchEventReporter.
 */
public enum DataType {
    IMMEDIATE("immediate"),
    BATCH("batch");

    private final String key;

    DataType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
