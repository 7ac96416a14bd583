/*
 * Holds one invoice barcode record and converts it to and from a fixed-layout string.
 * BarCode_Generation writes the fields in a set order and pads or cuts each one to its width with
 * combine. It packs the date through getDate, the two field lengths through getChar, and the
 * amount as hexadecimal. PaserBarCode reads its own sequence of fixed-width fields from a string
 * back into this object. Before generation, every string field it uses must be set, because a null
 * string throws NullPointerException inside combine.
 */
package terminal.core.barcode;

import terminal.core.utils.TTNumOptFun;

/**
 * 二维码数据格式类 <br>
 * 生成顺序：Ver(2) Restore(2) Checkcode(4) Invtype(1) Date(4) Invno(8)
 * Totalmoney(10) MacAddr(12) TaxIDLen(1) InvCodeLen(1) TaxID(TaxIDLen) Invcode(InvCodeLen)，
 * 长度不足时左边补0<br>
 */
public class TTTwoBarcode 
{
	private String ver;//版本号
	private String restore;//备用字段
	private String checkcode;//校验码
	private String taxID;//纳税人识别号
	private String invcode;//发票代码
	private String invno;//发票号码
	private int invtype;//发票类型
	private int makedate;//开票日期 如：20090728
	private String payer;//付款人
	private String total_money;//总金额
	private String maingoods;//主要商品名称
	private String macAddr;
	private int taxIDLen;
	private int invCodeLen;	

	
	/**
	 * Widths used by combine when building the string. PaserBarCode uses its own literal widths
	 * for several fields.
	 */
	private final int len_ver = 2;
	private final int len_restore = 2;
	private final int len_checkcode = 4;
	private final int len_invtype = 1;
	private final int len_makedate = 4;
	private final int len_invno = 8;
	private final int len_money = 10;
	private final int len_macaddr = 12;
	private final int len_taxidlen = 1;
	private final int len_invcodelen = 1;
	private final int len_payer = 40;
	private final int len_maingoods = 40;
	
	public TTTwoBarcode(){}
	public String getVer() {
		return ver;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	public String getRestore() {
		return restore;
	}
	public void setRestore(String restore) {
		this.restore = restore;
	}
	
	public String getCheckcode() {
		return checkcode;
	}
	public void setCheckcode(String checkcode) {
		this.checkcode = checkcode;
	}
	public int getInvtype() {
		return invtype;
	}
	public void setInvtype(int invtype) {
		this.invtype = invtype;
	}
	public int getMakedate() {
		return makedate;
	}
	public void setMakedate(int makedate) {
		this.makedate = makedate;
	}
	
	public String getInvno() {
		return invno;
	}
	public void setInvno(String invno) {
		this.invno = invno;
	}
	public String getTotal_money() {
		return total_money;
	}
	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}
	public String getMacAddr() {
		return macAddr;
	}
	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}
	public int getTaxIDLen() {
		return taxIDLen;
	}
	public void setTaxIDLen(int taxIDLen) {
		this.taxIDLen = taxIDLen;
	}
	public int getInvCodeLen() {
		return invCodeLen;
	}
	public void setInvCodeLen(int invCodeLen) {
		this.invCodeLen = invCodeLen;
	}
	
	public String getTaxID() {
		return taxID;
	}
	public void setTaxID(String taxID) {
		this.taxID = taxID;
	}
	public String getInvcode() {
		return invcode;
	}
	public void setInvcode(String invcode) {
		this.invcode = invcode;
	}
	public String getPayer() {
		// Prefixes the payer with '~', so a payer that was never set gives "~null".
		return '~' + payer;
	}
	public void setPayer(String payer) {
		this.payer = payer;
	}
	public String getMaingoods() {
		// Same '~' prefix as getPayer.
		return '~' + maingoods;
	}
	public void setMaingoods(String maingoods) {
		this.maingoods = maingoods;
	}
	/**
	 * 返回二维码字符串 
	 * @return
	 */
	public String BarCode_Generation()
	{
		// The output is 45 characters of fixed fields, followed by the tax ID and invoice code at
		// their declared lengths. For example, an 18-character tax ID and a 12-character code give
		// 75 characters. A total of "25.50" becomes 2550 cents, which is hex "9f6".
		StringBuffer result =  new StringBuffer();
		
		combine(result,this.getVer(),len_ver);
		combine(result,this.getRestore(),len_restore);
		combine(result,this.getCheckcode(),len_checkcode);
		// combine keeps the leading characters when it cuts, so a two-digit type such as 12 is
		// written as "1".
		combine(result,String.valueOf(this.getInvtype()),len_invtype);
		combine(result,this.getDate(),len_makedate);
		combine(result,this.getInvno(),len_invno);
		// 金额按分计，以十六进制表示
		combine(result, TTNumOptFun.GetStrLenNum(Long.toHexString(Math.round(Double.parseDouble(this.getTotal_money())*100)),len_money),len_money);
		combine(result,this.getMacAddr(),len_macaddr);
		// Each length becomes one base-32 digit through getChar, for example 18 gives 'I' and 12
		// gives 'C'.
		combine(result,String.valueOf(this.getChar(this.getTaxIDLen())),len_taxidlen);
		combine(result,String.valueOf(this.getChar((this.getInvCodeLen()))),len_invcodelen);
		// These two fields use the lengths set earlier, not the strings' real lengths. A value
		// shorter than its set length is zero-padded on the left, and allCombine caps either width
		// at 40.
		combine(result,this.getTaxID(),this.getTaxIDLen());
		combine(result,this.getInvcode(),this.getInvCodeLen());
		return result.toString();
	}
	
	
	/**
	 * 输入二维码字符串，返回二维码结构
	 * @param strCode
	 * @return
	 */
	public TTTwoBarcode PaserBarCode(String strCode )
	{
		// Reads these fields in order: version 2, reserve 2, check code 4, invoice code 20,
		// invoice number 8, type 1, date 8, payer 40 and amount 10, for 95 characters in all. A
		// shorter string makes getChars throw StringIndexOutOfBoundsException, and a non-digit
		// type or date makes Integer.parseInt throw.
		int len_strcode = strCode.length();
		
		int temlen = 0;
		// Forty-one slots are enough for the widest field, which is 40. Each field is copied to
		// the front of the array and the rest stays '\0'.
		char []temStr = new char[41];
		
		// Clearing before each field stops characters of a longer earlier field from leaking into
		// a shorter one. trim then removes the trailing '\0' characters, since it strips
		// everything up to the space character.
		cleanCharrArray(temStr,temStr.length);		
		strCode.getChars(temlen, temlen+len_ver,temStr, 0);
		this.setVer(String.valueOf(temStr).trim());
		temlen +=len_ver;
		
		cleanCharrArray(temStr,temStr.length);		
		strCode.getChars(temlen,temlen+len_restore,temStr, 0);
		this.setRestore(String.valueOf(temStr).trim());
		temlen +=len_restore;

		cleanCharrArray(temStr,temStr.length);		
		strCode.getChars(temlen,temlen+len_checkcode,temStr, 0);
		this.setCheckcode(String.valueOf(temStr).trim());
		temlen +=len_checkcode;
		
			
		//发票代码
		cleanCharrArray(temStr,temStr.length);		
		strCode.getChars(temlen,temlen+20,temStr, 0);
		this.setInvcode(String.valueOf(temStr).trim());
		temlen +=20;
		
		//发票号码
		cleanCharrArray(temStr,temStr.length);		
		strCode.getChars(temlen,temlen+8,temStr, 0);
		this.setInvno(String.valueOf(temStr).trim());
		temlen +=8;
		
		//发票类型
		cleanCharrArray(temStr,temStr.length);		
		strCode.getChars(temlen,temlen+1,temStr, 0);
		this.setInvtype(Integer.parseInt(String.valueOf(temStr).trim()));
		temlen +=1;
		
		//开票日期
		cleanCharrArray(temStr,temStr.length);		
		strCode.getChars(temlen,temlen+8,temStr, 0);
		this.setMakedate(Integer.parseInt(String.valueOf(temStr).trim()));
		temlen +=8;
		
		//付款人
		cleanCharrArray(temStr,temStr.length);		
		strCode.getChars(temlen,temlen+40,temStr, 0);
		this.setPayer(String.valueOf(temStr).trim());
		temlen +=40;
		
		//总金额
		cleanCharrArray(temStr,temStr.length);		
		strCode.getChars(temlen,temlen+10,temStr, 0);
		// The amount is stored as read. temlen is not advanced because this is the last field.
		this.setTotal_money(String.valueOf(temStr).trim());
		
		return this;
	}
	
	/**
	 * 清空字符数组
	 * @param array
	 * @param len
	 */
	private void cleanCharrArray(char []array,int len)
	{
		for ( int i = 0 ; i < array.length ; i++ )
			array[i] = 0;
	}
	
	
	/**
	 * 拼接字符串，如果实际长度小于规定长度，则在拼接前前面加0
	 * @param buffer  存储拼接结果的对象
	 * @param str 输入字符串
	 * @param length 指定的长度
	 */
	private void combine(StringBuffer buffer,String str,int length){
		// A null str throws NullPointerException here.
		int len = str.length();	
		
		char[] abyte = str.toCharArray();
		
		allCombine(abyte,buffer,len,0,length);
	}
	
	/**
	 * 处理拼接
	 * @param in  输入字符数组
	 * @param buffer 存储拼接结果的对象
	 * @param len 输入数据长度
	 * @param i   输入数据起始下标
	 * @param length 需要拼接的长度，-1 表示取输入长度，最大 40
	 */
	private void allCombine(char[] in,StringBuffer buffer,int len,int i,int length)
	{	
		// A requested length of -1 means the input's own length, and any length above 40 is cut to
		// 40. With length 4, "7" becomes "0007", while "ABCDEF" is too long and only "ABCD" is
		// kept.
		if(length == -1)
			length = len;
		
		if(length > 40)
			length = 40;
		
		if(len <= length){
			for(int j = 0 ;j < length - len;j++)
				buffer.append("0");
			
			// Copying starts at i. combine always passes 0, so the whole input is copied.
			for(int k = i; k < len; k++)
				buffer.append(in[k]);
		}
		else
		{
			for(int k = i; k < length; k++)
				buffer.append(in[k]);
		}	
	}
	
	/**
	 * Packs an eight-digit yyyymmdd date into four characters. The years since 2000 are written in
	 * hex through GetStrLenNum with width 2, then the month and the day each become one base-32
	 * digit. For 20090728, the year value is 9, month 7 gives '7' and day 28 gives 'S'. A makedate
	 * with fewer than eight digits makes substring throw.
	 */
	private String getDate(){
		StringBuffer buff = new StringBuffer();
		buff.delete(0,buff.length());
		String strMoney = String.valueOf(this.getMakedate());
		//年
		int year = Integer.parseInt(strMoney.substring(0, 4)) - 2000;
		buff.append(TTNumOptFun.GetStrLenNum(Integer.toHexString(year), 2));
		//月
		int month = Integer.parseInt(strMoney.substring(4, 6));
		buff.append(this.getChar(month));		
		//日
		int day = Integer.parseInt(strMoney.substring(6, 8));
		buff.append(this.getChar(day));
		
		return buff.toString();
	}
	
	/**
	 * 个数与ASIC码对照表
//	发票代码长度	十六进制	二进制
//	0	        0	    0000
//	1	        1	    0001
//	2	        2	    0010
//	3	        3	    0011
//	4	        4	    0100
//	5	        5	    0101
//	6	        6	    0110
//	7	        7	    0111
//	8	        8	    1000
//	9	        9	    1001
//	10	        A	    1010
//	11	        B	    1011
//	12	        C	    1100
//	13	        D	    1101
//	14	        E	    1110
//	15	        F	    1111
//	16	        G	    10000
//	17	        H	    10001
//	18	        I	    10010
//	19	        J	    10011
//	20	        K	    10100
//	21	        L	    10101
//	22	        M	    10110
//	23	        N	    10111
//	24	        O	    11000
//	25	        P	    11001
//	26	        Q	    11010
//	27	        R	    11011
//	28	        S	    11100
//	29	        T	    11101
//	30	        U	    11110
//	31	        V	    11111

	 * @param num
	 * @return
	 */
	private char getChar(int num){
		// Maps 0 to 31 onto one base-32 digit, 0 to 9 and then A to V, so 12 gives 'C' and 31
		// gives 'V'. Any other value returns a space.
		char numChar = ' ';
			
		switch(num){
			case 0:
				numChar = '0';
				break;
			case 1:
				numChar = '1';
				break;
			case 2:
				numChar = '2';
				break;
			case 3:
				numChar = '3';
				break;
			case 4:
				numChar = '4';
				break;
			case 5:
				numChar = '5';
				break;
			case 6:
				numChar = '6';
				break;
			case 7:
				numChar = '7';
				break;
			case 8:
				numChar = '8';
				break;
			case 9:
				numChar = '9';
				break;
			case 10:
				numChar = 'A';
				break;
			case 11:
				numChar = 'B';
				break;
			case 12:
				numChar = 'C';
				break;
			case 13:
				numChar = 'D';
				break;
			case 14:
				numChar = 'E';
				break;
			case 15:
				numChar = 'F';
				break;
			case 16:
				numChar = 'G';
				break;
			case 17:
				numChar = 'H';
				break;
			case 18:
				numChar = 'I';
				break;
			case 19:
				numChar = 'J';
				break;
			case 20:
				numChar = 'K';
				break;
			case 21:
				numChar = 'L';
				break;
			case 22:
				numChar = 'M';
				break;
			case 23:
				numChar = 'N';
				break;
			case 24:
				numChar = 'O';
				break;
			case 25:
				numChar = 'P';
				break;
			case 26:
				numChar = 'Q';
				break;
			case 27:
				numChar = 'R';
				break;
			case 28:
				numChar = 'S';
				break;
			case 29:
				numChar = 'T';
				break;
			case 30:
				numChar = 'U';
				break;
			case 31:
				numChar = 'V';
				break;
		}
		
			
		return numChar;
	}
				
	
}
