/*
 * Builds and reads the invoice barcode string by handing the work to TTTwoBarcode.
 * generationTwoBarCode copies fields from a TTInvData into a new TTTwoBarcode, fixes the version,
 * reserve and check fields, and returns the encoded string. parseTwoBarCode decodes a string into
 * a fresh TTTwoBarcode.
 */
package terminal.core.barcode;

import terminal.core.invoicetemplate.TTInvData;
import terminal.core.utils.TTNumOptFun;

/**
 * 发票二维码的生成与解析
 */
public class TTInvTwoBarcode {
	private static TTInvTwoBarcode m_invTwoBar = null;
	
	private static TTTwoBarcode twobar = null;
	
	private TTInvTwoBarcode()
	{
		
	}

	/**
	 * Creates the single instance lazily on the first call. The static methods below do not use
	 * it.
	 */
	public static TTInvTwoBarcode getInstanse()
	{
		if (m_invTwoBar == null)
		{
			m_invTwoBar = new TTInvTwoBarcode();
		}
		
		return m_invTwoBar;
	}
	
	
	/**
	 * 计算二维码
	 */
	public static String generationTwoBarCode(TTInvData invData){
		// Each call replaces the static twobar, so it holds the record from the most recent
		// generation.
		twobar = new TTTwoBarcode();
		twobar.setVer("02");//版本号
		twobar.setRestore("00");//备用字节
		twobar.setCheckcode("FFFF");//校验码
		twobar.setInvtype(invData.getInvtype());//发票类型
		twobar.setMakedate(invData.getMakedate());//日期
		twobar.setInvno(TTNumOptFun.GetStrInvNum(invData.getInvno()));//发票号码
		twobar.setTotal_money(invData.GetTotalMoney());//合计
		twobar.setMacAddr(invData.getMacNo());//机器号
		// Both lengths are taken from the actual strings. TTTwoBarcode encodes each length as a
		// single base-32 digit, so a length above 31 comes out as a space.
		twobar.setTaxIDLen(invData.getTax_no().length());//税号长度
		twobar.setTaxID(invData.getTax_no());//税号
		twobar.setInvCodeLen(invData.getInvcode().length());//发票代码长度
		twobar.setInvcode(invData.getInvcode());//发票代码
		twobar.setPayer(invData.getPayer());//付款人
		twobar.setMaingoods(invData.GetGoods(0).getName());

		return twobar.BarCode_Generation();
	}
	
	/**
	 * 解析二维码
	 */
	public static TTTwoBarcode parseTwoBarCode(String barCode){
		TTTwoBarcode twoBar = new TTTwoBarcode();
		return  twoBar.PaserBarCode(barCode);
	}
	
}
