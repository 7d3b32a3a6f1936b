/*
 * Carries one t_transaction row for TransactionDao. It has no id field, so rows are identified by
 * transactionId and identity. expireTime is filled only when reading, because
 * TransactionDao.insert computes its own one-day expiry in epoch milliseconds and ignores this
 * value.
 */
package com.galvafen.gamedata.utils.storage.db.model;

public class TransactionRecord {
    private String transactionId;
    private String identity;
    private int status;
    private long expireTime;
    private String extension;

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getIdentity() {
        return this.identity;
    }
}
