/*
 * Robolectric tests of SendMailActivity, which gets a SEND of an audio item under EXTRA_INTENT and
 * sends it to an app that answers both a mailto: SENDTO and an audio SEND. install adds fake apps
 * with either or both intent filters to the shadow package manager, chooser builds the launch
 * intent, and assertSendTo checks the intent that was started. The tests cover four cases: exactly
 * one app answering both is started at once, several are listed until one is tapped, none gives a
 * toast, and a package removed while the list is open drops its row.
 */
package jp.co.welrirel.android.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendMailActivityTest {
	/**
	 * The item every forwarded SEND must still carry under EXTRA_STREAM; nothing queries it.
	 */
	private static final Uri ITEM = Uri.parse("content://media/external/audio/media/4");

	/** Installs an app whose activity answers mailto: SENDTO and/or SEND of audio. */
	private static ComponentName install(String pkg, String label, boolean mail, boolean send) {
		// Activities and filters added here are what the activity's own package queries resolve
		// against.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName app = new ComponentName(pkg, pkg + ".Compose");
		// The label is what the list rows are expected to show.
		pm.addActivityIfNotPresent(app).nonLocalizedLabel = label;
		if (mail) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
			// Without CATEGORY_DEFAULT the filter would not match queries limited to default
			// activities, so the app would never count as a candidate.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataScheme("mailto");
			pm.addIntentFilterForActivity(app, filter);
		}
		if (send) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			try {
				filter.addDataType("audio/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new AssertionError(e);
			}
			pm.addIntentFilterForActivity(app, filter);
		}
		return app;
	}

	/** The intent PlaybackActivity starts the chooser with. */
	private static ActivityController<SendMailActivity> chooser() {
		// audio/mp4 and ITEM are the values assertSendTo expects to survive into the started
		// intent.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("audio/mp4");
		send.putExtra(Intent.EXTRA_STREAM, ITEM);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendMailActivity.class);
		intent.putExtra(Intent.EXTRA_INTENT, send);
		return Robolectric.buildActivity(SendMailActivity.class, intent);
	}

	private static void assertSendTo(ComponentName app, Intent started) {
		// The started intent must be the nested SEND aimed at the chosen app, not the launch
		// intent.
		assertEquals(app, started.getComponent());
		assertEquals(Intent.ACTION_SEND, started.getAction());
		assertEquals("audio/mp4", started.getType());
		assertEquals(ITEM, started.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void theOnlyAppAnsweringBothIsStartedDirectly() {
		ComponentName both = install("com.example.mail", "Mail", true, true);
		// Answers SENDTO only, and the next app answers SEND only, so neither counts and "both" is
		// the single candidate.
		install("com.example.webmail", "Web mail", true, false);
		install("com.example.share", "Share", false, true);

		// Only create() runs: the choice is expected before the activity resumes.
		SendMailActivity activity = chooser().create().get();

		assertSendTo(both, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void severalAppsAreListedAndTheTappedOneIsStarted() {
		install("com.example.mail", "Mail", true, true);
		ComponentName other = install("com.example.other", "Other mail", true, true);

		// setup() runs through resume so the list exists; populateItems then builds its row views.
		SendMailActivity activity = chooser().setup().get();
		ListView list = (ListView) activity.findViewById(R.id.resolver_grid);
		shadowOf(list).populateItems();

		assertEquals(2, list.getChildCount());
		assertEquals("Mail", ((TextView) list.getChildAt(0).findViewById(R.id.text1)).getText().toString());
		assertEquals("Other mail", ((TextView) list.getChildAt(1).findViewById(R.id.text1)).getText().toString());
		assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.icon)).getDrawable());
		// With several candidates nothing starts until a row is tapped.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// Row 1 is "Other mail", so that app must receive the SEND.
		shadowOf(list).performItemClick(1);
		assertSendTo(other, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noAppGivesTheToast() {
		// An app that answers SEND but not mailto: is not a candidate, so the count is zero.
		install("com.example.share", "Share", false, true);

		SendMailActivity activity = chooser().create().get();

		// The toast shows dialog_select_non_app, and the activity finishes without starting
		// anything.
		assertEquals(activity.getString(R.string.dialog_select_non_app), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anAppRemovedWhileOpenLeavesTheList() {
		install("com.example.mail", "Mail", true, true);
		install("com.example.other", "Other mail", true, true);
		install("com.example.gone", "Gone mail", true, true);
		SendMailActivity activity = chooser().setup().get();
		ListView list = (ListView) activity.findViewById(R.id.resolver_grid);
		assertEquals(3, list.getAdapter().getCount());

		// Removing the package alone does not update the list; the broadcast and the looper idle
		// let the activity's receiver run and reload it.
		shadowOf(activity.getPackageManager()).removePackage("com.example.gone");
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(list).populateItems();
		// Three rows less "Gone mail" leave two, with "Other mail" moving up to row 1.
		assertEquals(2, list.getChildCount());
		assertEquals("Other mail", ((TextView) list.getChildAt(1).findViewById(R.id.text1)).getText().toString());
	}
}
