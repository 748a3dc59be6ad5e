/*
 * Shared codes: contact types kept in the friend table, and HttpConnService command numbers.
 */
package com.syvenia.common.util;

public class Constants {
	public static final int FriendType = 1;
	public static final int StrangerType = 2;
	public static final int BlockType = 3;

	public static final int GetProfileById = 1;
	public static final int ReportAbuse = 2;
}
