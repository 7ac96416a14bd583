package com.rennolio.itaxer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 功能：列表的搜索输入框（在布局中使用，调用方通过TextWatcher过滤列表）
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context) {
		super(context);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
