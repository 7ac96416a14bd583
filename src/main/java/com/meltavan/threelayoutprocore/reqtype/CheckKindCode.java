/*
 * Lists check kinds whose toString gives a two-digit code, which ReqType places first in the
 * request-type string it builds.
 */
package com.meltavan.threelayoutprocore.reqtype;

/**
 * 查验种类枚举
 */
public enum CheckKindCode {
	CKC_CommonReq("01"),//网络版           01
	CKC_NetInvReq("02"),//阳光价税         02
	CKC_EInvReq("03"),  //纸质到电子版     03
	CKC_EInvReqTo51("04"),//电子增值税平台版   04
	CKC_NetInvReqTo51("05");//阳光51平台版      05
	
	private String _code = "";
	CheckKindCode(String value){
		_code = value;
	}
	
	public String toString(){
		return _code;
	}
}
