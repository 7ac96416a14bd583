/*
 * Holds the result of a declaration query as plain string fields, each read and written through
 * its own getter and setter with no checks or conversion. A return code and message sit beside the
 * record values, and amounts and dates stay as text exactly as set, so any parsing, validation or
 * arithmetic is left to the caller. The class implements Serializable with a fixed version id so
 * instances can pass through Java serialization.
 */
package com.rennolio.itaxer.bean;

import java.io.Serializable;

/**
 * 功能模块：申报查询接口返回实体类
 */
public class DeclareQueryBean implements Serializable{
    /**
     * The pinned version id lets serialized instances still load after compatible field changes;
     * changing this number makes previously serialized data fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * returncode and returnmessage are stored like any other field; nothing here checks them, so a
     * caller must test returncode itself before relying on the data fields.
     */
    private String returncode;
    private String returnmessage;
    private String yzpzxh;
    /**
     * Dates are kept as Strings with no format enforced; comparing two of them as text only orders
     * correctly when both share one zero-padded layout, e.g. "2020-01-05" sorts before
     * "2020-01-15".
     */
    private String declareDate;
    private String declareTaxPaid;
    private String declareTaxableDate;
    private String declareItemName;
    private String taxernumber;
    private String tax_name;
    /**
     * taxable_date_begin and taxable_date_end are set independently, and no ordering between them
     * is enforced here.
     */
    private String taxable_date_begin;
    private String taxable_date_end;
    /**
     * Amounts are Strings, so "100" and "100.00" are different values; sums or differences need
     * parsing first, e.g. new BigDecimal("100.50").
     */
    private String ynse;//应纳税额
    private String yjse;//已缴税额
    private String jmse;//减免税额
    /**
     * ybtse is stored and returned exactly like the amount fields above it.
     */
    private String ybtse;

    public String getDeclareItemName() {
        return declareItemName;
    }

    public void setDeclareItemName(String declareItemName) {
        this.declareItemName = declareItemName;
    }

    public String getDeclareTaxableDate() {
        return declareTaxableDate;
    }

    public void setDeclareTaxableDate(String declareTaxableDate) {
        this.declareTaxableDate = declareTaxableDate;
    }

    public String getDeclareTaxPaid() {
        return declareTaxPaid;
    }

    public void setDeclareTaxPaid(String declareTaxPaid) {
        this.declareTaxPaid = declareTaxPaid;
    }

    public String getDeclareDate() {
        return declareDate;
    }

    public void setDeclareDate(String declareDate) {
        this.declareDate = declareDate;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public String getReturnmessage() {
        return returnmessage;
    }

    public void setReturnmessage(String returnmessage) {
        this.returnmessage = returnmessage;
    }

    public String getYzpzxh() {
        return yzpzxh;
    }

    public void setYzpzxh(String yzpzxh) {
        this.yzpzxh = yzpzxh;
    }

    public String getTaxernumber() {
        return taxernumber;
    }

    public void setTaxernumber(String taxernumber) {
        this.taxernumber = taxernumber;
    }

    /**
     * Accessors keep the underscore names, so JavaBeans introspection sees the properties as
     * tax_name, taxable_date_begin and taxable_date_end.
     */
    public String getTax_name() {
        return tax_name;
    }

    public void setTax_name(String tax_name) {
        this.tax_name = tax_name;
    }

    public String getTaxable_date_begin() {
        return taxable_date_begin;
    }

    public void setTaxable_date_begin(String taxable_date_begin) {
        this.taxable_date_begin = taxable_date_begin;
    }

    public String getTaxable_date_end() {
        return taxable_date_end;
    }

    public void setTaxable_date_end(String taxable_date_end) {
        this.taxable_date_end = taxable_date_end;
    }

    public String getYnse() {
        return ynse;
    }

    public void setYnse(String ynse) {
        this.ynse = ynse;
    }

    public String getYjse() {
        return yjse;
    }

    public void setYjse(String yjse) {
        this.yjse = yjse;
    }

    public String getJmse() {
        return jmse;
    }

    public void setJmse(String jmse) {
        this.jmse = jmse;
    }

    public String getYbtse() {
        return ybtse;
    }

    public void setYbtse(String ybtse) {
        this.ybtse = ybtse;
    }
}
