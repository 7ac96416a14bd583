package com.fenletro.app.zxing.jilin;

import android.graphics.Bitmap;

import com.rennolio.itaxer.bean.CheckResultBean;

/**
 * 北京国税查验。代码中没有该地区的服务地址，运行时由系统属性给出：
 * 查验地址 {@value #URL_PROPERTY}，验证码图片地址 {@value #PIC_PROPERTY}（可不配）。
 */
public class BeijingGuoshui extends DiquBase {

	public static final String URL_PROPERTY = "jilin.beijingguoshui.url";
	public static final String PIC_PROPERTY = "jilin.beijingguoshui.pic";

	private static BeijingGuoshui beijingGuoshui = null;

	private BeijingGuoshui() {
	}

	public static BeijingGuoshui getInstance() {
		if (beijingGuoshui == null) {
			beijingGuoshui = new BeijingGuoshui();
		}
		return beijingGuoshui;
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
