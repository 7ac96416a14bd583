/*
 * Draws one template text item into a box on a Canvas, keeping the box, font size and text as
 * mutable state. InitText sets the shared Paint's colour, size and alignment, and DrawText then
 * reads those settings to place and wrap the text. Both the setters and InitText must run before
 * DrawText.
 */
package terminal.core.invoicetemplate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 在画布的一个矩形区域内绘制模板文字（TTInvImg 使用）。
 * 先设置位置、大小和文字，再 InitText 取模板项的对齐方式，最后 DrawText。
 * 文字超出宽度时折行；到区域底部后余下文字留在最后一行。
 */
public class TTTextUtil
{
	private int mTextSize = 0;
	private int mTextPosx = 0;
	private int mTextPosy = 0;
	private int mTextWidth = 0;
	private int mTextHeight = 0;
	private String mStrText = "";
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void setmTextSize(int mTextSize) {
		this.mTextSize = mTextSize;
	}

	public void setmTextPosx(int mTextPosx) {
		this.mTextPosx = mTextPosx;
	}

	public void setmTextPosy(int mTextPosy) {
		this.mTextPosy = mTextPosy;
	}

	public void setmTextWidth(int mTextWidth) {
		this.mTextWidth = mTextWidth;
	}

	public void setmTextHeight(int mTextHeight) {
		this.mTextHeight = mTextHeight;
	}

	public void setmStrText(String mStrText) {
		this.mStrText = mStrText;
	}

	/**
	 * 模板项 nAlign：0 左对齐，1 居中，2 右对齐
	 */
	public void InitText(TTTemplateText templateText)
	{
		mPaint.setColor(Color.BLACK);
		// A size of zero or less keeps the Paint's default text size.
		if (mTextSize > 0)
		{
			mPaint.setTextSize(mTextSize);
		}
		switch (templateText.getnAlign())
		{
			case 1:
				mPaint.setTextAlign(Paint.Align.CENTER);
				break;
			case 2:
				mPaint.setTextAlign(Paint.Align.RIGHT);
				break;
			default:
				mPaint.setTextAlign(Paint.Align.LEFT);
				break;
		}
	}

	public void DrawText(Canvas canvas)
	{
		if (mStrText == null || mStrText.length() == 0)
		{
			return;
		}
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		// The ascent is negative, so the first line's top lands at posy; with posy 100 and ascent
		// -20 the baseline is 120.
		float y = mTextPosy - fm.ascent;
		// A width of zero or less extends the box to the canvas's right edge.
		int width = mTextWidth > 0 ? mTextWidth : canvas.getWidth() - mTextPosx;
		float x = mTextPosx;
		if (mPaint.getTextAlign() == Paint.Align.CENTER)
		{
			// Paint aligns around x, so x moves to the box's middle or right edge; with posx 10
			// and width 200, centre gives 110 and right gives 210.
			x += width / 2f;
		}
		else if (mPaint.getTextAlign() == Paint.Align.RIGHT)
		{
			x += width;
		}

		// With height 50 and line height 24 the box holds 2 lines; a height of 0 still gives 1
		// line.
		int lines = Math.max(1, (int) (mTextHeight / lineHeight));
		String rest = mStrText;
		while (rest.length() > 0)
		{
			// Forcing at least one character keeps the loop moving when even one glyph is wider
			// than the box.
			int n = Math.max(1, mPaint.breakText(rest, true, width, null));
			// 已到区域的最后一行时，余下文字全部画在本行
			if (--lines <= 0)
			{
				n = rest.length();
			}
			canvas.drawText(rest.substring(0, n), x, y, mPaint);
			rest = rest.substring(n);
			y += lineHeight;
		}
	}
}
