/*
 * Declares an empty Notifacation type nested in an empty NotifacationList; neither holds fields or
 * behavior.
 */
package com.rennolio.itaxer.bean;

/**
 * 通知列表
 */
public class NotifacationList {

	/**
	 * 一条通知
	 */
	public static class Notifacation {

		public Notifacation() {
		}
	}
}
