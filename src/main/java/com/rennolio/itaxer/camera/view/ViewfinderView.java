/*
 * Draws a scanning overlay over the camera preview. Outside a centred square the preview is
 * dimmed, the square gets a white border, and a red line moves down inside the square and wraps
 * back to the top. Each draw schedules the next redraw of the square area only, which drives the
 * animation.
 */
package com.rennolio.itaxer.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 覆盖在相机预览上的取景框：框外半透明遮罩，框内一条上下移动的扫描线
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 50L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFFFFFFFF;
	private static final int LASER_COLOR = 0xFFFF0000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private int laserOffset;

	public ViewfinderView(Context context) {
		super(context);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		// 居中的正方形取景框，边长为短边的 3/5
		int side = Math.min(width, height) * 3 / 5;
		// For example, a 1080x1920 view gives side 648 and a square from (216,636) to (864,1284).
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// These four rectangles cover the areas above, left of, right of and below the square, so
		// the square itself stays undimmed.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(LASER_COLOR);
		// The line moves side/40+1 pixels per frame and wraps at side. With side 648 that is 17 px
		// every 50 ms, so one sweep takes about 1.9 s.
		laserOffset = (laserOffset + side / 40 + 1) % side;
		canvas.drawRect(frame.left + 4, frame.top + laserOffset - 1, frame.right - 4,
				frame.top + laserOffset + 1, paint);

		// Only the square is redrawn, and the animation keeps running for as long as the view
		// keeps drawing.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
