/*
 * Holds one invoice as mutable fields with empty-string or zero defaults, plus a list of goods
 * lines, so a caller can fill it through setters or the goods helpers and then pass it on.
 * TTInvImg reads its print type to decide which template texts to draw. The goods list is the only
 * collection: AddGoods, AddOneGoods and DelGoods change it in place, GetTotalMoney sums over it,
 * and Init clears it and resets most header fields so one instance can be reused for the next
 * invoice. Because the class is Serializable, the goods list is written along with the header
 * fields.
 */
package terminal.core.invoicetemplate;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TTInvData implements Serializable {
	/**
	 * The fixed value keeps already serialized instances readable after fields are added.
	 * Serializing also needs every element of goodsInfo to be serializable, because ArrayList
	 * writes its elements.
	 */
	private static final long serialVersionUID = 3916040052447732494L;
	private String taxpayerID = ""; // 纳税人识别号(销售方纳税人识别号),销售方的纳税人识别号
	private String taxpayerFileNo = ""; // 档案编号
	private String taxpayerName = ""; // 销售方名称,销售方的名称
	private String SellerID = ""; // 销售方识别号
	private String SellerName = ""; // 销售方名称
	private String invcode = ""; // 发票代码 12位发票代码
	private int invno = 0; // 发票号码 E_T_Long：4字节整数
	private int invtype = 1; // 发票卷种类,发票的种类：1为卷票，2为填开票
	private int makedate = 0; // 开票日期,日期年月日压缩到4字节整数
	private int maketime = 0; // 开票时间,时分秒压缩到4字节整数
	private String orgcode = ""; // 主机分配的主机代码
	private int orgno = 0; // 主机分配的主机发票流水号
	private String inv_kind_no = ""; // 特殊行业发票编号,见特殊行业发票宏
	private String payer = ""; // 付款方,付款方名称。
	private String payerNo = "";
	private String bus_kind = ""; // 业务类型,需要填写的业务类型一般
	private String tax_no = ""; // 经营业主纳税人识别号
	private String cashier = ""; // 收款人姓名
	private String maker = ""; // 开票人姓名
	private String tax_ctrl_no = ""; // 防伪码,税控代码
	private String barcode = ""; // 码信息的十进制ASCII码字符串，没有则长度为0
	private String total_money = "0"; // 合计金额，使用十位仅2位小数点的字符串表示，例如"0000000315.42"
	private String taxpayer_addr = ""; // 销售方地址
	private String taxpayer_tel = ""; // 销售方电话
	private String payer_addr = ""; // 购买方地址
	private String payer_tel = ""; // 购买方电话
	private String payer_tax_no = ""; // 购买方识别号
	private String remarks = ""; // 备注内容
	private float tax_rate = 0f; // 税率（增值税率%），小数点后两位有效，余后小数被截取丢弃
	private float levy_rate = 0f; // 征收率(货物通行费率%)
	private int upload_flag = 0; // 发票状态（E_T_WORK_FLAG）
	private int prnt_times = 0; // 打印次数
	private String payerBankAccount = ""; // 销方银行账号
	private String payeeBankAccount = ""; // 购方银行账号
	private String taxDeptNo = ""; // 税务机关代码
	/**
	 * Unlike most String fields this starts as null, but Init sets it to an empty string, so a
	 * fresh instance and a reset one return different values from getTaxDeptName.
	 */
	private String taxDeptName; // 税务机关名称

	private String phoneNo = "";
	private String searchNo = "";
	private String bus_no = ""; // 车牌号码
	private String bus_name = ""; // 车主名称

	/**
	 * Created once here; setGoodsInfo swaps in the caller's list object itself, so changes the
	 * caller later makes to that list show up in this invoice.
	 */
	private List<TTInvGoodsData> goodsInfo = new ArrayList<TTInvGoodsData>(); // 发票的品目列表

	private int prnt_type = 0; // 打印类别,1－重打打印（不改变流水号）
	private int oper_mode = 0; // 操作方式
	private String macNo = "";
	private String subMacNo = "";
	private String taxAdministratorNO = "";
	private String invModeNo = "";
	/**
	 * Starts as null, as do makInvMode, invKindType, userCode, userID and dicountMoney, so a read
	 * before any setter returns null rather than an empty string.
	 */
	private String invModeName;
	private String taxPayerBank = "";
	private String payeeBank = "";
	private String clientVersion = "";
	private String makInvMode; // 开票方式： 1、自行开票服务。2、航信开票助手
	private String invKindType; // 发票种类： 1常规 2退票 3作废
	public static final String INV_TYPE = "INV_TYPE";
	public static final String INV_INFO = "INV_INFO";
	private String userCode;
	private String userID;
	private String dicountMoney;

	private String tLPYBS = "";

	private String fpchbz = "0";

	private String yjzt = "0";

	public String getYjzt() {
		return yjzt;
	}

	public void setYjzt(String yjzt) {
		this.yjzt = yjzt;
	}

	public String getFpchbz() {
		return fpchbz;
	}

	public void setFpchbz(String fpchbz) {
		this.fpchbz = fpchbz;
	}

	public String gettLPYBS() {
		return tLPYBS;
	}

	public void settLPYBS(String tLPYBS) {
		this.tLPYBS = tLPYBS;
	}

	public String getTaxpayerID() {
		return taxpayerID;
	}

	public void setTaxpayerID(String taxpayerID) {
		this.taxpayerID = taxpayerID;
	}

	public String getTaxpayerFileNo() {
		return taxpayerFileNo;
	}

	public void setTaxpayerFileNo(String taxpayerFileNo) {
		this.taxpayerFileNo = taxpayerFileNo;
	}

	public String getTaxpayerName() {
		return taxpayerName;
	}

	public void setTaxpayerName(String taxpayerName) {
		this.taxpayerName = taxpayerName;
	}

	public String getSellerID() {
		return SellerID;
	}

	public void setSellerID(String sellerID) {
		SellerID = sellerID;
	}

	public String getSellerName() {
		return SellerName;
	}

	public void setSellerName(String sellerName) {
		SellerName = sellerName;
	}

	public String getInvcode() {
		return invcode;
	}

	public void setInvcode(String invcode) {
		this.invcode = invcode;
	}

	public int getInvno() {
		return invno;
	}

	public int getInvtype() {
		return invtype;
	}

	public void setInvtype(int invtype) {
		this.invtype = invtype;
	}

	public void setInvno(int invno) {
		this.invno = invno;
	}

	public int getMakedate() {
		return makedate;
	}

	public void setMakedate(int makedate) {
		this.makedate = makedate;
	}

	public int getMaketime() {
		return maketime;
	}

	public void setMaketime(int maketime) {
		this.maketime = maketime;
	}

	public String getPayer() {
		return payer;
	}

	public void setPayer(String payer) {
		this.payer = payer;
	}

	public String getPayerNo() {
		return payerNo;
	}

	public void setPayerNo(String payerNo) {
		this.payerNo = payerNo;
	}

	public String getBus_kind() {
		return bus_kind;
	}

	public void setBus_kind(String bus_kind) {
		this.bus_kind = bus_kind;
	}

	public String getTax_no() {
		return tax_no;
	}

	public void setTax_no(String tax_no) {
		this.tax_no = tax_no;
	}

	public String getCashier() {
		return cashier;
	}

	public void setCashier(String cashier) {
		this.cashier = cashier;
	}

	public String getMaker() {
		return maker;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public String getTax_ctrl_no() {
		return tax_ctrl_no;
	}

	public void setTax_ctrl_no(String tax_ctrl_no) {
		this.tax_ctrl_no = tax_ctrl_no;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * Returns the live list, not a copy, so adding to it has the same effect as AddGoods.
	 */
	public List<TTInvGoodsData> getGoodsInfo() {
		return goodsInfo;
	}

	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}

	/**
	 * A null argument is stored as is, after which the goods helpers, GetTotalMoney and Init throw
	 * NullPointerException.
	 */
	public void setGoodsInfo(List<TTInvGoodsData> goodsInfo) {
		this.goodsInfo = goodsInfo;
	}

	public String getTaxpayer_addr() {
		return taxpayer_addr;
	}

	public void setTaxpayer_addr(String taxpayer_addr) {
		this.taxpayer_addr = taxpayer_addr;
	}

	public String getTaxpayer_tel() {
		return taxpayer_tel;
	}

	public String getPayer_addr() {
		return payer_addr;
	}

	public void setPayer_addr(String payer_addr) {
		this.payer_addr = payer_addr;
	}

	public String getPayer_tel() {
		return payer_tel;
	}

	public void setPayer_tel(String payer_tel) {
		this.payer_tel = payer_tel;
	}

	public void setTaxpayer_tel(String taxpayer_tel) {
		this.taxpayer_tel = taxpayer_tel;
	}

	public String getBus_no() {
		return bus_no;
	}

	public void setBus_no(String bus_no) {
		this.bus_no = bus_no;
	}

	public String getBus_name() {
		return bus_name;
	}

	public void setBus_name(String bus_name) {
		this.bus_name = bus_name;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getPayer_tax_no() {
		return payer_tax_no;
	}

	public void setPayer_tax_no(String payer_tax_no) {
		this.payer_tax_no = payer_tax_no;
	}

	public int getPrnt_type() {
		return prnt_type;
	}

	public void setPrnt_type(int prnt_type) {
		this.prnt_type = prnt_type;
	}

	public int getOper_mode() {
		return oper_mode;
	}

	public void setOper_mode(int oper_mode) {
		this.oper_mode = oper_mode;
	}

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}

	public int getOrgno() {
		return orgno;
	}

	public void setOrgno(int orgno) {
		this.orgno = orgno;
	}

	public String getInv_kind_no() {
		return inv_kind_no;
	}

	public void setInv_kind_no(String inv_kind_no) {
		this.inv_kind_no = inv_kind_no;
	}

	public String getInvKindType() {
		return invKindType;
	}

	public void setInvKindType(String invKindType) {
		this.invKindType = invKindType;
	}

	public int getPrnt_times() {
		return prnt_times;
	}

	public void setPrnt_times(int prnt_times) {
		this.prnt_times = prnt_times;
	}

	public float getTax_rate() {
		return tax_rate;
	}

	public void setTax_rate(float tax_rate) {
		this.tax_rate = tax_rate;
	}

	public float getLevy_rate() {
		return levy_rate;
	}

	public void setLevy_rate(float levy_rate) {
		this.levy_rate = levy_rate;
	}

	public int getUpload_flag() {
		return upload_flag;
	}

	public void setUpload_flag(int upload_flag) {
		this.upload_flag = upload_flag;
	}

	public String getPayerBankAccount() {
		return payerBankAccount;
	}

	public void setPayerBankAccount(String payerBankAccount) {
		this.payerBankAccount = payerBankAccount;
	}

	public String getPayeeBankAccount() {
		return payeeBankAccount;
	}

	public void setPayeeBankAccount(String payeeBankAccount) {
		this.payeeBankAccount = payeeBankAccount;
	}

	public String getTaxPayerBank() {
		return taxPayerBank;
	}

	public void setTaxPayerBank(String taxPayerBank) {
		this.taxPayerBank = taxPayerBank;
	}

	public String getPayeeBank() {
		return payeeBank;
	}

	public void setPayeeBank(String payeeBank) {
		this.payeeBank = payeeBank;
	}

	public String getTaxDeptNo() {
		return taxDeptNo;
	}

	public void setTaxDeptNo(String taxDeptNo) {
		this.taxDeptNo = taxDeptNo;
	}

	public String getTaxDeptName() {
		return taxDeptName;
	}

	public void setTaxDeptName(String name) {
		this.taxDeptName = name;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getSearchNo() {
		return searchNo;
	}

	public void setSearchNo(String searchNo) {
		this.searchNo = searchNo;
	}

	public String getSubMacNo() {
		return subMacNo;
	}

	public void setSubMacNo(String subMacNo) {
		this.subMacNo = subMacNo;
	}

	public String getMacNo() {
		return macNo;
	}

	public void setMacNo(String macNo) {
		this.macNo = macNo;
	}

	public String getTaxAdministratorNO() {
		return taxAdministratorNO;
	}

	public void setTaxAdministratorNO(String taxAdministratorID) {
		this.taxAdministratorNO = taxAdministratorID;
	}

	public String getInvModeNo() {
		return invModeNo;
	}

	public void setInvModeNo(String invModeNo) {
		this.invModeNo = invModeNo;
	}

	public String getInvModeName() {
		return invModeName;
	}

	public void setInvModeName(String invModeName) {
		this.invModeName = invModeName;
	}

	public String getMakInvMode() {
		return makInvMode;
	}

	public void setMakInvMode(String makInvMode) {
		this.makInvMode = makInvMode;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getDicountMoney() {
		return dicountMoney;
	}

	public void setDicountMoney(String dicountMoney) {
		this.dicountMoney = dicountMoney;
	}

	/**
	 * Print modes that TTInvImg.DrawInv compares with getPrnt_type: NORMAL_PRINT and AGAIN_PRINT
	 * draw only template texts of kind 0, and ALL_PRINT draws every kind.
	 */
	static final public int NORMAL_PRINT = 0;
	static final public int ALL_PRINT = 1;
	static final public int AGAIN_PRINT = 2;

	static final public int NORMAL_INV = 1;
	static final public int RETURN_INV = 2;
	static final public int WASTE_INV = 3;

	static final public int WASTE_NOR = 4;
	static final public int WASTE_RET = 5;
	static final public int RET_MANUAL_INV = 6;
	static final public int RET_SPECIAL_INV = 7;

	static final public int NORMAL_INV_GOBACK = 8;

	/**
	 * Kind codes for goods detail lines, held as char values 0 to 6.
	 */
	static final public char DETAIL_GENERAL_GOODS = 0; // 一般商品
	static final public char DETAIL_DISCOUNT = 0x01; // 折扣
	static final public char DETAIL_GOODS_DISCOUNT = 0x02; // 商品折扣
	static final public char DETAIL_SERVICE_FEE = 0x03; // 手续费
	static final public char DETAIL_EMPTY = 0x04; // 空行
	static final public char DETAIL_REDUCTION = 0x05; // 停车费设置
	static final public char DETAIL_GOODS_REDUCT = 0x06; // 商品减让

	/**
	 * Values for makInvStatus; the field starts at, and Init resets it to, the online value.
	 */
	public final static String MAKEINV_STATUS_ONLINE = "1";
	public final static String MAKEINV_STATUS_OFFLINE = "2";
	private String makInvStatus = "1"; // 开票状态 1：联网 2：脱机

	/**
	 * Appends the line as given, null included, and returns the new count, which is also the
	 * 1-based position of the added line; for example, the first call on an empty invoice returns
	 * 1.
	 */
	public int AddGoods(TTInvGoodsData invGoodsInfo) {
		goodsInfo.add(invGoodsInfo);
		return goodsInfo.size();
	}

	/**
	 * Creates a blank TTInvGoodsData, appends it and returns that same object, so the caller fills
	 * in a line that is already in the list.
	 */
	public TTInvGoodsData AddOneGoods() {
		TTInvGoodsData invGoodsInfo = new TTInvGoodsData();
		goodsInfo.add(invGoodsInfo);
		return invGoodsInfo;
	}

	/**
	 * Removes by position and shifts later lines down by one, so an index taken before the call
	 * now points one line further on. An index below 0, or at or past the count, makes List.remove
	 * throw IndexOutOfBoundsException. Returns the number of lines left.
	 */
	public int DelGoods(int index) {
		goodsInfo.remove(index);
		return goodsInfo.size();
	}

	/**
	 * Returns null for an index past the last line, for example index 3 when there are 3 lines. A
	 * negative index passes this test, and goodsInfo.get then throws IndexOutOfBoundsException.
	 */
	public TTInvGoodsData GetGoods(int index) {
		if (index > goodsInfo.size() - 1) {
			return null;
		} else {
			return goodsInfo.get(index);
		}
	}

	public int GetGoodsCount() {
		return goodsInfo.size();
	}

	/**
	 * 合计金额
	 */
	public String GetTotalMoney() {
		// Adds each line's tax-inclusive sum and its discount amount to a running BigDecimal. The
		// discount is added, not subtracted, so it lowers the total only when stored as a negative
		// number. Starting from 0.00 keeps at least two decimals: an empty list gives "0.00", and
		// one line with sum 100.00 and discount -5.0 gives 95.00.
		int count = goodsInfo.size();
		BigDecimal money = new BigDecimal("0.00");
		for (int i = 0; i < count; i++) {
			BigDecimal tmpBigDecimal = new BigDecimal(
					goodsInfo.get(i).getSum()); // 含税合计
			// Going through Double.toString uses the shortest decimal text of the double, so 0.1
			// becomes exactly 0.1 instead of the long binary expansion that new BigDecimal(double)
			// would give.
			BigDecimal amountBigDecimal = new BigDecimal(Double.toString(goodsInfo
					.get(i).getDiscount_amount())); // 折扣金额
			money = money.add(tmpBigDecimal).add(amountBigDecimal);
		}
		// The result is plain BigDecimal text without zero padding, for example "315.42" rather
		// than the ten-digit form described for total_money, and total_money itself is not updated
		// here.
		return money.toString();
	}

	public String getMakInvStatus() {
		return makInvStatus;
	}

	public void setMakInvStatus(String makInvStatus) {
		this.makInvStatus = makInvStatus;
	}

	/**
	 * Resets header fields to their declared defaults, except taxDeptName, which becomes an empty
	 * string. It leaves payerNo, macNo, subMacNo, taxAdministratorNO, invModeNo, invModeName,
	 * taxPayerBank, payeeBank, clientVersion, makInvMode, invKindType, userCode, userID,
	 * dicountMoney and tLPYBS unchanged, so a reused instance keeps those values unless they are
	 * set again.
	 */
	public void Init() {
		taxpayerID = ""; // 纳税人识别号
		taxpayerFileNo = ""; // 档案编号
		taxpayerName = ""; // 纳税人名称
		SellerID = ""; // 销售方识别号
		SellerName = ""; // 销售方名称
		invcode = ""; // 发票代码 12位发票代码
		invno = 0; // 发票号码 E_T_Long：4字节整数
		invtype = 1; // 发票卷种类 uint8 字节 1为卷票，2为填开票
		makedate = 0; // 开票日期 E_T_Long：4字节整数
		maketime = 0; // 开票时间 E_T_Long：4字节整数
		orgcode = ""; // uint8[13] 主机分配的主机代码
		orgno = 0; // E_T_Long：4字节整数 主机分配的主机发票流水号
		inv_kind_no = ""; // uint8[2] 特殊行业发票编号 见特殊行业发票宏
		payer = ""; // 付款方名称
		bus_kind = ""; // 业务类型
		tax_no = ""; // 经营业主纳税人识别号
		cashier = ""; // 收款人姓名
		maker = ""; // 开票人姓名
		tax_ctrl_no = ""; // 税控代码
		barcode = ""; // 网站查询的发票条形码
		total_money = "0"; // 合计金额，使用十位仅2位小数点的字符串表示，例如"0000000315.42"
		taxpayer_addr = ""; // 销售方地址
		taxpayer_tel = ""; // 销售方电话
		payer_addr = ""; // 购买方地址
		payer_tel = ""; // 购买方电话
		payer_tax_no = ""; // 购买方识别号
		remarks = ""; // 备注内容
		tax_rate = 0f; // 增值税率 小数点后两位有效，余后小数被截取丢弃
		levy_rate = 0f; // 征收率 小数点后两位有效，余后小数被截取丢弃
		upload_flag = 0; // E_T_WORK_FLAG 发票状态
		prnt_times = 0; // 打印次数
		payerBankAccount = ""; // 销方银行账号
		payeeBankAccount = ""; // 购方银行账号
		taxDeptNo = ""; // 税务机关代码
		taxDeptName = ""; // 税务机关名称
		phoneNo = ""; // 销售方电话
		searchNo = ""; // 税控收款机校验码

		bus_no = ""; // 车牌号码
		bus_name = ""; // 车主名称

		// Clears the existing list object rather than creating a new one, so a list passed to
		// setGoodsInfo is emptied too, and a list that does not support clear makes this throw.
		goodsInfo.clear();
		prnt_type = 0; // 1－重打打印（不改变流水号）
		oper_mode = 0;

		makInvStatus = "1";
		fpchbz = "0";
		yjzt = "0";

	}
}
