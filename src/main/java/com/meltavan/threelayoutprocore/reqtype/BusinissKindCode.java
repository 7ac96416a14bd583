package com.meltavan.threelayoutprocore.reqtype;

/**
 * 业务类型枚举
 */
public enum BusinissKindCode{
	/**
	 * Codes are numbered per group and repeat, so "11" maps to three constants. A code alone
	 * cannot identify the constant.
	 */
	BKC_TrueOrFalse_Check("11"),// 真伪验证
	BKC_Exception_Upload("12"),// 异常凭证上传
	BKC_FirstUse_Reg("13"),//最终用户首次使用
	BKC_VehicleProve_Check("14"),// 车辆通行费电子底账查验
	BKC_VATSecond_Check("15"),// 增值税专票二次认证
	BKC_Software_Auth("16"),// 软授权
	BKC_SoftwareUser_Reg("17"),// 软件用户注册
	BKC_PolicyDict_Download("18"),// 查验策略字典下载
	BKC_CheckResult_Download("19"),// 查验结果下载
	//电子增值税51平台版
	BKC_EInv51Plat_CellPhone_Reg("10"),//手机号码注册
	BKC_EInv51Plat_Get_VeriCode("11"),//获取验证码
	BKC_EInv51Plat_Get_EInvList("12"),//获取电子增值税发票信息
	BKC_EInv51Plat_Get_EInvPdf("13"),//获取电子增值税发票PDF文件
	//51发票平台版
	BKC_NetInv51Plat_PC_Reg("10"),//PC端新会员注册
	BKC_NetInv51Plat_CellPhone_Reg("11"),//手机号码注册
	BKC_NetInv51Plat_Get_VeriCode("12"),//获取验证码
	BKC_NetInv51Plat_Upload_InvTo51Plat("13"),//发票信息上传
	BKC_NetInv51Plat_Get_InvFrom51Plat("14");//发票信息下载
	
	
	private String value;
	BusinissKindCode(String _value) {
		value = _value;
	}
	
	/**
	 * Returns the two-digit code, not the constant name.
	 */
	public String toString(){
		return value;
	}
}
