/*
 * Single instance of the region checker keyed "shanghaidishui". It is created lazily on the first
 * getInstance call, and PropertyDiqu maps the key to system property names.
 */
package com.fenletro.app.zxing.jilin;

/**
 * 上海地税查验，服务地址取自系统属性 jilin.shanghaidishui.url（见 PropertyDiqu）。
 */
public class ShanghaiDishui extends PropertyDiqu {

	private static ShanghaiDishui shanghaiDishui = null;

	private ShanghaiDishui() {
		super("shanghaidishui");
	}

	public static ShanghaiDishui getInstance() {
		if (shanghaiDishui == null) {
			shanghaiDishui = new ShanghaiDishui();
		}
		return shanghaiDishui;
	}
}
