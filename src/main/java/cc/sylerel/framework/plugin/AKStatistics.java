/*
 * Fans each statistics event out to the plugins registered in AkPublicPlugin that also implement
 * IStatistics. Each public method wraps its arguments in an Event, and each() sends that Event
 * once to every such plugin, in registration order. Plugins that don't implement IStatistics are
 * skipped, and with none registered a call does nothing.
 */
package cc.sylerel.framework.plugin;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;

/** Hands each event to every registered plugin that is an IStatistics. */
public class AKStatistics {

	private static final AKStatistics INSTANCE = new AKStatistics();

	public static AKStatistics getInstance() {
		return INSTANCE;
	}

	/**
	 * Holds one event call together with its captured arguments, so a single loop in each() serves
	 * every event type.
	 */
	private interface Event {
		void send(IStatistics statistics);
	}

	private void each(Event event) {
		// plugins is a CopyOnWriteArrayList, so this loop never throws
		// ConcurrentModificationException. A plugin added during the loop is not seen in that
		// pass.
		for (IPublicPlugin plugin : AkPublicPlugin.getInstance().plugins) {
			if (plugin instanceof IStatistics) {
				// An exception from one plugin propagates out of each(), and the plugins after it
				// don't get the event.
				event.send((IStatistics) plugin);
			}
		}
	}

	public void setPaymentStart(final String orderID, final String iapID, final String currency,
			final float amount) {
		each(new Event() {
			public void send(IStatistics s) {
				s.setPaymentStart(orderID, iapID, currency, amount);
			}
		});
	}

	public void setPayment(final String orderID, final String iapID, final String currency,
			final float amount) {
		each(new Event() {
			public void send(IStatistics s) {
				s.setPayment(orderID, iapID, currency, amount);
			}
		});
	}

	/**
	 * All nine arguments are passed to every plugin unchanged, including failReason.
	 */
	public void setGamePaymentStart(final AkRoleParam role, final AkPayParam pay,
			final String orderID, final String iapID, final String currency, final float amount,
			final float spendVirtualCur, final String channelName, final int failReason) {
		each(new Event() {
			public void send(IStatistics s) {
				s.setGamePaymentStart(role, pay, orderID, iapID, currency, amount, spendVirtualCur,
						channelName, failReason);
			}
		});
	}

	public void setGamePayment(final AkRoleParam role, final AkPayParam pay, final String orderID,
			final String iapID, final String currency, final float amount,
			final float spendVirtualCur, final String channelName, final int failReason) {
		each(new Event() {
			public void send(IStatistics s) {
				s.setGamePayment(role, pay, orderID, iapID, currency, amount, spendVirtualCur,
						channelName, failReason);
			}
		});
	}

	/**
	 * AKHttpUtil.authLogin calls this with the uid only when the backend reply has is_new equal to
	 * 1.
	 */
	public void setRegisterWithAccountID(final String accountID) {
		each(new Event() {
			public void send(IStatistics s) {
				s.setRegisterWithAccountID(accountID);
			}
		});
	}

	/**
	 * AKHttpUtil.authLogin calls this with the uid after every verified login.
	 */
	public void setLoginSuccessBusiness(final String accountID) {
		each(new Event() {
			public void send(IStatistics s) {
				s.setLoginSuccessBusiness(accountID);
			}
		});
	}

	public void setEvent(final String eventName) {
		each(new Event() {
			public void send(IStatistics s) {
				s.setEvent(eventName);
			}
		});
	}

	public void setGameEvent(final AkRoleParam role, final String eventName) {
		each(new Event() {
			public void send(IStatistics s) {
				s.setGameEvent(role, eventName);
			}
		});
	}
}
