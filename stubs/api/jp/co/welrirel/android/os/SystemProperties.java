/*
 * Stand-in for the device vendor's SystemProperties API (jp.co.welrirel.android.os), which is not
 * published. It hands each read on to the platform's property store, android.os.SystemProperties.
 */
package jp.co.welrirel.android.os;

/**
 * システムプロパティ取得
 */
public class SystemProperties {
	/**
	 * プロパティ値を取得する。
	 * @param key プロパティ名
	 * @return 値、未設定の場合は""
	 */
	public static String get(String key) {
		return android.os.SystemProperties.get(key);
	}
}
