package com.sylerel.push;

/** Shows the notice page of a push message. */
public class PushWebActivity extends PushH5WebActivity {

	@Override
	protected String urlExtra() {
		// Same page handling as the parent; only the intent extra differs.
		return "pushweburl";
	}
}
