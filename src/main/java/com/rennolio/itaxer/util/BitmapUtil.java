package com.rennolio.itaxer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

/**
 * 功能：图片的读取、缩放
 */
public class BitmapUtil {

	// 按比例读取时的目标尺寸
	private static final float MAX_HEIGHT = 800f;
	private static final float MAX_WIDTH = 480f;

	/**
	 * 按比例缩小读取本地图片（长边不超过800x480的采样），文件不存在或无法解析时返回null
	 */
	public static Bitmap getimage(String srcPath) {
		if (srcPath == null || !new File(srcPath).exists()) {
			return null;
		}
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		if (w <= 0 || h <= 0) {
			return null;
		}
		int be = 1;
		if (w > h && w > MAX_WIDTH) {
			be = (int) (w / MAX_WIDTH);
		} else if (w <= h && h > MAX_HEIGHT) {
			be = (int) (h / MAX_HEIGHT);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inJustDecodeBounds = false;
		newOpts.inSampleSize = be;
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/**
	 * 图片加载（ImageLoader）用的解码参数：省内存的RGB_565
	 */
	public static BitmapFactory.Options getOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

	/**
	 * 按原尺寸读取图片文件，失败返回null
	 */
	public static Bitmap getBitmapFromFileNoSize(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把图片缩放到指定宽高
	 */
	public static Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
		if (bgimage == null) {
			return null;
		}
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(newWidth / width, newHeight / height);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}

}
