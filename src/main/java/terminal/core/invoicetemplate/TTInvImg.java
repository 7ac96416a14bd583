/*
 * Renders a filled invoice template into a bitmap, scales it to a target width and writes it as
 * InvImg.png in the template directory. The constructor loads the template once from
 * TTPrintTemplate. Each createInvPng rebuilds the bitmap, canvas, paint and text helper in
 * imgInit, refills the template data from the invoice, and lets DrawInv place each text.
 * setPixPerLine and setTextSize need the canvas and text helper that an earlier createInvPng
 * created.
 */
package terminal.core.invoicetemplate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

public class TTInvImg {
	private Canvas mCanvas;
	private Bitmap mBitmap;
	private Paint mPaint;
	private int mTextSize = 0;
	private TTTextUtil mTextUtil;

	private float m_zoom = 1.2f;
	private int m_screenWidth = 600; // 输出图片宽度
	// 模板数据
	private TTTemplateData m_templateData = null;

	private String m_savePath = "";

	private int height = 0;
	private int width = 0;

	public TTInvImg(String tempPath, String tempStyle, Activity curActivity) {
		m_templateData = TTPrintTemplate.getInstance().getTemplate(tempPath, tempStyle, curActivity);
		m_savePath = tempPath;
	}

	public void setM_zoom(float m_zoom) {
		this.m_zoom = m_zoom;
	}

	public void setM_screenWidth(int m_screenWidth) {
		this.m_screenWidth = m_screenWidth;
	}

	/**
	 * Returns null when bitmap creation or drawing fails. A failure while writing the PNG is only
	 * printed, and the scaled bitmap is still returned.
	 */
	public Bitmap createInvPng(TTInvData invdata) {
		Bitmap bitmap = null;
		try {
			imgInit(m_savePath);
			// 背景色为白
			mBitmap.eraseColor(Color.WHITE);

			// 清空原发票数据
			m_templateData.ResetPrntData();

			// 填充开出发票的数据
			m_templateData.FillInvTemplate(invdata);

			// 绘制发票文字
			if (DrawInv(invdata.getPrnt_type(), m_templateData) == false)
				return bitmap;
			// 2 为裁剪区域保存标志
			mCanvas.save(2);
			// Paired with the save just above, so the canvas save count ends where it started; all
			// drawing is already done by this point.
			mCanvas.restore();

			// 根据窗口大小调整图片的大小
			bitmap = resizeImage(mBitmap, m_screenWidth, mBitmap.getHeight() * m_screenWidth / mBitmap.getWidth());

			// Writes the resized bitmap over any earlier InvImg.png. For example, a 720 by 1200
			// bitmap at screen width 600 is saved as 600 by 1000, the height being 1200 * 600 /
			// 720 in integer math.
			try {
				String nameString = String.format("%s/InvImg.png", m_savePath);
				File f = new File(nameString);
				FileOutputStream fos = new FileOutputStream(f);
				// 将Bitmap压缩成PNG编码，质量为100%存储
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return bitmap;
		}
		return bitmap;
	}

	/**
	 * Only drops the references and does not free the bitmap's memory; setPixPerLine then throws
	 * NullPointerException on the null canvas until createInvPng runs again.
	 */
	public void recycle() {
		mCanvas = null;
		mBitmap = null;
	}

	/**
	 * Runs on every createInvPng, so any bitmap made by setPixPerLine is replaced by one at
	 * template paper size scaled by m_zoom. Without a template, width and height keep earlier values (0 at first),
	 * and createBitmap then throws.
	 */
	private void imgInit(String imgSavePath) {
		m_savePath = imgSavePath;
		if (m_templateData != null) {
			height = m_templateData.templateAttr.getnPaperLen();
			width = m_templateData.templateAttr.getnPaperWidth();
		}
		mBitmap = Bitmap.createBitmap((int) (width * m_zoom), (int) (height * m_zoom), Bitmap.Config.RGB_565);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.WHITE);

		mPaint = new Paint();

		mPaint.setColor(Color.BLACK);

		if (m_templateData != null) {
			mTextSize = m_templateData.templateAttr.getnTextHeight();
			mPaint.setTextSize(mTextSize);
		}

		mTextUtil = new TTTextUtil();
		mTextUtil.setmTextSize(mTextSize);
	}

	private Bitmap resizeImage(Bitmap bitmap, int w, int h) {

		Bitmap BitmapOrg = bitmap;

		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		int newWidth = w;
		int newHeight = h;

		// Separate x and y factors make the output exactly w by h even if that changes the aspect
		// ratio.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);

		return resizedBitmap;

	}

	private boolean DrawInv(int prnt_type, TTTemplateData templateData) {
		boolean bret = true;
		if (templateData == null) {
			bret = false;
		} else {
			// 画文字
			int count = templateData.allTexts.size();
			for (int i = 0; i < count; i++) {
				TTTemplateText templateText = templateData.allTexts.get(i);
				// 普通打印和重打模式下不打印类别为1的文字
				if (prnt_type == TTInvData.NORMAL_PRINT || prnt_type == TTInvData.AGAIN_PRINT) {
					if (templateText.getnKind() == 1)
						continue;
				}

				mTextUtil.setmStrText(templateText.getContent());

				int tmp = (int) (templateText.getnX() * m_zoom);
				mTextUtil.setmTextPosx(tmp);
				tmp = (int) (templateText.getnY() * m_zoom);
				mTextUtil.setmTextPosy(tmp);
				// Sizes come from the scaled difference between the template edges, truncated to
				// int; for example, nX 100 and nRight 250 at zoom 1.2 give x 120 and width 180.
				tmp = (int) ((templateText.getnRight() - templateText.getnX()) * m_zoom);
				mTextUtil.setmTextWidth(tmp);
				tmp = (int) ((templateText.getnBottom() - templateText.getnY()) * m_zoom);
				mTextUtil.setmTextHeight(tmp);

				// 类别为0的文字或全部打印模式时才绘制
				if (templateText.getnKind() == 0
						|| prnt_type == TTInvData.ALL_PRINT) {
					mTextUtil.InitText(templateText);
					mTextUtil.DrawText(mCanvas);
				}
			}
		}
		return bret;
	}

	/***
	 * 设置打印图像的像素长度
	 * 
	 * @param num 要打印的像素长度
	 */
	public void setPixPerLine(int num) {

		int height = 0;
		int width = 0;
		if (m_templateData != null) {
			height = m_templateData.templateAttr.getnPaperLen();
			width = m_templateData.templateAttr.getnPaperWidth();
		}
		float tmpRatio;
		if (width != 0) {
			tmpRatio = (float) num / width;
		} else {
			tmpRatio = (float) 1.0;
		}

		// Rounds the zoom to two decimals; for example, num 384 on paper width 500 gives 0.768,
		// which becomes 0.77.
		m_zoom = Math.round(tmpRatio * 100f) / 100f;

		if (mBitmap != null) {
			mBitmap.recycle();
		}
		// Keeps the paper's aspect ratio in integer math; with width 0 this division throws
		// ArithmeticException, even though the ratio above fell back to 1.0.
		mBitmap = Bitmap.createBitmap(num, height * num / width, Bitmap.Config.RGB_565);
		mCanvas.setBitmap(mBitmap);
		mCanvas.drawColor(Color.WHITE);
	}

	/***
	 * 设置打印图像的字号，字号太大时要注意设置打印图像像素的大小，否者会出错
	 * 
	 * @param num 字号
	 */
	public void setTextSize(int num) {
		// Adds 8 to the requested size, so 16 becomes 24; the next createInvPng replaces this with
		// the template's text height.
		mTextSize = (num - 3 + 11);
		mTextUtil.setmTextSize(mTextSize);
	}
}
