/*
 * Single instance of the region checker keyed "beijingdishui". It is created lazily on the first
 * getInstance call, and PropertyDiqu maps the key to system property names.
 */
package com.fenletro.app.zxing.jilin;

/**
 * 北京地税查验，服务地址取自系统属性 jilin.beijingdishui.url（见 PropertyDiqu）。
 */
public class BeijingDishui extends PropertyDiqu {

	private static BeijingDishui beijingDishui = null;

	private BeijingDishui() {
		super("beijingdishui");
	}

	public static BeijingDishui getInstance() {
		if (beijingDishui == null) {
			beijingDishui = new BeijingDishui();
		}
		return beijingDishui;
	}
}
