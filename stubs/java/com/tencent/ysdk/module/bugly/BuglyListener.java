// Stand-in for Tencent YSDK's BuglyListener: extra data the crash reporter attaches to a crash.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
	byte[] OnCrashExtDataNotify();

	String OnCrashExtMessageNotify();
}
