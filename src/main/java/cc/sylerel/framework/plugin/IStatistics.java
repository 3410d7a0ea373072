/*
 * Declares the events a statistics plugin receives. AKStatistics forwards the registration, login,
 * payment, plain event and game event calls to every implementer. It calls none of the four
 * register and login button methods.
 */
package cc.sylerel.framework.plugin;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;

/** A plugin that reports the player's events. */
public interface IStatistics {

	void setRegisterWithAccountID(String accountID);

	void setLoginSuccessBusiness(String accountID);

	void setPaymentStart(String orderID, String iapID, String currencyTYPE, float currencyAmount);

	void setPayment(String orderID, String iapID, String currencyTYPE, float currencyAmount);

	void setEvent(String eventName);

	/**
	 * Receives the arguments exactly as AKStatistics.setGamePaymentStart was given them.
	 */
	void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String extraOrderID,
			String iapID, String currency, float currencyAmount, float spendVirtualCur,
			String paymentChannelName, int failReason);

	void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String extraOrderID,
			String iapID, String currency, float currencyAmount, float spendVirtualCur,
			String paymentChannelName, int failReason);

	void setGameEvent(AkRoleParam roleParam, String eventName);

	void onRegisterBtn(String txt);

	void onRegisterInter(String txt);

	void onLoginBtn(String txt);

	void onLoginInter(String txt);
}
