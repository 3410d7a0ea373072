package cc.sylerel.framework.utils;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * Gives every part of the SDK the process's Application, also in services and receivers that
 * Android starts in a fresh process before any game activity exists.
 */
public class x {

	private static Method sCurrentApplication;

	/**
	 * The hidden ActivityThread.currentApplication is looked up by reflection once and then
	 * cached; any reflection failure is rethrown as IllegalStateException.
	 */
	public static Application app() {
		try {
			if (sCurrentApplication == null) {
				sCurrentApplication = Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication");
			}
			return (Application) sCurrentApplication.invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no Application in this process", e);
		}
	}
}
