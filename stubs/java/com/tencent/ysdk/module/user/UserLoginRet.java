// Stand-in for Tencent YSDK's UserLoginRet: a login result or stored login record with its tokens.
package com.tencent.ysdk.module.user;

import java.util.ArrayList;

public class UserLoginRet {
	public int ret;
	public int flag;
	public String msg;
	public String open_id;
	public String pf;
	public String pf_key;
	public String user_id;
	public int platform;
	public ArrayList<UserToken> token = new ArrayList<UserToken>();

	public String getAccessToken() {
		return tokenValue(UserToken.ACCESS_TOKEN);
	}

	public String getPayToken() {
		return tokenValue(UserToken.PAY_TOKEN);
	}

	private String tokenValue(int type) {
		if (token != null) {
			for (UserToken t : token) {
				if (t != null && t.type == type) {
					return t.value == null ? "" : t.value;
				}
			}
		}
		return "";
	}

	@Override
	public String toString() {
		return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", platform=" + platform
				+ ", open_id=" + open_id + ", user_id=" + user_id + ", pf=" + pf + ", pf_key=" + pf_key
				+ ", token=" + token + "}";
	}
}
