/*
 * Carries the fields of one invoice for the verification, wallet and issue-on-behalf features,
 * plus the list selection flag and a result key/value pair. It is Serializable so a whole bean can
 * travel in an Intent extra. Nothing is set at construction, so any field a feature does not fill
 * stays null, or 0 for cb_flag. The static createInvoiceBeanTable returns the DDL for a local
 * table whose ten name columns share their names with the ten party-name fields, so names entered
 * on an issue-on-behalf form can be stored and offered again.
 */
package com.rennolio.itaxer.bean;

import java.io.Serializable;

/**
 * 发票实体类（发票查验、发票钱包、发票代开共用），需在Intent中传递
 */
public class InvoiceBean implements Serializable {

	/**
	 * Fixed at 1L so serialized beans read back after compatible field changes; changing it breaks
	 * reading data written with the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int, so any value is accepted here; the convention is 0 for unselected and 1 for
	 * selected, and readers should test for 1 rather than non-zero.
	 */
	private int cb_flag;//选中标记（0未选 1选中）
	private String fpdm;//发票代码
	private String fphm;//发票号码
	/**
	 * Money and tax values stay as the strings entered or returned; parsing to BigDecimal keeps
	 * cents exact, while doubles give 0.1 + 0.2 = 0.30000000000000004.
	 */
	private String kpje;//开票金额
	private String kprq;//开票日期
	private String kpfsbh;//纳税人识别号
	private String fpdw;//开票单位
	private String fkdw;//付款单位
	private String fpsmjg;//发票查询结果
	private String invoice_id;//钱包中的发票id
	private String category_id;//发票分类id
	private String title;//分类名称
	private String icon;//分类图标
	private String ispush;//是否推送
	/**
	 * These ten party-name fields share names with the ten columns of createInvoiceBeanTable,
	 * upper-cased, e.g. applyer_name and APPLYER_NAME, fkf_name and FKF_NAME.
	 */
	private String applyer_name;//代开申请人名称
	private String cyr_name;//承运人名称
	private String fhr_name;//发货人名称
	private String fkf_name;//付款方名称
	private String ghf_name;//购货方名称
	private String hy_name;//货运地址
	private String shr_name;//收货人名称
	private String skf_name;//收款方名称
	private String spf_name;//受票方名称
	private String xhf_name;//销货方名称
	private String name;//货物或应税劳务名称
	private String standard;//规格型号
	private String unit;//单位
	private String number;//数量
	private String je;//金额
	private String tax_e;//税额
	private String tax_rate;//税率
	private String price;//单价
	private String distance;//运输里程
	/**
	 * invoiceCode and invoiceNo carry the same meaning as fpdm and fphm but are separate fields;
	 * setting one pair never updates the other, so readers must use the pair the filling feature
	 * wrote.
	 */
	private String invoiceCode;//发票代码
	private String invoiceNo;//发票号码
	private String salesName;//销方名称
	private String salesCode;//销方识别号
	private String buyerName;//购方名称
	private String ctime;//时间
	private String message;//提示信息
	private String key;//查询结果项名称
	private String valuse;//查询结果项内容

	public int getCb_flag() {
		return cb_flag;
	}

	public void setCb_flag(int cb_flag) {
		this.cb_flag = cb_flag;
	}

	public String getFpdm() {
		return fpdm;
	}

	public void setFpdm(String fpdm) {
		this.fpdm = fpdm;
	}

	public String getFphm() {
		return fphm;
	}

	public void setFphm(String fphm) {
		this.fphm = fphm;
	}

	public String getKpje() {
		return kpje;
	}

	public void setKpje(String kpje) {
		this.kpje = kpje;
	}

	public String getKprq() {
		return kprq;
	}

	public void setKprq(String kprq) {
		this.kprq = kprq;
	}

	public String getKpfsbh() {
		return kpfsbh;
	}

	public void setKpfsbh(String kpfsbh) {
		this.kpfsbh = kpfsbh;
	}

	public String getFpdw() {
		return fpdw;
	}

	public void setFpdw(String fpdw) {
		this.fpdw = fpdw;
	}

	public String getFkdw() {
		return fkdw;
	}

	public void setFkdw(String fkdw) {
		this.fkdw = fkdw;
	}

	public String getFpsmjg() {
		return fpsmjg;
	}

	public void setFpsmjg(String fpsmjg) {
		this.fpsmjg = fpsmjg;
	}

	public String getInvoice_id() {
		return invoice_id;
	}

	public void setInvoice_id(String invoice_id) {
		this.invoice_id = invoice_id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIspush() {
		return ispush;
	}

	public void setIspush(String ispush) {
		this.ispush = ispush;
	}

	public String getApplyer_name() {
		return applyer_name;
	}

	public void setApplyer_name(String applyer_name) {
		this.applyer_name = applyer_name;
	}

	public String getCyr_name() {
		return cyr_name;
	}

	public void setCyr_name(String cyr_name) {
		this.cyr_name = cyr_name;
	}

	public String getFhr_name() {
		return fhr_name;
	}

	public void setFhr_name(String fhr_name) {
		this.fhr_name = fhr_name;
	}

	public String getFkf_name() {
		return fkf_name;
	}

	public void setFkf_name(String fkf_name) {
		this.fkf_name = fkf_name;
	}

	public String getGhf_name() {
		return ghf_name;
	}

	public void setGhf_name(String ghf_name) {
		this.ghf_name = ghf_name;
	}

	public String getHy_name() {
		return hy_name;
	}

	public void setHy_name(String hy_name) {
		this.hy_name = hy_name;
	}

	public String getShr_name() {
		return shr_name;
	}

	public void setShr_name(String shr_name) {
		this.shr_name = shr_name;
	}

	public String getSkf_name() {
		return skf_name;
	}

	public void setSkf_name(String skf_name) {
		this.skf_name = skf_name;
	}

	public String getSpf_name() {
		return spf_name;
	}

	public void setSpf_name(String spf_name) {
		this.spf_name = spf_name;
	}

	public String getXhf_name() {
		return xhf_name;
	}

	public void setXhf_name(String xhf_name) {
		this.xhf_name = xhf_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getJe() {
		return je;
	}

	public void setJe(String je) {
		this.je = je;
	}

	public String getTax_e() {
		return tax_e;
	}

	public void setTax_e(String tax_e) {
		this.tax_e = tax_e;
	}

	public String getTax_rate() {
		return tax_rate;
	}

	public void setTax_rate(String tax_rate) {
		this.tax_rate = tax_rate;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getInvoiceCode() {
		return invoiceCode;
	}

	public void setInvoiceCode(String invoiceCode) {
		this.invoiceCode = invoiceCode;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public String getSalesName() {
		return salesName;
	}

	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}

	public String getSalesCode() {
		return salesCode;
	}

	public void setSalesCode(String salesCode) {
		this.salesCode = salesCode;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getKey() {
		return key;
	}

	public String getValuse() {
		return valuse;
	}

	/**
	 * 创建发票代开历史表的sql语句：保存代开时填写过的各方名称，供下次填写时选择
	 */
	public static String createInvoiceBeanTable() {
		// The buffer never leaves this method, and each call returns the same single CREATE TABLE
		// statement.
		StringBuffer invoiceSql = new StringBuffer();
		// IF NOT EXISTS lets this run on every database open without error; an existing table is
		// left as it is, so adding a column here does not change a table already created.
		invoiceSql.append("CREATE TABLE IF NOT EXISTS INVOICEBEAN(");
		// ID autoincrements, so saving the same names twice adds a second row; the table itself
		// does not remove duplicates.
		invoiceSql.append("  ID INTEGER PRIMARY KEY AUTOINCREMENT,");
		// Each name column is VARCHAR(100); SQLite does not enforce the length, so longer names
		// are stored whole.
		invoiceSql.append("  APPLYER_NAME  VARCHAR(100),");
		invoiceSql.append("  FKF_NAME  VARCHAR(100),");
		invoiceSql.append("  SKF_NAME  VARCHAR(100),");
		invoiceSql.append("  GHF_NAME  VARCHAR(100),");
		invoiceSql.append("  XHF_NAME  VARCHAR(100),");
		invoiceSql.append("  CYR_NAME  VARCHAR(100),");
		invoiceSql.append("  SPF_NAME  VARCHAR(100),");
		invoiceSql.append("  SHR_NAME  VARCHAR(100),");
		invoiceSql.append("  FHR_NAME  VARCHAR(100),");
		// The last column has no trailing comma before the closing parenthesis; appending a column
		// after it requires adding a comma here first.
		invoiceSql.append("  HY_NAME  VARCHAR(100)");
		invoiceSql.append(")");
		return invoiceSql.toString();
	}

}
