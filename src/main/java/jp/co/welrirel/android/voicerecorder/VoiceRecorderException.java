package jp.co.welrirel.android.voicerecorder;

/**
 * VoiceRecorder の例外クラスです。
 */
public class VoiceRecorderException extends Exception {
}
