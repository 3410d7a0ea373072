// Stand-in for the WeChat SDK's PayResp: WeChat's answer to a pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;
	public String returnKey;
	public String extData;

	@Override
	public int getType() {
		return 5;
	}
}
