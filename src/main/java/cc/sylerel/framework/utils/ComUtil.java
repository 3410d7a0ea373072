package cc.sylerel.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * Small device helpers: the pixel height of an activity's default display and whether a package is
 * installed.
 */
public class ComUtil {

	/** The screen height in pixels. */
	public static int getHpixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which becomes
			// false; a null or empty name returns false without asking.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
