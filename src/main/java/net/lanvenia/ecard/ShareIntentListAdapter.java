/*
 * Shows one row per app that can receive a share; getView takes the row the base adapter inflates,
 * replaces its text with the app's label and puts the app's icon at its start.
 */
package net.lanvenia.ecard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per app that can take a shared image: its label, with its icon at the start.
 */
public class ShareIntentListAdapter extends ArrayAdapter<ResolveInfo> {
	private static final int ICON_SIZE_DP = 40;

	public ShareIntentListAdapter(Context context, int rowLayout, ArrayList<ResolveInfo> apps) {
		super(context, rowLayout, apps);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only if rowLayout's root view is a TextView.
		TextView row = (TextView) super.getView(position, convertView, parent);
		PackageManager packageManager = getContext().getPackageManager();
		ResolveInfo app = getItem(position);
		row.setText(app.loadLabel(packageManager));
		Drawable icon = app.loadIcon(packageManager);
		// Converts dips to pixels, truncated: at density 1.5 the icon is 60 px square.
		int size = (int) (ICON_SIZE_DP * getContext().getResources().getDisplayMetrics().density);
		// setCompoundDrawables draws the icon at these bounds, so they must be set first.
		icon.setBounds(0, 0, size, size);
		row.setCompoundDrawables(icon, null, null, null);
		return row;
	}
}
