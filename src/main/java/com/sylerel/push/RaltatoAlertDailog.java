/*
 * An AlertDialog whose texts, cancel-button visibility and listener are set by the caller before
 * it is shown; onCreate turns them into a positive button and an optional negative button. The
 * buttons are built only in onCreate, so settings changed after the dialog is first created do not
 * reach them.
 */
package com.sylerel.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/** An alert with a confirm and an optional cancel button. */
public class RaltatoAlertDailog extends AlertDialog {

	public interface GameDialogListener {
		void onclick();

		void onCencel();
	}

	/**
	 * Read only in onCreate, so replaceResource must run before the dialog is first shown.
	 */
	private String okText;
	private String cancelText;
	private boolean cancelButtonShow;
	private GameDialogListener listener;

	public RaltatoAlertDailog(Context context) {
		super(context);
	}

	public void replaceResource(String title, String message, String ok, String cancel) {
		setTitle(title);
		setMessage(message);
		okText = ok;
		cancelText = cancel;
	}

	public void setCancelButtonShow(boolean show) {
		cancelButtonShow = show;
	}

	public void setDialogListener(GameDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setButton has to come before super.onCreate, where AlertDialog builds its layout from
		// the buttons known so far.
		setButton(BUTTON_POSITIVE, okText, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a listener, a tap still dismisses the dialog but reports nothing.
				if (listener != null) {
					listener.onclick();
				}
			}
		});
		if (cancelButtonShow) {
			setButton(BUTTON_NEGATIVE, cancelText, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onCencel();
					}
				}
			});
		}
		super.onCreate(savedInstanceState);
	}
}
