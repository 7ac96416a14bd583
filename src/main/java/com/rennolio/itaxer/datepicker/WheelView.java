/*
 * A vertical wheel that shows the adapter's items around a highlighted centre band. Item height is
 * twice TEXT_SIZE, and scrollingOffset records how far the items are moved from their rest
 * position. doScroll is the one path that moves the wheel. Drags, fling steps and justify all go
 * through it; it turns currentItem once for each whole item passed and notifies the listeners
 * through changeCurrentItem. A fling runs a Scroller, and flingStep is posted every 16 ms on the
 * main looper to feed its position changes into doScroll. When the gesture or fling ends, justify
 * snaps the wheel to the nearest item.
 */
package com.rennolio.itaxer.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel view: a vertical wheel of the adapter's items with the current item in the middle band.
 * Dragging scrolls it item by item, a fling keeps it turning, and on release it settles on the
 * nearest item. Every change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {

	/**
	 * The measured height in items; onDraw draws as many as the actual height holds.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int VALUE_TEXT_COLOR = 0xF0000000;
	private static final int ITEMS_TEXT_COLOR = 0xFF888888;
	private static final int CENTER_BAND_COLOR = 0x30808080;
	private static final int FRAME_DELAY = 16;

	/** Text size in pixels. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;

	/** Pixels the items are moved down from their rest position while scrolling. */
	private int scrollingOffset;
	/**
	 * The Scroller position last fed into doScroll, measured as currentItem*itemHeight -
	 * scrollingOffset, so it grows towards later items.
	 */
	private int lastScrollY;

	private Paint itemsPaint;
	private Paint valuePaint;
	private Paint bandPaint;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private final Handler animationHandler = new Handler(Looper.getMainLooper());

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 18 dp rounded to pixels. At density 3 that is 54 px, which gives items 108 px high.
		TEXT_SIZE = (int) (18 * context.getResources().getDisplayMetrics().density + 0.5f);
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		bandPaint = new Paint();
		bandPaint.setColor(CENTER_BAND_COLOR);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Any touch stops a running fling, so the finger takes over from the animation.
				scroller.forceFinished(true);
				animationHandler.removeCallbacks(flingStep);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up. Negating it makes a downward
				// drag move the items down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (adapter == null || adapter.getItemsCount() == 0) {
					return false;
				}
				int itemHeight = getItemHeight();
				// Converts the wheel state into a Scroller position. For example, item 3 with
				// height 108 and offset 20 gives 304.
				lastScrollY = currentItem * itemHeight - scrollingOffset;
				// Cyclic wheels get a huge range in both directions. A non-cyclic fling is limited
				// to the positions of the first and last items.
				int minY = cyclic ? -0x3FFFFFFF : 0;
				int maxY = cyclic ? 0x3FFFFFFF : (adapter.getItemsCount() - 1) * itemHeight;
				// The velocity is negated to match lastScrollY, which grows as items move up, and
				// halved to shorten the fling.
				scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
				animationHandler.removeCallbacks(flingStep);
				animationHandler.postDelayed(flingStep, FRAME_DELAY);
				return true;
			}
		});
	}

	/** One animation step of a fling. */
	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// A rising Scroller Y means later items, that is, items moving up. That is a negative
			// delta for doScroll, hence last minus current.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// When the Scroller finishes, the last fling step snaps the wheel to the nearest item.
			if (more && !scroller.isFinished()) {
				animationHandler.postDelayed(this, FRAME_DELAY);
			} else {
				justify();
			}
		}
	};

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Keeps the current item inside the new range, e.g. day 31 becomes 30 in a 30-day month.
		if (currentItem >= count) {
			changeCurrentItem(Math.max(0, count - 1));
		}
		// Drops any partial scroll so the new current item rests in the centre band.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps into range for cyclic wheels. With 12 items, -1 becomes 11 and 13 becomes 1.
			index = ((index % count) + count) % count;
		}
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		// Listeners are called only when the item really changes.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Iterates over a copy, so a listener can add listeners during the callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemHeight() {
		// At least 1, because doScroll and onDraw divide by the item height.
		return Math.max(1, TEXT_SIZE * 2);
	}

	private void applyTextSize() {
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
	}

	/** The item text at index, wrapped when cyclic; null outside the range. */
	private String getTextItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	private float getMaxTextWidth() {
		int length = adapter == null ? 0 : adapter.getMaximumLength();
		StringBuilder sb = new StringBuilder();
		// Measures a string of zeros as long as the widest item, for example "0000" for a length
		// of 4.
		for (int i = 0; i < length; i++) {
			sb.append('0');
		}
		return valuePaint.measureText(sb.toString());
	}

	private float getLabelWidth() {
		return label == null ? 0 : valuePaint.measureText(label) + TEXT_SIZE / 4f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		applyTextSize();
		// The widest item, plus the label and its gap, plus one TEXT_SIZE of spacing, plus
		// padding.
		int width = (int) Math.ceil(getMaxTextWidth() + getLabelWidth()) + TEXT_SIZE
				+ getPaddingLeft() + getPaddingRight();
		// For example, 108 px items give 540 px plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		applyTextSize();
		int itemHeight = getItemHeight();
		int width = getWidth();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, width, centerY + itemHeight / 2f, bandPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float labelWidth = getLabelWidth();
		float textX = (width - labelWidth) / 2f;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Shifts the baseline so each text is centred vertically on its item position.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		// The number of items drawn on each side of the centre, plus one for partly visible rows.
		// Height 540 with item height 108 gives 3, so the loop draws offsets -3..3.
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// Only the item within half an item of the centre is drawn in the darker value colour.
			boolean isValue = Math.abs(y - centerY) < itemHeight / 2f;
			canvas.drawText(text, textX, y + baselineShift, isValue ? valuePaint : itemsPaint);
		}
		if (label != null) {
			// Left alignment is switched on just for the label and restored at once, because the
			// item texts rely on centre alignment.
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, textX + getMaxTextWidth() / 2f + TEXT_SIZE / 4f,
					centerY + baselineShift, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// If a fling was started, the Scroller is still running, and flingStep calls justify when
		// it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			// No fling was started: settle on the nearest item now.
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels (positive = down, towards earlier items) and turns the
	 * current item for every whole item passed.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so this counts whole items passed in either
		// direction. For example, offset 250 with height 108 passes 2: item 5 becomes 3 and the
		// offset becomes 34.
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Past the first item only currentItem steps can be taken. The leftover pixels stay in
			// the offset and are then capped below.
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		// Keeps only the part of the offset that is less than one whole item.
		scrollingOffset -= passed * itemHeight;
		if (!cyclic) {
			// At either end the wheel moves at most half an item past the last value.
			if (pos == 0 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
			} else if (pos == count - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
			}
		}
		changeCurrentItem(pos);
		invalidate();
	}

	/** Settles on the nearest item and ends the scrolling. */
	private void justify() {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		// More than half an item out: the remaining distance is scrolled so one more item is
		// passed. For example, offset 70 with height 108 calls doScroll(38), and offset -70 calls
		// doScroll(-38). Smaller offsets are simply zeroed below, which snaps the wheel back.
		if (scrollingOffset > itemHeight / 2) {
			doScroll(itemHeight - scrollingOffset);
		} else if (scrollingOffset < -itemHeight / 2) {
			doScroll(-itemHeight - scrollingOffset);
		}
		scrollingOffset = 0;
		invalidate();
	}
}
