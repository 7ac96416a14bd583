/*
 * Holds one serializable invoice line, with plain defaults: an ordinary goods line with empty
 * name, price, unit and size, quantity 0 and amount "0.00". Only name, quantity, price and amount
 * can be changed here; type, discount amount, unit and size have getters only.
 */
package terminal.core.invoicetemplate;

import java.io.Serializable;

/**
 * 发票的一行品目。金额、单价为数字文本（如 "10.50"），数量为 double。
 * type 取 TTInvData.DETAIL_*：1（折扣）、5（减让）行不打印数量、单价和单位，金额按负数处理。
 */
public class TTInvGoodsData implements Serializable
{
	/**
	 * A fixed serialVersionUID lets stored instances still be read as long as their fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name = "";			// 品名
	private int type = TTInvData.DETAIL_GENERAL_GOODS;	// 明细类型
	private double num = 0;				// 数量
	private String price = "";			// 单价
	private String sum = "0.00";		// 含税金额
	private double discount_amount = 0;	// 折扣金额
	private String unit = "";			// 计量单位
	private String size = "";			// 规格型号

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public double getNum() {
		return num;
	}

	public void setNum(double num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public double getDiscount_amount() {
		return discount_amount;
	}

	public String getUnit() {
		return unit;
	}

	public String getSize() {
		return size;
	}
}
