/*
 * Lists the activities that can handle an intent, launches the one the user picks, then finishes.
 * initResolver does the setup and calls super.onCreate itself; it must run before onStart, which
 * refreshes the adapter. Depending on the match count it shows the list, launches the only match
 * at once, or finishes. A package receiver stays registered between onStart and onStop, with
 * receiverRegistered preventing double registration. loadIcon and loadDrawableForDensity get each
 * entry's icon at launcher density.
 */
package jp.co.welrirel.android.voicerecorder;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * APPChooser Activity
 *
 */
public class AppChooserActivity extends Activity
		implements AdapterView.OnItemClickListener {

	/**
	 * PackageManager
	 */
	PackageManager packageManager;

	/**
	 * Adapter
	 */
	ResolverAdapter adapter;

	/**
	 * Icon Size
	 */
	int iconSize;

	/**
	 * alwaysUse
	 */
	boolean alwaysUse;

	/**
	 * GridView
	 */
	private ListView gridView;

	/**
	 * Icon Density
	 */
	private int iconDensity;

	/**
	 * Package Receiverの登録状態
	 */
	private boolean receiverRegistered;

	/**
	 * Package Receiver
	 */
	private PackageReceiver packageReceiver;

	/** Package Receiverを登録する。 */
	private void registerPackageReceiver() {
		// This guard makes the call idempotent; otherwise a second call would register the
		// receiver again.
		if (null != packageReceiver && !receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			// Package broadcasts carry package-scheme data URIs; without this scheme the filter
			// matches none of them.
			filter.addDataScheme("package");
			registerReceiver(packageReceiver, filter);
			receiverRegistered = true;
		}
	}

	/** 登録された Package Receiverを解放します。 */
	private void unregisterPackageReceiver() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// flag is checked first.
		if (null != packageReceiver && receiverRegistered) {
			unregisterReceiver(packageReceiver);
			receiverRegistered = false;
		}
	}

	/**
	 * 機能：Load Drawable Icon
	 * 
	 * @param aInfo ResolveInfo
	 * @return Drawable
	 */
	Drawable loadIcon(ResolveInfo aInfo) {
		Drawable dr = null;

		try {
			// First choice: the icon from resolvePackageName's resources, used only when that name
			// and an icon id are both set.
			if (aInfo.resolvePackageName != null && aInfo.icon != 0) {
				// Get Package Resources
				Resources appResources = packageManager
						.getResourcesForApplication(aInfo.resolvePackageName);
				dr = loadDrawableForDensity(appResources, aInfo.icon);
				if (null != dr) {
					return dr;
				}
			}

			// Get the icon resource from the component name of Activity
			final int iconRes = aInfo.getIconResource();
			// Second choice: the activity's icon resource from its own package. A
			// NameNotFoundException in either lookup skips to the default icon.
			if (iconRes != 0) {
				Resources appResources = packageManager
						.getResourcesForApplication(aInfo.activityInfo.packageName);
				dr = loadDrawableForDensity(appResources, iconRes);
				if (null != dr) {
					return dr;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError("MyResolverActivity",
					"Couldn't find resources for package", e.toString());
		}

		// Default
		return aInfo.loadIcon(packageManager);
	}

	/**
	 * 機能：Density に合わせた Drawable を取得する
	 * 
	 * @param res Resources
	 * @param iconId アイコンのリソースID
	 * @return drawable
	 */
	Drawable loadDrawableForDensity(Resources res, int iconId) {
		Drawable drawable = null;
		try {
			// The drawable is requested at the launcher large-icon density captured in
			// initResolver. A missing resource gives null, so loadIcon moves on to its next
			// source.
			drawable = res.getDrawableForDensity(iconId, iconDensity);
		} catch (Resources.NotFoundException e) {
			// 見つからない場合は null を返す
		}
		return drawable;
	}

	/**
	 * 機能：Start selected Activity.
	 * 
	 * @param which
	 */
	void startSelected(int which) {
		// Ignored once the activity is finishing, so a second tap during shutdown launches nothing
		// more.
		if (isFinishing()) {
			return;
		}
		Intent intent = adapter.getIntent(which);

		if (null != intent) {
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException aNFE) {
				Logger.logError("MyResolverActivity", "startSelected",
						aNFE.toString());
			}
		}

		// finish runs whether the launch succeeded, failed, or there was no intent.
		finish();
	}

	/**
	 * 機能：Init resolver list.
	 * 
	 * @param savedInstanceState
	 * @param intent
	 * @param title
	 * @param initialIntents
	 * @param rList
	 * @param alwaysUse
	 */
	protected void initResolver(Bundle savedInstanceState, Intent intent,
			CharSequence title, Intent[] initialIntents, List rList,
			boolean alwaysUse) {
		// This calls Activity.onCreate itself, so the caller must not call super.onCreate as well.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.resolver_grid);
		setTitle(title);

		packageManager = getPackageManager();

		// This changes the caller's Intent object itself, removing any explicit component.
		intent.setComponent(null);

		packageReceiver = new PackageReceiver(this);
		registerPackageReceiver();

		gridView = (ListView) findViewById(R.id.resolver_grid);

		// Get Density & Icon Size
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Icons use the launcher's large-icon density and size, not the screen defaults.
		iconDensity = am.getLauncherLargeIconDensity();
		iconSize = am.getLauncherLargeIconSize();

		// Adapter
		adapter = new ResolverAdapter(this, this, intent, rList);
		int count = adapter.getCount();

		// For example, three matches show the list, one match launches at once and finishes, and
		// zero matches finish with no UI.
		if (count > 1) {
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
		} else if (1 == count) {
			startActivity(adapter.getIntent(0));
			// In the single-match case, the receiver registered above is released before
			// finishing.
			unregisterPackageReceiver();
			finish();
		} else {
			// No match: onStop will not run, so the receiver is released here as well.
			unregisterPackageReceiver();
			finish();
		}
	}

	/**
	 * 機能：選択された項目のActivityを起動する
	 * 
	 * @param parent
	 * @param view
	 * @param pos
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		startSelected(pos);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers again after onStop released the receiver; the refresh then picks up package
		// changes made while the activity was stopped.
		if (!receiverRegistered) {
			registerPackageReceiver();
		}
		adapter.refresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onStart, so the receiver is registered only while the activity is started.
		if (receiverRegistered) {
			unregisterPackageReceiver();
		}
	}
}
