/*
 * An immutable pair of action id and title. PopupMenu shows the title and passes the id to its
 * click listener.
 */
package com.rennolio.itaxer.ui;

/**
 * PopupMenu 中的一项：动作 id 和标题
 */
public class ActionItem {

	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
