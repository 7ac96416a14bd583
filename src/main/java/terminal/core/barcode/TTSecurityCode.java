/*
 * Produces an invoice's security code through TTSecurityCodeLib. It reads a user code from a file
 * on SD storage and builds a parameter from the date, invoice number and invoice code, formatted
 * to widths 8, 10 and 20. It encrypts that parameter and initialises the library with the user
 * code. It then requests the code, passing the taxpayer ID, the encrypted parameter and the amount
 * in cents.
 */
package terminal.core.barcode;

import terminal.core.invoicetemplate.TTInvData;
import terminal.core.securitycode.TTSecurityCodeLib;
import terminal.core.utils.TTFileHelper;
import terminal.core.utils.TTLog;
import terminal.core.utils.TTNumOptFun;

/**
 * 生成防伪码
 *
 */
public class TTSecurityCode {
	/**
	 * 生产防伪码
	 * @param filepath  防伪用户码文件（全路径）
	 */
	public static String getFiscalCode(TTInvData invData,String filepath){
		TTFileHelper helper = new TTFileHelper();
		// A null invoice, no SD storage, or any exception inside the try all end with an empty
		// string returned.
		if(invData == null)
			return "";
		
		StringBuffer buff = new StringBuffer();
		String m_requseCode = "";
		String strFiscalCode = "";
		try {
			if(helper.hasSD()){
				m_requseCode = helper.readSDFile(filepath);
				buff.append(TTNumOptFun.GetStrLenNum(invData.getMakedate(),8));
				buff.append(TTNumOptFun.GetStrLenNum(invData.getInvno(),10));
				// The invoice code is parsed as a long, so a non-numeric code throws
				// NumberFormatException, which the catch below handles.
				buff.append(TTNumOptFun.GetStrLenNum(Long.parseLong(invData.getInvcode()),20));
				String strParm = TTSecurityCodeLib.getInstanse().param_encrypt(buff.toString());
				// The library is initialised with the user code just read. This happens after the
				// parameter is encrypted and before the code is requested.
				TTSecurityCodeLib.getInstanse().init_sqm(m_requseCode,m_requseCode.length());
				// The amount is passed in cents, rounded to the nearest cent: "25.50" becomes 2550.
				strFiscalCode = TTSecurityCodeLib.getInstanse().get_wlkp_skm(invData.getTaxpayerID(),invData.getTaxpayerID().length(), strParm, strParm.length(), (int)Math.round(Double.parseDouble(invData.GetTotalMoney())*100));
			}
		} catch (Exception e) {
			TTLog.dvbtLog("防伪码生成出错");
			e.printStackTrace();
		} 
		
		return strFiscalCode;
	}
}
