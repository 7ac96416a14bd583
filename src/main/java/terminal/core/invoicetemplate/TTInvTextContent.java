/*
 * Turns numeric template item IDs into the printable text for an ordinary invoice, reading from a
 * TTInvData record and its list of goods rows. InsertContent is the entry point. Header items such
 * as seller and buyer details, invoice code and number, dates and totals come from its own switch.
 * Goods-detail items for rows one to six go through IsDetail, then DealDetNum, then CreateDetail,
 * which checks that the goods list is long enough before indexing rows 0–5. The invoice type
 * (normal, return or waste variants) picks prefixes such as "(退)", "(废)", "负" or "废：". The
 * constructor fixes all instance state: the learning-mode operator number, the default payer, and
 * the decimal digit count derived from the amount multiplier.
 */
package terminal.core.invoicetemplate;

import terminal.core.utils.TTLog;
import terminal.core.utils.TTMoneyUtil;

	/**
	 * Holds no per-invoice state, so one instance can fill every template item of every invoice;
	 * each call reads only its arguments and the four constructor-set fields.
	 */
	public class TTInvTextContent {
		/**
		 * Compared with info.getOper_mode() when the invoice number item is filled; on a match the
		 * number gets a suffix marking it as not reimbursable.
		 */
		private int m_demo_operator; /* 学习模式的操作模式号 */
		/**
		 * Used only for normal invoices whose payer is null or the empty string.
		 */
		private String m_default_payer; /* 默认付款人姓名 */
		/**
		 * Only read once, in the constructor, to derive nWeishu; changing it after construction
		 * would have no effect.
		 */
		private int m_sum_extension_template; /* 金额小数部分倍数 */
		/**
		 * Used in the uppercase-amount item as the offset from the decimal point of the digit that
		 * decides whether "整" is appended.
		 */
		private int nWeishu; /* 金额小数位数,由上项自动计算 */
		
		public TTInvTextContent(){
			m_demo_operator =4;
			m_default_payer = "个人";
			m_sum_extension_template = 100;
			
			nWeishu = 0;
			// Math.log10(100) is 2.0, cast to 2. A multiplier that is not a power of ten is
			// truncated, e.g. 50 gives 1.69… and so 1.
			nWeishu = (int)(Math.log10(m_sum_extension_template));
		}
		
		/*********************************************************************************************
		 * 普通发票可变模板替换内容
		 * 输入参数：ID--模板项ID号, info--开票信息
		 * 返回参数：模板项对应的内容（字符串），无对应内容时返回null
		 *********************************************************************************************/
		public String InsertContent(int ID, TTInvData info) {
			String resString = null;
			
			// ID 2 returns before info is touched. Every other ID dereferences info at the next
			// step, so callers must pass a non-null record for all IDs except this one.
			if(ID == 2){
				return null;
			}
			
			// Read once here and used by the payer, lowercase-amount and uppercase-amount items to
			// choose their prefix.
			int type = info.getInvtype();
			
			switch(ID){
				// The plain header items copy one getter from info, log it and break; the value
				// may be null if the getter returns null.
				case 13:
				{
					resString = info.getTaxpayer_addr();
					TTLog.dvbtLog("纳税人地址 :" + resString);
				}
				break;
				
				case 14:
				{
					resString = info.getTaxpayer_tel();
					TTLog.dvbtLog("销货方电话 :" + resString);
				}
				break;
				
				case 18:
				{
					resString = info.getRemarks();
					TTLog.dvbtLog("备注 :" + resString);
				}
				break;
				
				case 19: /* 填充付款方 */
				{
					// A normal invoice shows the payer name, falling back to m_default_payer when
					// the payer is null or "".
					if(type == TTInvData.NORMAL_INV){
						resString = info.getPayer();
						if(resString == null || resString.equals("")){
							resString = m_default_payer;
						}
					}else if( (type == TTInvData.RETURN_INV) |(type == TTInvData.RET_SPECIAL_INV)|(type == TTInvData.RET_MANUAL_INV) ){
						// Return invoices show the original invoice number, zero-padded to eight
						// digits, e.g. orgno 1234 gives "(退)00001234".
						resString = String.format("(退)%08d", info.getOrgno());
					}else if( (type == TTInvData.WASTE_INV)|(type == TTInvData.WASTE_NOR)|(type==TTInvData.WASTE_RET) ){
						// Waste invoices use this invoice's own number instead of the original,
						// e.g. invno 56 gives "(废)00000056". A type matching none of the three
						// groups leaves the result null.
						resString = String.format("(废)%08d", info.getInvno());
					}
				}
				break;
				
				case 20:
				{
					resString = info.getTaxpayerName();
					TTLog.dvbtLog("收款单位名称: %s" + resString);
				}
				break;
				
				case 21:
				{
					resString = info.getTax_no();
					TTLog.dvbtLog("税务登记号: %s" + resString);
				}
				break;
				
				case 22:
				{
					resString = info.getInvcode();
					TTLog.dvbtLog("发票代码 = " + resString);
				}
				break;
				
				case 23:
				{
					// Both print types produce the same text: the invoice number zero-padded to
					// eight digits, e.g. 123 becomes "00000123".
					if(info.getPrnt_type() == 1)
					{
						resString = String.format("%08d", info.getInvno());
					}
					else
					{
						resString = String.format("%08d", info.getInvno());
					}
					
					TTLog.dvbtLog(String.format("OperatorID %d", info.getOper_mode()));
					// The suffix is added after padding, so a learning-mode invoice 123 with oper
					// mode 4 prints "00000123(学习模式,不可报销)".
					if(info.getOper_mode() == m_demo_operator)
						resString  = resString + "(学习模式,不可报销)";
					TTLog.dvbtLog(String.format("发票号码: %s", resString));
				}
				break;
				
				case 25:
				{
					resString = info.getTax_ctrl_no();
				}
				break;
				
				case 26:
				{
					resString = info.getMakedate()+"";
					TTLog.dvbtLog(String.format("开票日期: %s", resString));
				}
				break;
				
				case 27:
				{
					resString = info.getMaketime()+"";
					TTLog.dvbtLog(String.format("开票时间: %s", resString));
				}
				break;
				
				case 28:
				{
					resString = info.getMaker();
					TTLog.dvbtLog("开票人:" + resString);
				}
				break;
				
				
				case 29:
				{
					// Re-reads the same invoice type already held in type, so the branch choice is
					// unchanged.
					type = info.getInvtype();
					System.out.println("InvType : " + type);
					if( (type == TTInvData.RETURN_INV) |(type == TTInvData.RET_MANUAL_INV)|(type == TTInvData.RET_SPECIAL_INV) ){
						// The total money string is embedded as-is after the sign, e.g. "12.50" on
						// a return invoice becomes "￥-12.50". An unmatched type leaves null.
						resString = String.format("￥-%s", info.getTotal_money());
					}else if(type == TTInvData.NORMAL_INV){ /* Inv Type = 1,正常票 */
						resString = String.format("￥%s", info.getTotal_money());
					}else if( (type == TTInvData.WASTE_INV)|(type == TTInvData.WASTE_NOR)|(type==TTInvData.WASTE_RET) ){
						resString = String.format("废：￥%s", info.getTotal_money()); /* Inv Type = 3,4,5 废票 */
					}
					TTLog.dvbtLog("金额小写: %s" + resString);
				}
				break;

				case 30:
				{
					String tmpL;
					// charAt(0) below requires a non-empty total string. A leading minus is
					// stripped so that toChinese only sees the magnitude, and the sign is
					// expressed by the "负" prefix chosen by type.
					tmpL = info.getTotal_money();
					
					if(tmpL.charAt(0) == '-'){
						tmpL = tmpL.substring(1);
					}

					// Position of the decimal point, used as the base for checking a fractional
					// digit.
					int index = tmpL.indexOf('.');
					
					// With nWeishu 2 and "12.35", index is 2, 5−2=3 ≥ 3, and charAt(4) is '5', so
					// the fractional branch runs with no "整". With "12.50", charAt(4) is '0', so
					// the else branch appends "整". Only this one digit is checked.
					if( (tmpL.length() - index) >= (nWeishu + 1) && tmpL.charAt(nWeishu+index) != '0') /* 有小数部分 */
					{
						if((type == TTInvData.RETURN_INV) | (type==TTInvData.RET_SPECIAL_INV)|(type == TTInvData.RET_MANUAL_INV) ){
							resString = "负" + TTMoneyUtil.toChinese(tmpL);
						}else if(type == TTInvData.NORMAL_INV){ /* Inv Type = 1,正常票 */
							resString =  TTMoneyUtil.toChinese(tmpL);
						}else if( (type == TTInvData.WASTE_INV)|(type==TTInvData.WASTE_NOR)|(type==TTInvData.WASTE_RET) ){
							resString = "废：" + TTMoneyUtil.toChinese(tmpL); /* Inv Type = 3,4,5 废票 */
						}
						TTLog.dvbtLog("金额大写:" + resString);
					}else{ /* 整数部分，加一个 "整" */
						if( (type == TTInvData.RETURN_INV)|(type == TTInvData.RET_SPECIAL_INV)|(type == TTInvData.RET_MANUAL_INV)){
							resString = "负" + TTMoneyUtil.toChinese(tmpL)+"整";
						}else if(type == TTInvData.NORMAL_INV){ /* Inv Type = 1，正常票 */
							resString = TTMoneyUtil.toChinese(tmpL)+"整";
						}else if( (type == TTInvData.WASTE_INV)|(type==TTInvData.WASTE_NOR)|(type==TTInvData.WASTE_RET) ){
							resString = "废：" + TTMoneyUtil.toChinese(tmpL)+"整"; /* Inv Type = 3,4,5 废票 */
						}
						System.out.println("金额大写:" + resString);
					}

				}
				break;
				// The buyer and classification items below behave like the header getters: one
				// field from info, logged, possibly null.
				case 1013:	/*收款人*/
				{
				resString = info.getCashier();
				TTLog.dvbtLog("收款人 :" + resString);
				}
				break;
				case 1014:	/*购货方地址*/
				{
					resString = info.getPayer_addr();
					TTLog.dvbtLog("购货方地址 :" + resString);
				}
				break;
				case 1007: /* 购货方识别号 */
				{
					resString = info.getPayer_tax_no();
					TTLog.dvbtLog("购货方识别号 :" + resString);

				}
				break;
				
				case 1009: /* 添加购货电话 */
				{
					resString = info.getPayer_tel();
					TTLog.dvbtLog("购货方电话 :" + resString);
				}
				break;

				case 1131: /* 行业分类 */
				{
					resString = info.getBus_kind();
					TTLog.dvbtLog("行业分类 :" + resString);
				}
				break;
				
				// Goods-detail IDs reach this default because none of them has a case above, so
				// their text comes only from the override below.
				default: 
				break;
			}
			// For detail IDs the switch left resString null, and CreateDetail returns "" or the
			// row value. That is never null except when a row getter itself returns null, in which
			// case null is kept.
			if(IsDetail(ID)){
				String detString = CreateDetail(ID,info);
				if(detString != null){
					resString = detString;
				}
			}
			return resString;
		}

		/*********************************************************************************************
		 * 普通发票可变模板单独内容替换内容
		 * 输入参数：info--开票信息
		 *********************************************************************************************/
		private String CreateDetail(int ID, TTInvData info) {
			// Starts as "" so that skipped details print blank rather than null; null is returned
			// only for IDs outside IsDetail.
			String resString = "";
			
			// Only WASTE_INV blanks every detail; WASTE_NOR and WASTE_RET invoices still print
			// their goods rows.
			if(info.getInvtype() == TTInvData.WASTE_INV){ /* 值废票，不需要打印明细 */
				return resString;
			}
			
			if(IsDetail(ID)){
				// Guards the fixed get(0)…get(5) indexing below: if the list is shorter than the
				// row number, the item is blank instead of throwing IndexOutOfBoundsException.
				if(!DealDetNum(ID, info)){
					return resString;
				}
				// Set only by the quantity items and printed for logging; it stays 0 on discount
				// or reduction rows.
				double size = 0;
				switch(ID){
					case 31: /* 商品名称明细：第一行 */
					{
						
						// Items 31–36 map to goods list indices 0–5; the same row-to-index pattern
						// repeats for each column group below.
						resString = info.getGoodsInfo().get(0).getName();
						System.out.println("FP_MX_ITEM1:" + resString);
					}
					break;
					
					case 32: /* 商品名称明细：第二行 */
					{
						resString = info.getGoodsInfo().get(1).getName();
						System.out.println("FP_MX_ITEM2:" + resString);
					}
					break;
					
					case 33: /* 商品名称明细：第三行 */
					{
						
						resString = info.getGoodsInfo().get(2).getName();
						System.out.println("FP_MX_ITEM3:" + resString);
					}
					break;
					
					case 34: /* 商品名称明细：第四行 */
					{
						resString = info.getGoodsInfo().get(3).getName();
						System.out.println("FP_MX_ITEM4:" + resString);
					}
					break;
					
					case 35: /* 商品名称明细：第五行 */
					{
						resString = info.getGoodsInfo().get(4).getName();
						System.out.println("FP_MX_ITEM5:" + resString);
					}
					break;
					
					case 36: /* 商品名称明细：第6行 */
					{
						resString = info.getGoodsInfo().get(5).getName();
						System.out.println("FP_MX_ITEM6:" + resString);
					}
					break;
					
					case 37: /* 商品数量明细：第一行 */
					{
						// Discount and reduction rows carry no quantity, so the cell is blank;
						// other rows print a quantity.
						int type = info.getGoodsInfo().get(0).getType();
						if(type != TTInvData.DETAIL_DISCOUNT && type != TTInvData.DETAIL_REDUCTION){
							size = info.getGoodsInfo().get(0).getNum();
							// Both branches print the magnitude with two decimals, so the
							// quantities 3 and −3 both print "3.00".
							if(size >0){
							    resString = String.format("%.2f", size);
							}else{
								resString = String.format("%.2f", Math.abs(size));
							}
							
						}else{
							resString = "";
						}
						System.out.println("Amount:" + size);
						System.out.println("FP_MX_NUM1: %s" + resString);
					}		
					break;
					
					case 38: /* 商品数量明细：第二行 */
					{
						int type = info.getGoodsInfo().get(1).getType();
						if(type != TTInvData.DETAIL_DISCOUNT && type != TTInvData.DETAIL_REDUCTION){
							size = info.getGoodsInfo().get(1).getNum();
							if(size > 0 ){
							    resString = String.format("%.2f", size);
							}else{
							    resString = String.format("%.2f", Math.abs(size));
							}
							
						}else{
							resString = "";
						}
						System.out.println("Amount:" + size);
					}
					break;
					
					case 39: /* 商品数量明细：第3行 */
					{
						
						int type = info.getGoodsInfo().get(2).getType();
						if(type != TTInvData.DETAIL_DISCOUNT && type != TTInvData.DETAIL_REDUCTION){
							size = info.getGoodsInfo().get(2).getNum();
							if(size > 0){
							    resString = String.format("%.2f", size);
							}else{
							    resString = String.format("%.2f", Math.abs(size));
							}
							
						}else{
							resString = "";
						}
						System.out.println("Amount:" + size);
						System.out.println("FP_MX_NUM3: %s" + resString);
					}	
					break;
					
					case 40: /* 商品数量明细：第四行 */
					{
						int type = info.getGoodsInfo().get(3).getType();
						if(type != TTInvData.DETAIL_DISCOUNT && type != TTInvData.DETAIL_REDUCTION){
							size = info.getGoodsInfo().get(3).getNum();
							if(size > 0){
							    resString = String.format("%.2f", size);
							}else{
								resString = String.format("%.2f", Math.abs(size));
							}
							
						}else{
							resString = "";
						}
						System.out.println("Amount:" + size);
						System.out.println("FP_MX_NUM4: %s" + resString);
					}
					break;
					
					case 41: /* 商品数量明细：第5行 */
					{
						int type = info.getGoodsInfo().get(4).getType();
						if(type != TTInvData.DETAIL_DISCOUNT && type != TTInvData.DETAIL_REDUCTION){
							size = info.getGoodsInfo().get(4).getNum();
							if(size > 0){
							    resString = String.format("%.2f", size);
							}else{
								resString = String.format("%.2f",Math.abs(size));
							}
							
						}else{
							resString = "";
						}
						
						System.out.println("Amount:" + size);
						System.out.println("FP_MX_NUM5: %s" + resString);
					}	
					break;
					
					case 42: /* 商品数量明细：第6行 */
					{
						int type = info.getGoodsInfo().get(5).getType();
						if(type != TTInvData.DETAIL_DISCOUNT && type != TTInvData.DETAIL_REDUCTION){
							size = info.getGoodsInfo().get(5).getNum();
							if(size > 0){
							    resString = String.format("%.2f", size);
							}else{
								resString = String.format("%.2f", Math.abs(size));
							}
							
						}else{
							resString = "";
						}
						
						System.out.println("Amount:" + size);
						System.out.println("FP_MX_NUM6: %s" + resString);
					}
					break;
					
					case 43: /* 商品单价明细：第一行 */
					{
						// Price is taken as a string and blanked for discount and reduction rows,
						// the same as quantity.
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(0);
						int type = goodsInfo.getType();
						if( (type != TTInvData.DETAIL_DISCOUNT) && (type != TTInvData.DETAIL_REDUCTION) ) {
							resString = goodsInfo.getPrice();
						}else{
							resString = "";
						}
						if(!resString.equals("")){
						    // Reformats to two decimals, e.g. "12.5" gives "12.50"; a non-numeric
						    // price string makes Double.parseDouble throw NumberFormatException.
						    resString = String.format("%.2f", Double.parseDouble(resString));
						}
						System.out.println("FP_MX_DJ1:" + resString);
					}	
					break;
					
					case 44: /* 商品单价明细：2行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(1);
						int type = goodsInfo.getType();
						if( (type != TTInvData.DETAIL_DISCOUNT) && (type != TTInvData.DETAIL_REDUCTION) ) {
							resString = goodsInfo.getPrice();
						}else{
							resString = "";
						}
						if(!resString.equals("")){
						    resString = String.format("%.2f", Double.parseDouble(resString));
						}
						System.out.println("FP_MX_DJ2:" + resString);
					}
					break;
					
					case 45: /* 商品单价明细：3行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(2);
						int type = goodsInfo.getType();
						if( (type != TTInvData.DETAIL_DISCOUNT) && (type != TTInvData.DETAIL_REDUCTION) ) {
							resString = goodsInfo.getPrice();
						}else{
							resString = "";
						}
						if(!resString.equals("")){
						    resString = String.format("%.2f", Double.parseDouble(resString));
						}
						System.out.println("FP_MX_DJ3:" + resString);
					}	
					break;
					
					case 46: /* 商品单价明细：4行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(3);
						int type = goodsInfo.getType();
						if( (type != TTInvData.DETAIL_DISCOUNT) && (type != TTInvData.DETAIL_REDUCTION) ) {
							resString = goodsInfo.getPrice();
						}else{
							resString = "";
						}
						if(!resString.equals("")){
						    resString = String.format("%.2f", Double.parseDouble(resString));
						}
						System.out.println("FP_MX_DJ4:" + resString);
					}	
					break;
					
					case 47: /* 商品单价明细：5行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(4);
						int type = goodsInfo.getType();
						if( (type != TTInvData.DETAIL_DISCOUNT) && (type != TTInvData.DETAIL_REDUCTION) ) {
							resString = goodsInfo.getPrice();
						}else{
							resString = "";
						}
						if(!resString.equals("")){
						    resString = String.format("%.2f", Double.parseDouble(resString));
						}
						System.out.println("FP_MX_DJ5:" + resString);
					}	
					break;
					
					case 48: /* 商品单价明细：6行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(5);
						int type = goodsInfo.getType();
						if( (type != TTInvData.DETAIL_DISCOUNT) && (type != TTInvData.DETAIL_REDUCTION) ) {
							resString = goodsInfo.getPrice();
						}else{
							resString = "";
						}
						if(!resString.equals("")){
						    resString = String.format("%.2f", Double.parseDouble(resString));
						}
						System.out.println("FP_MX_DJ6:" + resString);
					}	
					break;	
					
					case 49: /* 商品金额明细：1行 */
					{
						String sumString = "";
						// Unlike quantity and price, the amount is filled for every row type;
						// discount and reduction rows only get a "-" prepended before parsing.
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(0);
						if( (goodsInfo.getType() != TTInvData.DETAIL_DISCOUNT) && (goodsInfo.getType()!=TTInvData.DETAIL_REDUCTION) ){
							sumString= String.format("%s", goodsInfo.getSum());
						}else{
							sumString = String.format("-%s", goodsInfo.getSum());
						}

						// Math.abs drops any sign, so the amount cell is unsigned, e.g. a sum of
						// "-8.5" gives 8.5 and then "8.50". String.valueOf of a double is never
						// empty, so the following check always passes.
						resString = String.valueOf(Math.abs(Double.parseDouble(sumString)));
						if(!resString.equals("")){
						    resString = String.format("%.2f", Double.parseDouble(resString));
						}
						System.out.println("Type " + goodsInfo.getType()  + "Sum" + goodsInfo.getSum());	
					}
					break;
					
					case 50: /* 商品金额明细：2行 */
					{
						String sumString = "";
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(1);
						if( (goodsInfo.getType() != TTInvData.DETAIL_DISCOUNT) && (goodsInfo.getType()!=TTInvData.DETAIL_REDUCTION) ){
							sumString= String.format("%s", goodsInfo.getSum());
						}else{
							sumString = String.format("-%s", goodsInfo.getSum());
						}

						resString = String.valueOf(Math.abs(Double.parseDouble(sumString)));
						if(!resString.equals("")){
						    resString = String.format("%.2f", Double.parseDouble(resString));
						}
						System.out.println("Type " + goodsInfo.getType()  + "Sum" + goodsInfo.getSum());
					}	
					break;
					
					case 51: /* 商品金额明细：3行 */
					{
						String sumString = "";
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(2);
						if( (goodsInfo.getType() != TTInvData.DETAIL_DISCOUNT) && (goodsInfo.getType()!=TTInvData.DETAIL_REDUCTION) ){
							sumString= String.format("%s", goodsInfo.getSum());
						}else{
							sumString = String.format("-%s", goodsInfo.getSum());
						}

						resString = String.valueOf(Math.abs(Double.parseDouble(sumString)));
						if(!resString.equals("")){
						    resString = String.format("%.2f", Double.parseDouble(resString));
						}
						System.out.println("Type " + goodsInfo.getType()  + "Sum" + goodsInfo.getSum());	
					}
					break;
					
					case 52: /* 商品金额明细：4行 */
					{
						String sumString = "";
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(3);
						if( (goodsInfo.getType() != TTInvData.DETAIL_DISCOUNT) && (goodsInfo.getType()!=TTInvData.DETAIL_REDUCTION) ){
							sumString= String.format("%s", goodsInfo.getSum());
						}else{
							sumString = String.format("-%s", goodsInfo.getSum());
						}

						resString = String.valueOf(Math.abs(Double.parseDouble(sumString)));
						if(!resString.equals("")){
						    resString = String.format("%.2f", Double.parseDouble(resString));
						}
						System.out.println("Type " + goodsInfo.getType()  + "Sum" + goodsInfo.getSum());	
					}
					break;
					
					case 53: /* 商品金额明细：5行 */
					{
						String sumString = "";
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(4);
						if( (goodsInfo.getType() != TTInvData.DETAIL_DISCOUNT) && (goodsInfo.getType()!=TTInvData.DETAIL_REDUCTION) ){
							sumString= String.format("%s", goodsInfo.getSum());
						}else{
							sumString = String.format("-%s", goodsInfo.getSum());
						}

						resString = String.valueOf(Math.abs(Double.parseDouble(sumString)));
						if(!resString.equals("")){
						    resString = String.format("%.2f", Double.parseDouble(resString));
						}
						System.out.println("Type " + goodsInfo.getType()  + "Sum" + goodsInfo.getSum());	
					}
					break;
					
					case 54: /* 商品金额明细：6行 */
					{
						String sumString = "";
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(5);
						if( (goodsInfo.getType() != TTInvData.DETAIL_DISCOUNT) && (goodsInfo.getType()!=TTInvData.DETAIL_REDUCTION) ){
							sumString= String.format("%s", goodsInfo.getSum());
						}else{
							sumString = String.format("-%s", goodsInfo.getSum());
						}

						resString = String.valueOf(Math.abs(Double.parseDouble(sumString)));
						if(!resString.equals("")){
						    resString = String.format("%.2f", Double.parseDouble(resString));
						}
						System.out.println("Type " + goodsInfo.getType()  + "Sum" + goodsInfo.getSum());	
					}
					break;
					
					case 86: /* 折扣金额明细：1行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(0);
						// Read for every row type, with no discount or reduction filter, so
						// ordinary rows print their discount amount too.
						resString = String.valueOf(Math.abs(goodsInfo.getDiscount_amount()));
						if(!resString.equals("")){
						    // The magnitude is always shown as negative with two decimals, e.g.
						    // 2.5 or −2.5 both give "-2.50", and 0 gives "-0.00".
						    resString = String.format("-%.2f", Double.parseDouble(resString));
						}
						System.out.println("Type " + goodsInfo.getType()  + "Sum" + goodsInfo.getSum());							
					}
					break;
					
					case 87: /* 折扣金额明细：2行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(1);
						resString = String.valueOf(Math.abs(goodsInfo.getDiscount_amount()));
						if(!resString.equals("")){
						    resString = String.format("-%.2f", Double.parseDouble(resString));
						}
						System.out.println("Type " + goodsInfo.getType()  + "Sum" + goodsInfo.getSum());								
					}
					break;
					
					case 88: /* 折扣金额明细：3行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(2);
						resString = String.valueOf(Math.abs(goodsInfo.getDiscount_amount()));
						if(!resString.equals("")){
						    resString = String.format("-%.2f", Double.parseDouble(resString));
						}
						System.out.println("Type " + goodsInfo.getType()  + "Sum" + goodsInfo.getSum());							
					}
					break;	
			
					case 89: /* 折扣金额明细：4行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(3);
						resString = String.valueOf(Math.abs(goodsInfo.getDiscount_amount()));
						if(!resString.equals("")){
						    resString = String.format("-%.2f", Double.parseDouble(resString));
						}
						System.out.println("Type " + goodsInfo.getType()  + "Sum" + goodsInfo.getSum());							
					}
					break;	
					
					case 90: /* 折扣金额明细：5行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(4);
						resString = String.valueOf(Math.abs(goodsInfo.getDiscount_amount()));
						if(!resString.equals("")){
						    resString = String.format("-%.2f", Double.parseDouble(resString));
						}
						System.out.println("Type " + goodsInfo.getType()  + "Sum" + goodsInfo.getSum());							
					}
					break;	
					
					case 91: /* 折扣金额明细：6行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(5);
						resString = String.valueOf(Math.abs(goodsInfo.getDiscount_amount()));
						if(!resString.equals("")){
						    resString = String.format("-%.2f", Double.parseDouble(resString));
						}
						System.out.println("Type " + goodsInfo.getType()  + "Sum" + goodsInfo.getSum());							
					}
					break;						
					
					case 1132: /* 计量单位：1行 */
					{
						// Units follow the quantity rule: blank on discount and reduction rows,
						// otherwise the row's unit string.
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(0);
						
						if( (goodsInfo.getType() != TTInvData.DETAIL_DISCOUNT) && (goodsInfo.getType()!= TTInvData.DETAIL_REDUCTION) ){
							resString  = goodsInfo.getUnit();
						}else{
							resString = "";
						}
						System.out.println("FP_MX_UINT1 " + resString);
					}
					break;
					
					case 1133: /* 计量单位：2行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(1);
						
						if( (goodsInfo.getType() != TTInvData.DETAIL_DISCOUNT) && (goodsInfo.getType()!= TTInvData.DETAIL_REDUCTION) ){
							resString  = goodsInfo.getUnit();
						}else{
							resString = "";
						}
						System.out.println("FP_MX_UINT2 " + resString);
					}
					break;					
					
					case 1134: /* 计量单位：3行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(2);
						
						if( (goodsInfo.getType() != TTInvData.DETAIL_DISCOUNT) && (goodsInfo.getType()!= TTInvData.DETAIL_REDUCTION) ){
							resString  = goodsInfo.getUnit();
						}else{
							resString = "";
						}
						System.out.println("FP_MX_UINT3 " + resString);
					}
					break;
					
					case 1135: /* 计量单位：4行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(3);
						
						if( (goodsInfo.getType() != TTInvData.DETAIL_DISCOUNT) && (goodsInfo.getType()!= TTInvData.DETAIL_REDUCTION) ){
							resString  = goodsInfo.getUnit();
						}else{
							resString = "";
						}
						System.out.println("FP_MX_UINT4 " + resString);
					}
					break;	
					
					case 1136: /* 计量单位：5行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(4);
						
						if( (goodsInfo.getType() != TTInvData.DETAIL_DISCOUNT) && (goodsInfo.getType()!= TTInvData.DETAIL_REDUCTION) ){
							resString  = goodsInfo.getUnit();
						}else{
							resString = "";
						}
						System.out.println("FP_MX_UINT5 " + resString);
					}
					break;	
					
					case 1137: /* 计量单位：6行 */
					{
						TTInvGoodsData goodsInfo = info.getGoodsInfo().get(5);
						
						if( (goodsInfo.getType() != TTInvData.DETAIL_DISCOUNT) && (goodsInfo.getType()!= TTInvData.DETAIL_REDUCTION) ){
							resString  = goodsInfo.getUnit();
						}else{
							resString = "";
						}
						System.out.println("FP_MX_UINT6 " + resString);
					}
					break;	
					
					case 1191: /* 型号*/
					{
						// Model items 1191–1196 map to indices 0–5 with no row-type filter, so
						// discount rows also show their size value.
						resString = info.getGoodsInfo().get(0).getSize();
					}
					break;
					case 1192: /* 型号*/
					{
						resString = info.getGoodsInfo().get(1).getSize();
					}
					break;
					
					case 1193: /* 型号*/
					{
						resString = info.getGoodsInfo().get(2).getSize();
					}
					break;
					
					case 1194: /* 型号*/
					{
						resString = info.getGoodsInfo().get(3).getSize();
					}
					break;
					
					case 1195: /* 型号*/
					{
						resString = info.getGoodsInfo().get(4).getSize();
					}
					break;
					
					case 1196: /* 型号*/
					{
						resString = info.getGoodsInfo().get(5).getSize();
					}
					break;
				}
				
			}else{
				// Unreachable from InsertContent, which only calls this for IsDetail IDs; direct
				// callers get null for any other ID.
				return null;
			}
			return resString;
		}
		
		/*********************************************************************************************
		 * 是否是特殊解析的明细
		 * param ID--－明细ID号
		 * 返回参数：true--是特殊分开解析的明细,false--不是特殊解析的明细
		 *********************************************************************************************/
		boolean IsDetail(int ID){
			
			// Accepts 42 IDs: 31–54, 86–91, 1132–1137 and 1191–1196. A new detail ID needs
			// matching cases here, in DealDetNum and in CreateDetail, or it will read as blank or
			// be skipped.
			if(
					ID == 31 ||
					ID == 32 ||
					ID == 33 ||
					ID == 34 ||
					ID == 35 ||
					ID == 36 ||					
					ID == 37 ||
					ID == 38 ||
					ID == 39 ||
					ID == 40 ||
					ID == 41 ||
					ID == 42 ||					
					ID == 43 ||
					ID == 44 ||
					ID == 45 ||
					ID == 46 ||
					ID == 47 ||
					ID == 48 ||					
					ID == 49 ||
					ID == 50 ||
					ID == 51 ||
					ID == 52 ||
					ID == 53 ||
					ID == 54 ||					
					ID == 86 ||
					ID == 87 ||
					ID == 88 ||
					ID == 89 ||
					ID == 90 ||
					ID == 91 ||
					(ID >= 1132 && ID <= 1137) ||
					(ID >= 1191 && ID <= 1196)) 
				return true;
			
			
			return false;
		}
		
		
		/*********************************************************************************************
		 * 处理不同定义模板及商品个数情况下的发票明细填充情况
		 * param ID--－明细ID号
		 * 返回参数：true--商品个数足够填充该明细,false--商品个数不足
		 *********************************************************************************************/
		boolean DealDetNum(int ID, TTInvData info){
			// Defaults to true, so any ID without a case here is reported as fillable.
			boolean flag = true;
			
			switch(ID){
				case 31: /* 商品名称明细：第一行 */
					{
						// Row n of every column group needs at least n goods; an empty list fails
						// every row, including row 1.
						if(info.getGoodsInfo().size() < 1){
							flag = false;
						}
					}
					break;
					
				case 32: /* 商品名称明细：第2行 */
				{
					if(info.getGoodsInfo().size() < 2){
						flag = false;
					}
				}
				break;
					
				case 33: /* 商品名称明细：第3行 */
					{

						if(info.getGoodsInfo().size() < 3){
							flag = false;
						}
					}
					break;
					
				case 34: /* 商品名称明细：第4行 */
					{
						if(info.getGoodsInfo().size() < 4){
							flag = false;
						}
					}
					break;
					
				case 35: /* 商品名称明细：第5行 */
					{
						if(info.getGoodsInfo().size() < 5){
							flag = false;
						}
					}
					break;
					
				case 36: /* 商品名称明细：第6行 */
					{
						if(info.getGoodsInfo().size() < 6){
							flag = false;
						}
					}
					break;
					
				case 37: /* 商品数量明细：第一行 */
					{
						if(info.getGoodsInfo().size() < 1){
							flag = false;
						}
					}
					break;
					
				case 38:
					{
						if(info.getGoodsInfo().size() < 2){
							flag = false;
						}
					}
					break;
					
				case 39: 
					{
						if(info.getGoodsInfo().size() < 3){
							flag = false;
						}
					}
					break;
					
				case 40: 
					{
						if(info.getGoodsInfo().size() < 4){
							flag = false;
						}
					}
					break;
					
				case 41: 
					{
						if(info.getGoodsInfo().size() < 5){
							flag = false;
						}
					}
					break;
					
				case 42: 
					{
						if(info.getGoodsInfo().size() < 6){
							flag = false;
						}
					}
					break;
					
				case 43: 
					{
						if(info.getGoodsInfo().size() < 1){
							flag = false;
						}
					}
					break;
					
				case 44: 
					{
						if(info.getGoodsInfo().size() < 2){
							flag = false;
						}
					}
					break;
					
				case 45: 
					{
						if(info.getGoodsInfo().size() < 3){
							flag = false;
						}
					}
					break;
					
				case 46: 
					{
						if(info.getGoodsInfo().size() < 4){
							flag = false;
						}
					}
					break;
					
				case 47: 
					{
						if(info.getGoodsInfo().size() < 5){
							flag = false;
						}
					}
					break;
					
				case 48: 
					{
						if(info.getGoodsInfo().size() < 6){
							flag = false;
						}
					}
					break;
					
				case 49: 
					{
						if(info.getGoodsInfo().size() < 1){
							flag = false;
						}
					}
					break;
					
				case 50: 
					{
						if(info.getGoodsInfo().size() < 2){
							flag = false;
						}
					}
					break;
					
				case 51: 
					{
						if(info.getGoodsInfo().size() < 3){
							flag = false;
						}
					}
					break;
					
				case 52: 
					{
						if(info.getGoodsInfo().size() < 4){
							flag = false;
						}
					}
					break;
					
				case 53: 
					{
						if(info.getGoodsInfo().size() < 5){
							flag = false;
						}
					}
					break;
					
				case 54: 
					{
						if(info.getGoodsInfo().size() < 6){
							flag = false;
						}
					}
					break;
					
				case 86: 
					{
						if(info.getGoodsInfo().size() < 1){
							flag = false;
						}
					}
					break;
					
				case 87: 
					{
						if(info.getGoodsInfo().size() < 2){
							flag = false;
						}
					}
					break;
					
				case 88: 
					{
						if(info.getGoodsInfo().size() < 3){
							flag = false;
						}
					}
					break;
					
				case 89: 
					{
						if(info.getGoodsInfo().size() < 4){
							flag = false;
						}
					}
					break;
					
				case 90: 
					{
						if(info.getGoodsInfo().size() < 5){
							flag = false;
						}
					}
					break;
					
				case 91: 
					{
						if(info.getGoodsInfo().size() < 6){
							flag = false;
						}
					}
					break;

				case 1132: case 1133: case 1134: case 1135: case 1136: case 1137:
					{
						// The row number is ID − 1131, e.g. 1135 needs at least 4 goods, matching
						// the get(3) used for that unit item.
						if(info.getGoodsInfo().size() < ID - 1131){
							flag = false;
						}
					}
					break;
					
				case 1191: case 1192: case 1193: case 1194: case 1195: case 1196:
					{
						// The row number is ID − 1190, e.g. 1196 needs at least 6 goods, matching
						// get(5) for the last model item.
						if(info.getGoodsInfo().size() < ID - 1190){
							flag = false;
						}
					}
					break;

				default:break;
			}
			return flag;
		}
}
