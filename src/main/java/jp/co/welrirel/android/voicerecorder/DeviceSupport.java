/*
 * Device check whose isSupported always returns true, with no tests.
 */
package jp.co.welrirel.android.voicerecorder;

public class DeviceSupport {
    public static boolean isSupported() {
        return true;
    }
}
