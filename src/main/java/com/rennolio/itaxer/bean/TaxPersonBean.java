/*
 * Holds one taxpayer binding record as eight String fields and supplies the CREATE TABLE statement
 * for TAXPERSONBEAN. That table has one column per field, with id matched to the auto-increment ID
 * key. Accessors store and return values unchanged, and the class implements Serializable with no
 * explicit version id.
 */
package com.rennolio.itaxer.bean;

import java.io.Serializable;

/**
 * 纳税人信息实体类
 *
 */
public class TaxPersonBean implements Serializable{
    /**
     * RealName starts with a capital, and its setter assigns it without this because the parameter
     * realName differs in case; the accessor pair still gives the bean property realName.
     */
    private   String RealName;//纳税人姓名
    private   String bindId;//纳税人绑定id
    private   String identity;//纳税人身份证
    private   String payerTypeid;//纳税人类型id
    private   String payerType;//纳税人类型
    private   String userServerId;//所属用户的id
    private   String companyName;//公司名称
    /**
     * id is a String while the ID column is INTEGER, so a row id has to be converted when moving
     * between the two.
     */
    private   String id;//当前数据的id

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPayerType() {
        return payerType;
    }

    public void setPayerType(String payerType) {
        this.payerType = payerType;
    }

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getPayerTypeid() {
        return payerTypeid;
    }

    public void setPayerTypeid(String payerTypeid) {
        this.payerTypeid = payerTypeid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getUserServerId() {
        return userServerId;
    }

    public void setUserServerId(String userServerId) {
        this.userServerId = userServerId;
    }


    /**
     * 创建纳税人表的sql语句
     */
    public static String createTaxPersonBeanTable(){
        // Only builds and returns the DDL text; the caller runs it against the database.
        StringBuffer taxSql = new StringBuffer();
        // IF NOT EXISTS makes a repeat run do nothing once TAXPERSONBEAN exists, so edits to the
        // columns below do not alter an existing table.
        taxSql.append("CREATE TABLE IF NOT EXISTS TAXPERSONBEAN(");
        // ID is filled by the database on insert when omitted, which is why it carries no value
        // from the bean's own id by default.
        taxSql.append("  ID INTEGER PRIMARY KEY AUTOINCREMENT,");
        taxSql.append("  BINDID  VARCHAR(32),");
        taxSql.append("  PAYERTYPEID  VARCHAR(32),");
        taxSql.append("  COMPANYNAME  VARCHAR(32),");
        taxSql.append("  IDENTITY  VARCHAR(32),");
        taxSql.append("  REALNAME  VARCHAR(32),");
        taxSql.append("  PAYERTYPE  VARCHAR(32),");
        // The last column has no trailing comma, so a new column needs a comma added here first,
        // or the statement fails to parse.
        taxSql.append("  USERSERVERID  VARCHAR(32)");
        taxSql.append(")");
        return taxSql.toString();

    }


}
