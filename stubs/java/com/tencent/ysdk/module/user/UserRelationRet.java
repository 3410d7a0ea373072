// Stand-in for Tencent YSDK's UserRelationRet: the result of a friends/relation query.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
	public int ret;
	public int flag;
	public String msg;

	@Override
	public String toString() {
		return "UserRelationRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + "}";
	}
}
