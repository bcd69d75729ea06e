/*
 * Holds one device record: keys, P2P identity, password, activation and online state, firmware and
 * update progress, timezone and device type. Every field has a plain getter and setter. Four
 * fields are typed Object, so they keep whatever shape the deserializer produces. Several
 * numeric-looking values are Strings, while is_online is an int.
 */
package com.tg.data.http.entity;

public class DeviceMatchBean {

    /**
     * private_key : <PRIVATE_KEY>
     * des_key :
     * p2p_id :
     * p2p_type :
     * password :
     * actived : 1
     * expiration_time :
     * is_online : 1
     * feature :
     * firmware_id :
     * current_version : 43.30.0.0
     * update_status : 0
     * update_progress : 0
     * update_finish_time : 0
     * timezone : +8
     * upgrade_version :
     * is_log : 0
     */

    private long id;
    /**
     * Kept as plain Strings with no encoding or checks applied here; the same holds for des_key
     * and public_key.
     */
    private String private_key;
    private String des_key;
    private String public_key;
    private String uuid;
    /**
     * Typed Object, so callers must check the runtime type before using it; p2p_type is the same.
     */
    private Object p2p_id;
    private Object p2p_type;
    private String password;
    /**
     * A String, so activation status such as "1" must be compared as text, not as a number.
     */
    private String actived;
    /**
     * Typed Object because the value can arrive empty or in another form; callers must check its
     * runtime type.
     */
    private Object expiration_time;
    /**
     * The only status field held as an int, so "online" is a numeric comparison, unlike actived
     * and is_log.
     */
    private int is_online;
    /**
     * Typed Object; no structure is assumed for it here.
     */
    private Object feature;
    private String firmware_id;
    private String current_version;
    /**
     * Update status, progress and finish time are all Strings, so callers must parse them before
     * doing arithmetic.
     */
    private String update_status;
    private String update_progress;
    private String update_finish_time;
    private String timezone;
    private String upgrade_version;
    private String is_log;
    /**
     * Device type as text; plain getter and setter with no checks.
     */
    private String device_type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPrivate_key() {
        return private_key;
    }

    public void setPrivate_key(String private_key) {
        this.private_key = private_key;
    }

    public String getDes_key() {
        return des_key;
    }

    public void setDes_key(String des_key) {
        this.des_key = des_key;
    }

    public String getPublic_key() {
        return public_key;
    }

    public void setPublic_key(String public_key) {
        this.public_key = public_key;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns the raw Object as deserialized, with no conversion.
     */
    public Object getP2p_id() {
        return p2p_id;
    }

    public void setP2p_id(Object p2p_id) {
        this.p2p_id = p2p_id;
    }

    public Object getP2p_type() {
        return p2p_type;
    }

    public void setP2p_type(Object p2p_type) {
        this.p2p_type = p2p_type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getActived() {
        return actived;
    }

    public void setActived(String actived) {
        this.actived = actived;
    }

    public Object getExpiration_time() {
        return expiration_time;
    }

    public void setExpiration_time(Object expiration_time) {
        this.expiration_time = expiration_time;
    }

    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public Object getFeature() {
        return feature;
    }

    public void setFeature(Object feature) {
        this.feature = feature;
    }

    public String getFirmware_id() {
        return firmware_id;
    }

    public void setFirmware_id(String firmware_id) {
        this.firmware_id = firmware_id;
    }

    public String getCurrent_version() {
        return current_version;
    }

    public void setCurrent_version(String current_version) {
        this.current_version = current_version;
    }

    public String getUpdate_status() {
        return update_status;
    }

    public void setUpdate_status(String update_status) {
        this.update_status = update_status;
    }

    public String getUpdate_progress() {
        return update_progress;
    }

    public void setUpdate_progress(String update_progress) {
        this.update_progress = update_progress;
    }

    public String getUpdate_finish_time() {
        return update_finish_time;
    }

    public void setUpdate_finish_time(String update_finish_time) {
        this.update_finish_time = update_finish_time;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getUpgrade_version() {
        return upgrade_version;
    }

    public void setUpgrade_version(String upgrade_version) {
        this.upgrade_version = upgrade_version;
    }

    public String getIs_log() {
        return is_log;
    }

    public void setIs_log(String is_log) {
        this.is_log = is_log;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }
}
