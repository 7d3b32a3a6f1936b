/*
 * Plain mutable holder for one role report, filled through setters by the game and read back
 * through getters. Every field starts at null or zero until it is set. Level, money, power, vip
 * and the ids are kept as strings, so whatever text the game supplies is carried as given. Only
 * dataType and the two times are numbers.
 */
package com.galvafen.sdk.common.bean;

/**
 * Role data the game submits (submitExtraData); reported by game data.
 */
public class UserExtraData {

    /**
     * An int with no range check here; the meaning of each value belongs to whoever reads the
     * report.
     */
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Kept as text rather than a number, so "10" and "010" stay distinct and no parsing or
     * validation happens in this class.
     */
    private String roleLevel;
    /**
     * Also text, so large or decimal amounts pass through unchanged without overflow or rounding.
     */
    private String moneyNum;
    /**
     * Role creation time, stored as given; it stays 0 when the game never sets it, so readers
     * cannot tell an unset value from a literal zero.
     */
    private long roleCTime;
    /**
     * Time of the last level change, handled like roleCTime with 0 meaning unset.
     */
    private long roleLevelIMTime;
    private String professionID;
    private String profession;
    private String gender;
    private String power;
    private String vip;
    private String partyID;
    private String partyName;
    private String partyRoleID;
    private String partyRoleName;
    /**
     * Free-form text with only a setter here; it is also left out of toString, so it can be
     * written but not read through this class.
     */
    private String friendList;
    /**
     * Set by the caller like every other field; the object never fills it from any login state
     * itself.
     */
    private String openId;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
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

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public long getRoleLevelIMTime() {
        return roleLevelIMTime;
    }

    public void setRoleLevelIMTime(long roleLevelIMTime) {
        this.roleLevelIMTime = roleLevelIMTime;
    }

    public String getProfessionID() {
        return professionID;
    }

    public void setProfessionID(String professionID) {
        this.professionID = professionID;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPartyID() {
        return partyID;
    }

    public void setPartyID(String partyID) {
        this.partyID = partyID;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyRoleID() {
        return partyRoleID;
    }

    public void setPartyRoleID(String partyRoleID) {
        this.partyRoleID = partyRoleID;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public void setFriendList(String friendList) {
        this.friendList = friendList;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public String toString() {
        // Prints only dataType, server and role identity, level, vip and openId, so logging this
        // object never shows money, profession, party or friend data; null fields print as the
        // word null.
        return "UserExtraData{dataType=" + dataType + ", serverID=" + serverID + ", serverName=" + serverName
                + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", vip=" + vip
                + ", openId=" + openId + "}";
    }
}
