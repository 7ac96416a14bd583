package com.rennolio.itaxer.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 功能：播放GIF资源的控件（基于android.graphics.Movie），可暂停/继续
 */
public class GifMovieView extends View {

	// GIF没有给出时长时的默认时长
	private static final int DEFAULT_MOVIE_DURATION = 1000;

	private Movie mMovie;
	private long mMovieStart;
	private int mCurrentAnimationTime = 0;
	private float mLeft;
	private float mTop;
	private float mScale = 1f;
	private int mMeasuredMovieWidth;
	private int mMeasuredMovieHeight;
	private volatile boolean mPaused = false;

	public GifMovieView(Context context) {
		super(context);
		init();
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Movie只能在软件绘制下显示
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * 设置要播放的GIF资源
	 */
	public void setMovieResource(int movieResId) {
		mMovie = null;
		InputStream is = null;
		try {
			is = getResources().openRawResource(movieResId);
			mMovie = Movie.decodeStream(is);
		} catch (RuntimeException e) {
			Logger.e("GifMovieView", "decode gif failed: " + e);
		} catch (LinkageError e) {
			// 没有Movie的本地实现时不显示动画
			Logger.e("GifMovieView", "decode gif failed: " + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		mMovieStart = 0;
		mCurrentAnimationTime = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 暂停或继续播放
	 */
	public void setPaused(boolean paused) {
		this.mPaused = paused;
		// 继续播放时从暂停的帧接着播
		if (!paused) {
			mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
		}
		invalidate();
	}

	public boolean isPaused() {
		return this.mPaused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int movieWidth = mMovie.width();
		int movieHeight = mMovie.height();

		float scaleW = 1f;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
			if (movieWidth > maximumWidth) {
				scaleW = (float) movieWidth / (float) maximumWidth;
			}
		}
		float scaleH = 1f;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
			if (movieHeight > maximumHeight) {
				scaleH = (float) movieHeight / (float) maximumHeight;
			}
		}
		mScale = 1f / Math.max(scaleH, scaleW);
		mMeasuredMovieWidth = (int) (movieWidth * mScale);
		mMeasuredMovieHeight = (int) (movieHeight * mScale);
		setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 居中显示
		mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
		mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		if (!mPaused) {
			updateAnimationTime();
			drawMovieFrame(canvas);
			if (getVisibility() == View.VISIBLE) {
				postInvalidateOnAnimation();
			}
		} else {
			drawMovieFrame(canvas);
		}
	}

	private void updateAnimationTime() {
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int dur = mMovie.duration();
		if (dur <= 0) {
			dur = DEFAULT_MOVIE_DURATION;
		}
		mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
	}

	private void drawMovieFrame(Canvas canvas) {
		mMovie.setTime(mCurrentAnimationTime);
		canvas.save();
		canvas.scale(mScale, mScale);
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
	}

}
