/*
 * Holds the server endpoint addresses by role, plus region and stat strings. Gson reads the JSON
 * key "static" into h5 and "open_api" into openapi, and other fields use their own names.
 */
package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;

public class ServerHub {

    /**
     * api
     */
    private String api;
    /**
     * reg
     */
    private String reg;
    /**
     * static
     */
    @SerializedName("static")
    private String h5;

    public void setOpenapi(String openapi) {
        this.openapi = openapi;
    }

    /**
     * Filled from the JSON key "open_api".
     */
    @SerializedName("open_api")
    private String openapi;

    public String getOpenapi() {
        return openapi;
    }

    private String region;

    private String stat;

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    /**
     * Returns the value read from the JSON key "static".
     */
    public String getH5() {
        return h5;
    }

    public void setH5(String saticXXX) {
        this.h5 = saticXXX;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getReg() {
        return reg;
    }

    public void setReg(String reg) {
        this.reg = reg;
    }


    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String toString() {
        // The output leaves out openapi, so that endpoint does not appear in logs built from this
        // method.
        return "ServerHub{" +
                "api='" + api + '\'' +
                ", reg='" + reg + '\'' +
                ", h5='" + h5 + '\'' +
                ", region='" + region + '\'' +
                ", stat='" + stat + '\'' +
                '}';
    }
}
