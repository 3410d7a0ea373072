/*
 * Each getter passes a resource type to getId, which asks the context's Resources for an
 * identifier of that name and type in the context's own package.
 */
package cc.sylerel.framework.util;

import android.content.Context;

/** Looks the SDK's resources up by name in the context's package. */
public class ResourcesUtil {

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewID(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	/**
	 * Resources.getIdentifier returns 0 when nothing matches, so a wrong name yields 0 rather than
	 * an exception.
	 */
	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
