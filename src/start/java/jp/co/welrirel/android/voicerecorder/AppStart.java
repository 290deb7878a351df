/*
 * Starts the app under Robolectric, which stands in for the phone: it mounts external storage,
 * registers the media store stand-in, starts VoiceRecorderMainActivity with the intent named by
 * -Dstart (empty: plain launch; RECORD_SOUND; or a WAV file's path, which is scanned into the
 * media store and opened with VIEW), follows each activity that gets started and prints what the
 * last screen shows. It asserts nothing; see README.md for the command.
 */
package jp.co.welrirel.android.voicerecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import jp.co.welrirel.android.voicerecorder.host.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreProvider.register();

		String start = System.getProperty("start", "");
		Intent intent;
		if (start.isEmpty()) {
			intent = new Intent(Intent.ACTION_MAIN);
		} else if ("RECORD_SOUND".equals(start)) {
			intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		} else {
			Bundle scanned = RuntimeEnvironment.getApplication().getContentResolver().call(
					"media", "scan_file", new File(start).getAbsolutePath(), null);
			intent = new Intent(Intent.ACTION_VIEW, (Uri) scanned.getParcelable(Intent.EXTRA_STREAM));
		}
		intent.setClass(RuntimeEnvironment.getApplication(), VoiceRecorderMainActivity.class);

		Activity activity = launch(VoiceRecorderMainActivity.class, intent);
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			activity = launch(next.getComponent().getClassName(), next);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Screen: " + activity.getClass().getSimpleName()
				+ (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView(), "  ");
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(String className, Intent intent) {
		try {
			return launch((Class<? extends Activity>) Class.forName(className), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Activity launch(Class<? extends Activity> type, Intent intent) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
		// A device does not start or resume an activity that finished in onCreate.
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		return controller.get();
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button || view instanceof ImageButton) {
			CharSequence label = view instanceof Button ? ((Button) view).getText() : view.getContentDescription();
			System.out.println(indent + "[" + label + "]" + (view.isEnabled() ? "" : " (disabled)"));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
