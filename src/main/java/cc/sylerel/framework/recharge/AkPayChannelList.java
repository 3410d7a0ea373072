package cc.sylerel.framework.recharge;

import java.util.ArrayList;

/** The pay channels the backend offers for the current order. */
public class AkPayChannelList {

	private static ArrayList<String> serverPayList = new ArrayList<String>();

	public static void setServerPayList(ArrayList<String> payList) {
		// Keeps the given list itself, not a copy. It must not be null, because
		// AkRechargeSelectActivity loops over it.
		serverPayList = payList;
	}

	public static ArrayList<String> getServerPayList() {
		return serverPayList;
	}
}
