package com.meltavan.threelayoutprocore.reqtype;

/**
 * 查验请求类型
 */
public class ReqType {
	
	/**
	 * 获取查验请求类型编码
	 * @param _ckc  查验种类
	 * @param _pc  省份编号
	 * @param _bc  业务类别编号
	 * @return 请求类型编码，任一参数为空时返回空串
	 */
	public static String getReqType(CheckKindCode _ckc, ProvinceCode _pc, BusinissKindCode _bc){
		String reStr = "";
		if(_ckc == null || _pc == null || _bc == null){
			return reStr;
		}
		
		reStr = getCode(_ckc, _pc, _bc);
		return reStr;
	}
	
	
	private static String getCode(CheckKindCode _ckc, ProvinceCode _pc, BusinissKindCode _bc) {
		// For example, CKC_CommonReq, JiangXi and BKC_TrueOrFalse_Check give "01" + "36" + "11" +
		// "00" = "01361100".
		return _ckc.toString()+_pc.toString()+_bc.toString()+"00";
	}
}
