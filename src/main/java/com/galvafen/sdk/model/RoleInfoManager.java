/*
 * Lazily created singleton holding the role details from the last setRoleInfo call. Each call
 * overwrites all six fields at once, nulls included, and only vip can be read back here.
 */
package com.galvafen.sdk.model;

/**
 * The role last submitted by the game (submitExtraData).
 */
public class RoleInfoManager {

    private static RoleInfoManager instance;

    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String vip;

    private RoleInfoManager() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized RoleInfoManager getInstance() {
        if (instance == null) {
            instance = new RoleInfoManager();
        }
        return instance;
    }

    public void setRoleInfo(String serverID, String serverName, String roleID, String roleName, String roleLevel, String vip) {
        this.serverID = serverID;
        this.serverName = serverName;
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vip = vip;
    }

    public String getVip() {
        return vip;
    }
}
