package cc.sylerel.framework.util;

import cc.sylerel.framework.utils.x;

public class AppInfo {

	/** The package of the app the SDK runs in. */
	public static String getAppPackage() {
		// Asked of x.app() on every call, with no caching.
		return x.app().getPackageName();
	}
}
