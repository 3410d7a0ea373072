// Stand-in for Tencent YSDK's ePlatform: the sign-in platform (none, QQ or WeChat) and its number.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
	None(0), QQ(1), WX(2);

	private final int value;

	ePlatform(int value) {
		this.value = value;
	}

	public int val() {
		return value;
	}

	/** The platform with that number; an unknown number gives None. */
	public static ePlatform getEnum(int value) {
		for (ePlatform p : values()) {
			if (p.value == value) {
				return p;
			}
		}
		return None;
	}
}
