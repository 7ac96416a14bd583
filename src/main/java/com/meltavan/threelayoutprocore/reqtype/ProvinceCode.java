/*
 * Lists provinces whose toString gives a two-digit code, which ReqType places second in the
 * request type.
 */
package com.meltavan.threelayoutprocore.reqtype;

/**
 * 省份代码枚举
 */
public enum ProvinceCode {

	//江西                    36
	//吉林                    22
	//上海                    31
	JiangXi("36"), JiLin("22"), ShangHai("31");
	
	private String _code = "";

	ProvinceCode(String value) {
		_code = value;
	}

	public String toString() {
		return _code;
	}
}
