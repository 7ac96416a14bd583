package com.rennolio.itaxer.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 功能：银行账号输入框，每4位自动加一个空格分组显示
 */
public class MyWatcher implements TextWatcher {

	private static final int GROUP = 4;

	private final EditText editText;
	private boolean isChanging = false;

	public MyWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (isChanging) {
			return;
		}
		String text = s.toString();
		int selection = editText.getSelectionEnd();
		if (selection < 0 || selection > text.length()) {
			selection = text.length();
		}
		// 光标前有多少个非空格字符
		int charsBeforeCursor = 0;
		for (int i = 0; i < selection; i++) {
			if (text.charAt(i) != ' ') {
				charsBeforeCursor++;
			}
		}
		String raw = text.replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < raw.length(); i++) {
			if (i > 0 && i % GROUP == 0) {
				sb.append(' ');
			}
			sb.append(raw.charAt(i));
		}
		String formatted = sb.toString();
		if (formatted.equals(text)) {
			return;
		}
		// 新文本中光标的位置：跳过同样数量的非空格字符
		int newSelection = 0;
		int counted = 0;
		while (newSelection < formatted.length() && counted < charsBeforeCursor) {
			if (formatted.charAt(newSelection) != ' ') {
				counted++;
			}
			newSelection++;
		}
		isChanging = true;
		s.replace(0, s.length(), formatted);
		isChanging = false;
		editText.setSelection(Math.min(newSelection, editText.getText().length()));
	}

}
