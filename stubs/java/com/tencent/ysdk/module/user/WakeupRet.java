// Stand-in for Tencent YSDK's WakeupRet: the result of a launch that carries a platform account.
package com.tencent.ysdk.module.user;

public class WakeupRet {
	public int ret;
	public int flag;
	public int platform;
	public String msg;
	public String open_id;

	@Override
	public String toString() {
		return "WakeupRet{ret=" + ret + ", flag=" + flag + ", platform=" + platform + ", msg=" + msg
				+ ", open_id=" + open_id + "}";
	}
}
