/*
 * Holds one batched event: an action, a description, a category and a timestamp. Both constructors
 * call initDefaultData, which fixes the category to "AppTrace" and stamps ts from GameData's
 * clock. GameData must therefore be reachable whenever an instance is built.
 */
package com.galvafen.gamedata.model;

import com.galvafen.gamedata.GameData;

public class BatchEventModel {

    private String act;
    private String cat;
    private long ts;
    private String des;

    public BatchEventModel() {
        initDefaultData();
    }

    public BatchEventModel(String act, String des) {
        this.act = act;
        this.des = des;
        initDefaultData();
    }

    public String getAct() {
        return act;
    }

    private void setCat(String cat) {
        this.cat = cat;
    }

    public String getCat() {
        return cat;
    }

    public String getDes() {
        return des;
    }

    public long getTs() {
        return ts;
    }

    /**
     * This method is public, so calling it again later re-stamps ts with the current time and
     * resets the category.
     */
    public void initDefaultData() {
        setCat("AppTrace");
        this.ts = GameData.getInstance().now();
    }

    public void setAct(String act) {
        this.act = act;
    }

    private void setTs(long ts) {
        this.ts = ts;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
