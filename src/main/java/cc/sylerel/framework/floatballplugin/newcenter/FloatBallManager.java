package cc.sylerel.framework.floatballplugin.newcenter;

import android.view.View;

/** Whether the float ball shows its red dot. */
public class FloatBallManager {

	private static boolean showDot = false;

	public static boolean isShowDot() {
		return showDot;
	}

	/** Keeps the flag and shows or hides the given dot view. */
	public static void setDotVis(boolean visible, View dot) {
		// The flag is kept even with a null view, so a dot built later can read it through
		// isShowDot.
		showDot = visible;
		if (dot != null) {
			dot.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
