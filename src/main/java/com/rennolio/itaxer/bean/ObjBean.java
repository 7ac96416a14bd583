package com.rennolio.itaxer.bean;

import org.json.JSONArray;

/**
 * 保存日期及条目数据的实体类
 */
public class ObjBean {
    private String date;
    /**
     * This keeps the caller's own JSONArray, so changes made through either reference are seen by
     * both.
     */
    private JSONArray jsonArray_item;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public JSONArray getJsonArray_item() {
        return jsonArray_item;
    }

    public void setJsonArray_item(JSONArray jsonArray_item) {
        this.jsonArray_item = jsonArray_item;
    }
}
