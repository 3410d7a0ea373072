package cc.raltato.yyb.plugin;

import android.app.Dialog;
import android.content.Context;

/** The base of the YYB channel's dialogs. */
public class YYBBaseDialog extends Dialog {

	public YYBBaseDialog(Context context) {
		super(context);
	}

	/**
	 * theme is a style resource id and is passed straight to Dialog.
	 */
	public YYBBaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
