/*
 * Chooser list adapter: one DisplayTarget a row, built from the ResolveInfo list it was given,
 * with the app's label and icon. getIntent aims the target intent at the row's activity. refresh
 * builds the rows again from the same list, leaving out activities that are no longer installed.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor receives the resolver as AppChooserActivity; rows take their package manager,
 * icons and icon size from it.
 */
class ResolverAdapter extends BaseAdapter {
	private final AppChooserActivity resolver;
	private final LayoutInflater inflater;
	private final Intent targetIntent;
	private final List<ResolveInfo> baseList;
	private final ArrayList<DisplayTarget> targets = new ArrayList<DisplayTarget>();

	@SuppressWarnings("unchecked")
	ResolverAdapter(AppChooserActivity resolver, Context context, Intent intent, List rList) {
		this.resolver = resolver;
		this.inflater = LayoutInflater.from(context);
		// Copied once, so later changes to the caller's intent do not reach the rows; each row
		// starts from a further copy of this one.
		this.targetIntent = new Intent(intent);
		// Held by reference and read again on each refresh; a null list gives an adapter with no
		// rows.
		this.baseList = rList;
		rebuildList();
	}

	/**
	 * Clearing first lets refresh run any number of times without duplicating rows.
	 */
	private void rebuildList() {
		targets.clear();
		if (baseList == null) {
			return;
		}
		PackageManager pm = resolver.packageManager;
		for (ResolveInfo ri : baseList) {
			ComponentName component = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			try {
				// Throws NameNotFoundException for a component that is no longer present, which
				// skips that entry.
				pm.getActivityInfo(component, 0);
			} catch (PackageManager.NameNotFoundException e) {
				// アンインストール済みのアプリは表示しない
				continue;
			}
			Intent intent = new Intent(targetIntent);
			// An explicit component makes the row's intent start exactly this activity.
			intent.setComponent(component);
			// The sub-label is always null here, so getView hides text2 for every row.
			DisplayTarget target = new DisplayTarget(resolver, ri, ri.loadLabel(pm), null, intent);
			target.icon = resolver.loadIcon(ri);
			targets.add(target);
		}
	}

	void refresh() {
		rebuildList();
		// Needed after a rebuild so the list view reads the new count and rows.
		notifyDataSetChanged();
	}

	Intent getIntent(int position) {
		// Out-of-range positions, such as -1 or getCount(), give null rather than an exception.
		if (position < 0 || position >= targets.size()) {
			return null;
		}
		// Returns a copy, so a caller that edits it leaves the row's intent unchanged.
		return new Intent(targets.get(position).intent);
	}

	@Override
	public int getCount() {
		return targets.size();
	}

	@Override
	public Object getItem(int position) {
		return targets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list view offers one and inflates only otherwise.
		View view = (convertView == null)
				? inflater.inflate(R.layout.resolver_list_item, parent, false) : convertView;
		DisplayTarget target = targets.get(position);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		ViewGroup.LayoutParams lp = icon.getLayoutParams();
		// Width and height are both set from one value, so every icon is square.
		lp.width = lp.height = resolver.iconSize;
		icon.setImageDrawable(target.icon);
		((TextView) view.findViewById(R.id.text1)).setText(target.label);
		TextView sub = (TextView) view.findViewById(R.id.text2);
		sub.setText(target.subLabel);
		// GONE rather than INVISIBLE, so a row without a sub-label leaves no blank line.
		sub.setVisibility(target.subLabel == null ? View.GONE : View.VISIBLE);
		return view;
	}
}
