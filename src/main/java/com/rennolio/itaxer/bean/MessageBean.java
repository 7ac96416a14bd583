/*
 * Holds a message record with two field groups: notification fields (id, taxpayer_id, notify_id,
 * content, date, type and two counts) and a message-prefixed group for title, description, time,
 * flag and count. A static method builds the CREATE TABLE statement for MESSAGEBEAN, whose columns
 * are ID, USERSERVERID and the message-prefixed fields. The notification fields are not columns of
 * that table. All accessors store and return values unchanged.
 */
package com.rennolio.itaxer.bean;

import java.io.Serializable;

/**
 * 功能模块：消息实体Bean类
 */
public class MessageBean implements Serializable {
    private String id;//唯一标识
    private String taxpayer_id;//纳税人标识
    private String notify_id;//系统消息编号
    private String content;//通知内容
    private String date;//时间
    private String type;//类型
    /**
     * push_count and unread_count are primitive ints that default to 0, so an unset count reads as
     * 0 rather than null.
     */
    private int push_count;//推送次数
    private int unread_count;//未读次数
    private String messageBindingTaxPerson;//绑定的纳税人标识
    /**
     * messageCount is the one int in the message group and maps to the INTEGER column
     * MESSAGECOUNT; the other message fields map to VARCHAR(32) columns.
     */
    private int  messageCount;//未读条数
    private String messageTitle;//消息标题
    private String messageDescription;//消息描述
    private String messageTime;//消息时间
    /**
     * messageFlag is free text, so the read and unread values are whatever callers agree on; this
     * class defines none.
     */
    private String messageFlag;//消息标识标识已读，未读

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaxpayer_id() {
        return taxpayer_id;
    }

    public void setTaxpayer_id(String taxpayer_id) {
        this.taxpayer_id = taxpayer_id;
    }

    public String getMessageBindingTaxPerson() {
        return messageBindingTaxPerson;
    }

    public void setMessageBindingTaxPerson(String messageBindingTaxPerson) {
        this.messageBindingTaxPerson = messageBindingTaxPerson;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageDescription() {
        return messageDescription;
    }

    public void setMessageDescription(String messageDescription) {
        this.messageDescription = messageDescription;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessageFlag() {
        return messageFlag;
    }

    public void setMessageFlag(String messageFlag) {
        this.messageFlag = messageFlag;
    }


    /**
     * 创建消息表的sql语句
     */
    public static String createMessageBeanTable(){
        // Only builds and returns the DDL text; running it against a database is the caller's job.
        StringBuffer messageSql = new StringBuffer();
        // IF NOT EXISTS makes a repeat run do nothing when MESSAGEBEAN already exists, so editing
        // the columns here does not change an existing table.
        messageSql.append("CREATE TABLE IF NOT EXISTS MESSAGEBEAN(");
        // The database assigns ID on insert when it is omitted; the id field is a String, so a row
        // id read back has to be converted to fit it.
        messageSql.append("  ID INTEGER PRIMARY KEY AUTOINCREMENT,");
        messageSql.append("  USERSERVERID  VARCHAR(32),");
        messageSql.append("  MESSAGEBINDINGTAXPERSON  VARCHAR(32),");
        messageSql.append("  MESSAGECOUNT  INTEGER,");
        messageSql.append("  MESSAGETITLE  VARCHAR(32),");
        messageSql.append("  MESSAGEDESCRIPTION  VARCHAR(32),");
        messageSql.append("  MESSAGETIME  VARCHAR(32),");
        // The last column has no trailing comma, so appending a column means adding a comma to
        // this line first, or the statement fails to parse.
        messageSql.append("  MESSAGEFLAG  VARCHAR(32)");
        messageSql.append(")");
        return messageSql.toString();

    }


    public String getNotify_id() {
        return notify_id;
    }

    public void setNotify_id(String notify_id) {
        this.notify_id = notify_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPush_count() {
        return push_count;
    }

    public void setPush_count(int push_count) {
        this.push_count = push_count;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }
}
