// Stand-in for Tencent YSDK's PayListener: callback for a recharge result.
package com.tencent.ysdk.module.pay;

public interface PayListener {
	void OnPayNotify(PayRet ret);
}
