package com.rennolio.itaxer.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 功能：界面首次进入时的引导图
 */
public class Tools {

	/**
	 * 首次进入时在界面上盖一层引导图，点击后消失，并记下已显示过（以后不再显示）
	 * @param activity 当前界面
	 * @param viewId 布局中引导图控件的id；布局里没有时自动盖一层全屏图片
	 * @param drawable 引导图资源
	 * @param spUtils 配置
	 * @param key 记录是否显示过的配置键（如 "postion"、"chat"）
	 */
	public static void setGuidImage(Activity activity, int viewId, int drawable,
			final SharedPreferencesUtils spUtils, final String key) {
		if (activity == null || spUtils.getBoolean(key, false)) {
			return;
		}
		View found = activity.findViewById(viewId);
		final View guide;
		if (found != null) {
			guide = found;
			if (guide instanceof ImageView) {
				((ImageView) guide).setImageResource(drawable);
			} else {
				guide.setBackgroundResource(drawable);
			}
		} else {
			View content = activity.findViewById(android.R.id.content);
			if (!(content instanceof FrameLayout)) {
				return;
			}
			ImageView iv = new ImageView(activity);
			iv.setId(viewId);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(drawable);
			((FrameLayout) content).addView(iv, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			guide = iv;
		}
		guide.setVisibility(View.VISIBLE);
		guide.setClickable(true);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				spUtils.setValue(key, true);
			}
		});
	}

}
