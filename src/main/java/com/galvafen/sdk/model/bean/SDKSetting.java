/*
 * Plain holder for the SDK's configuration, with getters and setters and no logic. The int
 * constants give the meanings of the switch fields. If a field is never set, real-name is 0, guest
 * is 1 (open), anti-addiction is 0 (closed) and install status is 0. payType holds JSON array text
 * that SdkManager parses into pay methods, reading each entry's value, name and icon.
 */
package com.galvafen.sdk.model.bean;

/**
 * Description: 静态配置信息
 */
public class SDKSetting {


    //是否允许玩家切换帐号
    public static final int SETTING_SWITCH_USER_TRUE = 1;
    //是否允许游戏内充值
    public static final int SETTING_SWITCH_PAY_TRUE = 1;

    /**
     * Key names for optional features; no field or method of this class reads them.
     */
    public static final String KEY_SUPPORT_INSTALL = "installed";
    public static final String KEY_SUPPORT_SOCKET = "enableLinkStats";
    public static final String KEY_SUPPORT_WSURL = "linkStatsUrl";
    public static final String KEY_SUPPORT_CUSTOMER = "customerChatUrl";
    /**
     * 安装状态:1覆盖安装（安装已安装游戏）
     */
    public static final int INSTALL_COVER = 1;
    /**
     * 安装状态:0默认检测（未安装/新安装）
     */
    public static final int INSTALL_DEFAULT_OR_NEW = 0;
    /**
     * 游客模式：关闭
     */
    public static final int SDK_SET_GUEST_CLOSE = 0;
    /**
     * 游客模式：开启
     */
    public static final int SDK_SET_GUEST_OPEN = 1;
    /**
     * 防沉迷：关闭
     */
    public static final int SDK_SET_ANTI_ADDICTION_CLOSE = 0;
    /**
     * 防沉迷：开启
     */
    public static final int SDK_SET_ANTI_ADDICTION_OPEN = 1;
    public static final int SDK_SET_ANTI_ADDICTION_OPEN_RULES = 2;

    //实名是否隐藏
    public static final int PAY_AUTH_STATUS_NO_NEED = 0;
    //未实名且不可关闭
    public static final int PAY_AUTH_STATUS_NOT_CLOSE = 1;
    //未实名可关闭
    public static final int PAY_AUTH_STATUS_CAN_CLOSE = 2;


    /**
     * 切换账号开关
     */
    private int um;
    /**
     * 游戏内充值开关
     */
    private int pm;

    private String zf;
    /**
     * 实名开关0关闭 1不可关闭 2可关闭
     */
    private int rechargeRealName = 0;
    /**
     * 游客模式状态
     */
    private int guest = 1;
    /**
     * 防沉迷状态
     */
    private int antiAddiction = 0;
    /**
     * 安装状态：1覆盖安装（安装已安装游戏）；0默认检测（未安装/新安装）
     */
    private int installStatus = 0;

    /**
     * JSON array text of pay-method objects. SdkManager.getPayMethods falls back to ALIPAY and
     * EBANK when parsing this yields nothing, including when it is null.
     */
    private String payType;

    private String support;

    private Upgrade upgrade;


    public int getAntiAddiction() {
        return antiAddiction;
    }

    public int getGuest() {
        return guest;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    public String getPayType() {
        return payType;
    }

    public int getPm() {
        return pm;
    }

    /**
     * The PAY_AUTH_STATUS constants give 0, 1 and 2. Nothing here checks that the stored value
     * stays in that range.
     */
    public int getRechargeRealName() {
        return rechargeRealName;
    }

    public String getSupport() {
        return support;
    }

    public int getUm() {
        return um;
    }

    public Upgrade getUpgrade() {
        return upgrade;
    }

    public String getZf() {
        return zf;
    }

    public void setAntiAddiction(int antiAddiction) {
        this.antiAddiction = antiAddiction;
    }

    public void setGuest(int guest) {
        this.guest = guest;
    }

    public void setInstallStatus(int installStatus) {
        this.installStatus = installStatus;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }

    public void setRechargeRealName(int rechargeRealName) {
        this.rechargeRealName = rechargeRealName;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public void setUm(int um) {
        this.um = um;
    }

    public void setUpgrade(Upgrade upgrade) {
        this.upgrade = upgrade;
    }

    public void setZf(String zf) {
        this.zf = zf;
    }
}
