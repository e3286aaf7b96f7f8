package com.misatix.android.selfiecheckr;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Tells which app is the phone's default home screen.
 */
public class DetectHomeScreen {

	/**
	 * Whether the default home screen belongs to packageName; false when none resolves.
	 */
	public static boolean hasThatHome(String packageName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = App.getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo != null  &&  resolveInfo.activityInfo != null
				&&  packageName.equals(resolveInfo.activityInfo.packageName);
	}
}
