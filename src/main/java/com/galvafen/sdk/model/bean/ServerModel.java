/*
 * Deprecated bean for one game server entry: id, name, recommendation flag, and status text and
 * codes. It has plain getters and setters with no checks.
 */
package com.galvafen.sdk.model.bean;

@Deprecated
public class ServerModel {

    /**
     * "iscommend":1,  	            //是否推荐 1是0否
     "serverid":11,                  //曦游分区id
     "servername":"[测试服]艾西21",   //区服名称
     "showstatus":"维护中",           //服务器状态描述
     "status":0,                     //服务器状态 0正常 1维护中
     "type":1                        //服务器类型 1新服 2普通服
     */
    private int iscommend;
    private int serverid;
    private String servername;
    private String showstatus;
    /**
     * Per the sample above, status 0 means normal and 1 maintenance, type 1 a new and 2 a regular
     * server, and iscommend 1 yes and 0 no. Nothing in this class enforces these values, and
     * showstatus is stored apart from status, so the two can disagree.
     */
    private int status;
    private int type;

    public int getIscommend() {
        return iscommend;
    }

    public int getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }

    public String getShowstatus() {
        return showstatus;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setIscommend(int iscommend) {
        this.iscommend = iscommend;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public void setShowstatus(String showstatus) {
        this.showstatus = showstatus;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

}
