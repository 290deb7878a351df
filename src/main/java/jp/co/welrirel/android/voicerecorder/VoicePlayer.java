/*
 * A MediaPlayer subclass that adds no fields or behavior of its own.
 */
package jp.co.welrirel.android.voicerecorder;

import android.media.MediaPlayer;

public class VoicePlayer extends MediaPlayer {
}
