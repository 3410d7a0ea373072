/*
 * Opens a full-screen WebView on the backend's customer page, passing the game, partner, channel
 * and player ids in the query string.
 */
package cc.sylerel.framework.extend;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.PlatformConfig;

/** The customer-service page of the backend. */
public class AkCustomerAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// With a plain WebViewClient set, links open inside this WebView rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// AK_SERVER_URL is joined directly to "customer", so it must end in a slash. The values
		// are not encoded, and sUid is "" before any login.
		webView.loadUrl(PlatformConfig.getInstance().getData("AK_SERVER_URL", "") + "customer?game_id="
				+ AkSDKConfig.AK_GAMEID + "&partner_id=" + AkSDKConfig.AK_PARTNERID + "&channel_id="
				+ AkSDKConfig.AK_CHANNEL_ID + "&uid=" + AkSDKConfig.sUid);
	}
}
