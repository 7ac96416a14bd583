/*
 * Single instance of the region checker keyed "hebeidishui". It is created lazily on the first
 * getInstance call, and PropertyDiqu maps the key to system property names.
 */
package com.fenletro.app.zxing.jilin;

/**
 * 河北地税查验，服务地址取自系统属性 jilin.hebeidishui.url（见 PropertyDiqu）。
 */
public class HebeiDishui extends PropertyDiqu {

	private static HebeiDishui hebeiDishui = null;

	private HebeiDishui() {
		super("hebeidishui");
	}

	public static HebeiDishui getInstance() {
		if (hebeiDishui == null) {
			hebeiDishui = new HebeiDishui();
		}
		return hebeiDishui;
	}
}
