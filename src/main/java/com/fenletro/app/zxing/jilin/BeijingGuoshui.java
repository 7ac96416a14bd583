/*
 * Single instance of the region checker keyed "beijingguoshui". It is created lazily on the first
 * getInstance call, and PropertyDiqu maps the key to system property names.
 */
package com.fenletro.app.zxing.jilin;

/**
 * 北京国税查验，服务地址取自系统属性 jilin.beijingguoshui.url（见 PropertyDiqu）。
 */
public class BeijingGuoshui extends PropertyDiqu {

	private static BeijingGuoshui beijingGuoshui = null;

	private BeijingGuoshui() {
		super("beijingguoshui");
	}

	public static BeijingGuoshui getInstance() {
		if (beijingGuoshui == null) {
			beijingGuoshui = new BeijingGuoshui();
		}
		return beijingGuoshui;
	}
}
