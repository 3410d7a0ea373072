package com.sylerel.listener;

import android.content.Context;

/** The push services' connector: a poll starts from onInitConnectorSuccess. */
public abstract class InitializationAbs {

	protected Context mContext;

	public InitializationAbs(Context context) {
		mContext = context;
	}

	public abstract void onInitConnectorSuccess();

	public abstract void onInitConnectorFailure();

	/**
	 * Drops the context; mContext is null afterwards, so subclasses must not use it.
	 */
	public void onDestroyAbs() {
		mContext = null;
	}
}
