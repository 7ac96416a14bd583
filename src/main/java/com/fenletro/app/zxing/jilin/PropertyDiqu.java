/*
 * Region checker driven entirely by system properties. Each subclass passes a key, and both
 * abstract methods delegate to the DiquBase helpers with property names built from that key.
 */
package com.fenletro.app.zxing.jilin;

import android.graphics.Bitmap;

import com.rennolio.itaxer.bean.CheckResultBean;

/**
 * 代码中没有写出服务地址的地区：查验地址取自系统属性 jilin.&lt;地区&gt;.url，
 * 验证码图片地址取自 jilin.&lt;地区&gt;.pic（可不配）。
 */
abstract class PropertyDiqu extends DiquBase {

	private final String key;

	PropertyDiqu(String key) {
		this.key = key;
	}

	@Override
	public Bitmap getPic() {
		// For example, the key "hebeidishui" reads "jilin.hebeidishui.pic".
		return picAt("jilin." + key + ".pic");
	}

	@Override
	public CheckResultBean doPost(String fpdm, String fphm, MoreRequestInfo moreInfo) {
		return checkAt("jilin." + key + ".url", fpdm, fphm, moreInfo);
	}
}
