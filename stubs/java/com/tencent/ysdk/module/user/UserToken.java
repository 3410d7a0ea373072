// Stand-in for Tencent YSDK's UserToken: one token (access or pay) of a login record.
package com.tencent.ysdk.module.user;

public class UserToken {
	public static final int ACCESS_TOKEN = 1;
	public static final int PAY_TOKEN = 2;

	public int type;
	public String value;
	public long expiration;

	public UserToken() {
	}

	public UserToken(int type, String value, long expiration) {
		this.type = type;
		this.value = value;
		this.expiration = expiration;
	}

	@Override
	public String toString() {
		return "UserToken{type=" + type + ", value=" + value + ", expiration=" + expiration + "}";
	}
}
