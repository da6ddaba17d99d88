/*
 * Serializable holder for two strings, msg and msgInfo, reachable both as public fields and
 * through plain getters and setters.
 */
package com.prirara.retouch.bean.ad;

import java.io.Serializable;

public class AdisplayReportBean implements Serializable {
    public String msg;
    public String msgInfo;

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgInfo() {
        return this.msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }
}
