/*
 * A serializable error record. It copies the device id, uid and game id from SdkState when the
 * object is built, and error, sv, gv and msg are set afterwards.
 */
package com.brabevel.yysdk.bean;

import com.brabevel.SdkState;

import java.io.Serializable;

public class ErrorDataBean implements Serializable {

    /**
     * Captured at construction, along with the two fields below. A later change to SdkState does
     * not reach a bean that already exists.
     */
    private final String device_id = SdkState.deviceId;

    private final String cp_uid = SdkState.uid;

    private final String game_id = SdkState.gameId;

    private String error;

    private String sv;

    private String gv;

    private String msg;

    public String getCp_uid() {
        return cp_uid;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getError() {
        return error;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getGv() {
        return gv;
    }

    public String getMsg() {
        return msg;
    }

    public String getSv() {
        return sv;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setGv(String gv) {
        this.gv = gv;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    @Override
    public String toString() {
        // The output leaves out error, sv and gv.
        return "FiledTools{" +
                "device_id='" + device_id + '\'' +
                ", cp_uid='" + cp_uid + '\'' +
                ", game_id='" + game_id + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
