/*
 * Asks HttpRequest for the network type of the app's context.
 */
package cc.sylerel.framework.updateplugin;

import cc.sylerel.framework.utils.x;

import com.sylerel.httpcore.HttpRequest;

public class Utils {

	/** 0 no network, 1 wifi, 2 another network. */
	public static int getNetWorkState() {
		return HttpRequest.checkNetworkType(x.app());
	}
}
