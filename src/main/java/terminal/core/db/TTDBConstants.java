/*
 * String keys for the primary-key maps that TTTable reads, plus yes and no flag values.
 */
package terminal.core.db;

public class TTDBConstants {
	/**
	 * 字段名称
	 */
	public static final String MAP_KEY_NAME = "KEY_NAME";
	/**
	 * 字段值
	 */
	public static final String MAP_KEY_VALUE = "KEY_VALUE";
	public static final String YES = "YES";
	public static final String NO = "NO";
}
