package com.rennolio.itaxer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.rennolio.itaxer.changchun.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 功能：全局常量（SD卡目录、界面配图）及少量公用方法
 */
public class Contant {

	// 应用在SD卡上的根目录
	public static final String ETAXER_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/changchun_etax";

	// 拍照、裁剪的临时图片
	public static final String IMG_TMP_PATH_IN_SDCARD = ETAXER_PATH + "/imgtmp";

	// 录音文件
	public static final String AUDIO_RECORDER_PATH = ETAXER_PATH + "/audio";

	// 头像（第三方登录下载、个人资料裁剪）
	public static final String AVATAR_PATH_IN_SDCARD = ETAXER_PATH + "/avatar";

	// 发票识别用的拍照图片
	public static final String DETECT_IMG_PATH_IN_SDCARD = ETAXER_PATH + "/detect";

	// “我的”页面头像
	public static final String HEAD_IMAGE_PATH = ETAXER_PATH + "/head";

	// 分享用的发票图片
	public static final String INVOICE_PATH = ETAXER_PATH + "/invoice";

	// 设置菜单的文字和图标（顺序一致）
	public static final String[] TVTEXT = { "绑定手机号", "意见反馈", "服务设置", "检查更新" };

	public static final int[] ICON = { R.drawable.user_center_set_bound,
			R.drawable.user_center_set_feedback, R.drawable.user_center_set_service,
			R.drawable.user_center_set_update };

	// 查询列表的图标底色（循环使用）
	public static final int[] ICONCOLOR = { R.color.icon_color_1, R.color.icon_color_2,
			R.color.icon_color_3, R.color.icon_color_4 };

	// 开票卡片的背景（循环使用）
	public static final int[] invoice_card_icon = { R.drawable.invoice_card_bg_1,
			R.drawable.invoice_card_bg_2, R.drawable.invoice_card_bg_3,
			R.drawable.invoice_card_bg_4 };

	// 钱包：1~12月的顶部配图
	public static final int[] wallet_icon = { R.drawable.wallet_banner_1,
			R.drawable.wallet_banner_2, R.drawable.wallet_banner_3, R.drawable.wallet_banner_4,
			R.drawable.wallet_banner_5, R.drawable.wallet_banner_6, R.drawable.wallet_banner_7,
			R.drawable.wallet_banner_8, R.drawable.wallet_banner_9, R.drawable.wallet_banner_10,
			R.drawable.wallet_banner_11, R.drawable.wallet_banner_12 };

	// 钱包列表：月份标签和内容的背景（按行循环6种）
	public static final int[] wallet_month = { R.drawable.wallet_month_1,
			R.drawable.wallet_month_2, R.drawable.wallet_month_3, R.drawable.wallet_month_4,
			R.drawable.wallet_month_5, R.drawable.wallet_month_6 };

	public static final int[] wallet_content = { R.drawable.wallet_content_1,
			R.drawable.wallet_content_2, R.drawable.wallet_content_3,
			R.drawable.wallet_content_4, R.drawable.wallet_content_5,
			R.drawable.wallet_content_6 };

	// 金额输入最多保留的小数位
	private static final int PRICE_DECIMALS = 2;

	/**
	 * 分享用的配图：不存在时把应用图标写到 ETAXER_PATH/etax.png
	 */
	public static void initLogo(Context context) {
		FileUtil.createSaveDir(ETAXER_PATH);
		File file = new File(ETAXER_PATH + "/etax.png");
		if (file.exists()) {
			return;
		}
		try {
			Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
			if (pic == null) {
				return;
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 金额输入框：小数点后最多两位，以“.”开头时补0，整数部分不允许多余的前导0
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				String fixed = text;
				int point = fixed.indexOf(".");
				if (point >= 0 && fixed.length() - 1 - point > PRICE_DECIMALS) {
					fixed = fixed.substring(0, point + PRICE_DECIMALS + 1);
				}
				if (fixed.startsWith(".")) {
					fixed = "0" + fixed;
				}
				if (fixed.length() > 1 && fixed.startsWith("0") && fixed.charAt(1) != '.') {
					fixed = fixed.substring(1);
				}
				if (!fixed.equals(text)) {
					editText.setText(fixed);
					editText.setSelection(fixed.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

}
