/*
 * Holds a bind result: id, notice-free-combo flag, auth status and ICCID. auth_status and iccid
 * have no setters here, so only a deserializer filling fields directly sets them.
 */
package com.tg.data.http.entity;

public class BindDeviceBean {
    /**
     * is_notice_free_combo : 1
     * auth_status : 1
     */

    private long id;
    private int is_notice_free_combo;
    private int auth_status;
    private String iccid;

    public String getIccid() {
        return iccid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIs_notice_free_combo() {
        return is_notice_free_combo;
    }

    public void setIs_notice_free_combo(int is_notice_free_combo) {
        this.is_notice_free_combo = is_notice_free_combo;
    }

    public int getAuth_status() {
        return auth_status;
    }

    @Override
    public String toString() {
        // Values are joined without quotes, so a null iccid prints as "iccid:null".
        return "{" +
                "id:" + id +
                ", is_notice_free_combo:" + is_notice_free_combo +
                ", auth_status:" + auth_status +
                ", iccid:" + iccid +
                '}';
    }
}
