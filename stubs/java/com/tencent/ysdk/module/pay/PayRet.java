// Stand-in for Tencent YSDK's PayRet: the result of a recharge.
package com.tencent.ysdk.module.pay;

public class PayRet {
	public int ret;
	public int flag;
	public int payState;
	public int provideState;
	public int realSaveNum;
	public int payChannel;
	public String msg;
	public String extendInfo;

	@Override
	public String toString() {
		return "PayRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", payState=" + payState
				+ ", provideState=" + provideState + ", realSaveNum=" + realSaveNum + ", payChannel="
				+ payChannel + ", extendInfo=" + extendInfo + "}";
	}
}
