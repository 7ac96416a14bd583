/*
 * A drop-down menu shown below an anchor view. Items are added as white text rows in a vertical
 * LinearLayout that sits inside a focusable PopupWindow. Each row remembers its position in add
 * order and its action id. A click closes the window and then reports both to the listener. The
 * animation choice is applied on each show.
 */
package com.rennolio.itaxer.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 锚在一个视图下方的弹出菜单，竖排显示 ActionItem，点击一项后关闭并回调
 * OnActionItemClickListener(source, pos, actionId)
 */
public class PopupMenu {

	public interface OnActionItemClickListener {
		void onItemClick(PopupMenu source, int pos, int actionId);
	}

	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mTrack;
	private OnActionItemClickListener mListener;
	private int mAnimStyle;
	private int mCount;

	public PopupMenu(Context context) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(LinearLayout.VERTICAL);
		mTrack.setBackgroundColor(Color.rgb(0x44, 0x44, 0x44));
		// The window is focusable, so it receives touches and the back key while it is open.
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The transparent background plus setOutsideTouchable lets a touch outside the menu close
		// it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		// Positions are 0-based and follow the order in which items were added.
		final int pos = mCount++;
		// 12 dp of vertical padding and 24 dp of horizontal padding.
		int padding = dp(12);
		TextView tv = new TextView(mContext);
		tv.setText(item.getTitle());
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(padding * 2, padding, padding * 2, padding);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu closes before the listener runs. Without a listener a click just closes
				// it.
				mWindow.dismiss();
				if (mListener != null) {
					mListener.onItemClick(PopupMenu.this, pos, item.getActionId());
				}
			}
		});
		mTrack.addView(tv, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void show(View anchor) {
		if (mAnimStyle != 0) {
			// Any non-zero value selects the dialog animation; the value itself is not used.
			mWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		} else {
			// -1 gives the PopupWindow its default animation.
			mWindow.setAnimationStyle(-1);
		}
		mWindow.showAsDropDown(anchor);
	}

	/** 动画样式；0 为系统默认，其余使用弹出对话框的动画，下次 show 时生效 */
	public void setAnimStyle(int animStyle) {
		mAnimStyle = animStyle;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	private int dp(int value) {
		// Rounds dp to pixels, so 12 dp at density 2 gives 24 px.
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
