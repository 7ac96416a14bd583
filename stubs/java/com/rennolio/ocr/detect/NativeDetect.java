/*
 * Stand-in for the native invoice OCR library (com.rennolio.ocr.detect, a JNI library with its
 * fpModel model files). That native library can't be had, so this plain-Java stand-in reads the
 * invoice code and number from the QR code printed on the invoice, with ZXing. The model directory
 * is not needed.
 */
package com.rennolio.ocr.detect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class NativeDetect {

	/**
	 * Reads the invoice code and number from the picture at imgPath. The invoice QR text is
	 * comma-separated, e.g. "01,10,&lt;code&gt;,&lt;number&gt;,&lt;amount&gt;,&lt;yyyyMMdd&gt;,...":
	 * fields 2 and 3 (from 0) are the code and the number. An unreadable picture gives a Receipt
	 * with empty code and number.
	 */
	public Receipt nativeGetReceiptInfo(String imgPath, String modelDir) {
		String text = readQrText(imgPath);
		if (text != null) {
			String[] fields = text.split(",");
			if (fields.length >= 4) {
				String code = fields[2].trim();
				String num = fields[3].trim();
				if (code.matches("\\d+") && num.matches("\\d+")) {
					return new Receipt(code, num);
				}
			}
		}
		return new Receipt("", "");
	}

	private static String readQrText(String imgPath) {
		Bitmap bitmap = null;
		if (imgPath != null) {
			try {
				InputStream in = new FileInputStream(imgPath);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return null;
			}
		}
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
					hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
