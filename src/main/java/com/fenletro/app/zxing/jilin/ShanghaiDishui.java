package com.fenletro.app.zxing.jilin;

import android.graphics.Bitmap;

import com.rennolio.itaxer.bean.CheckResultBean;

/**
 * 上海地税查验。代码中没有该地区的服务地址，运行时由系统属性给出：
 * 查验地址 {@value #URL_PROPERTY}，验证码图片地址 {@value #PIC_PROPERTY}（可不配）。
 */
public class ShanghaiDishui extends DiquBase {

	public static final String URL_PROPERTY = "jilin.shanghaidishui.url";
	public static final String PIC_PROPERTY = "jilin.shanghaidishui.pic";

	private static ShanghaiDishui shanghaiDishui = null;

	private ShanghaiDishui() {
	}

	public static ShanghaiDishui getInstance() {
		if (shanghaiDishui == null) {
			shanghaiDishui = new ShanghaiDishui();
		}
		return shanghaiDishui;
	}

	@Override
	public Bitmap getPic() {
		return picAt(PIC_PROPERTY);
	}

	@Override
	public CheckResultBean doPost(String fpdm, String fphm, MoreRequestInfo moreInfo) {
		return checkAt(URL_PROPERTY, fpdm, fphm, moreInfo);
	}
}
