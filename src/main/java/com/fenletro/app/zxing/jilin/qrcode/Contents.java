/*
 * Holds the success code constant and cannot be instantiated.
 */
package com.fenletro.app.zxing.jilin.qrcode;

/**
 * 查验用到的常量。
 */
public final class Contents {

	/** 查验成功的结果代码 */
	public static final String CX_RESULT_DM = "0000";

	private Contents() {
	}
}
