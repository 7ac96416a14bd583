// Stand-in for the Tencent XG push SDK (no registry serves it): a notification that was clicked.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final String title;
	private final String content;

	XGPushClickedResult(String title, String content) {
		this.title = title;
		this.content = content;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [title=" + title + ", content=" + content + "]";
	}
}
