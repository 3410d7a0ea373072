// Stand-in for Toutiao AppLog's AppContext: the app name, channel and app id given to AppLog.init.
package com.ss.android.common;

public interface AppContext {
	String getAppName();

	String getChannel();

	int getAid();
}
