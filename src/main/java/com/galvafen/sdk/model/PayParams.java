/*
 * Mutable order description passed to pay: identifiers, price, server and product details. It also
 * holds vip, party and coin fields, which can be set but have no getters. toString prints every
 * field except productDesc.
 */
package com.galvafen.sdk.model;

/**
 * An order the game asks to pay (GalvaFenGameSDK.pay).
 */
public class PayParams {

    private String orderID;
    private String extension;
    /**
     * The price is a plain int, with no unit conversion or range check in this class.
     */
    private int price;
    private String serverID;
    private String serverName;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * fixedPay starts true, so an order counts as fixed-price unless a caller sets it to false.
     */
    private boolean fixedPay = true;
    /**
     * vip, partyName and coinNum have setters only, so they can be read here only through
     * toString. MapUtils.obj2map reads getters only, so it leaves these three out.
     */
    private String vip;
    private String partyName;
    private int coinNum;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public boolean isFixedPay() {
        return fixedPay;
    }

    public void setFixedPay(boolean fixedPay) {
        this.fixedPay = fixedPay;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    @Override
    public String toString() {
        // productDesc is left out of this string; null fields print as "null".
        return "PayParams{orderID=" + orderID + ", extension=" + extension + ", price=" + price + ", serverID=" + serverID
                + ", serverName=" + serverName + ", productId=" + productId + ", productName=" + productName
                + ", fixedPay=" + fixedPay + ", vip=" + vip + ", partyName=" + partyName + ", coinNum=" + coinNum + "}";
    }
}
