/*
 * Holds one page of the device list. Gson maps the snake_case JSON keys onto these fields through
 * @SerializedName, and callers read them through getters only.
 */
package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;
import com.brirolin.core.data.structure.Device;

import java.util.List;

/**
 * 设备列表数据结构
 */
public class DeviceListResponse {

    /**
     * 以下是分页相关的字段
     * limit: 页总条数
     * first: 首页的下标
     * before: 前一页的偏移量
     * previous: 上一页的下标
     * current: 当前数据页的下标
     * next: 当前数据页的下一页
     * last: 最后一页下标
     * total_pages: 全部数据所需要的页数
     * total_items: 设备总条数
     */
    @SerializedName("first")
    private int first;
    @SerializedName("before")
    private int before;
    @SerializedName("previous")
    private int previous;
    @SerializedName("current")
    private int current;
    @SerializedName("last")
    private int last;
    @SerializedName("next")
    private int next;
    /**
     * Read from "total_pages"; the field and getter names differ from the JSON key.
     */
    @SerializedName("total_pages")
    private int totalPages;
    /**
     * Read from "total_items", the device count across all pages.
     */
    @SerializedName("total_items")
    private int totalItemCount;
    /**
     * Read from "limit", the number of items per page.
     */
    @SerializedName("limit")
    private int pageLimit;


    /**
     * Read from "items"; Gson leaves it null when the key is absent, so callers should check
     * before iterating.
     */
    @SerializedName("items")
    private List<Device> devices;


    public int getFirst() {
        return first;
    }


    public int getBefore() {
        return before;
    }


    public int getPrevious() {
        return previous;
    }


    public int getCurrent() {
        return current;
    }


    public int getLast() {
        return last;
    }


    public int getNext() {
        return next;
    }


    public int getTotalPages() {
        return totalPages;
    }


    public int getTotalItemCount() {
        return totalItemCount;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public List<Device> getDevices() {
        return devices;
    }
}
