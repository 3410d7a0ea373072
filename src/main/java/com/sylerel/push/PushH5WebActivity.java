package com.sylerel.push;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the H5 game of a push message. */
public class PushH5WebActivity extends Activity {

	/** The intent extra that holds the page's address. */
	protected String urlExtra() {
		// PushWebActivity overrides this to read "pushweburl"; everything else is shared.
		return "pushh5weburl";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link taps inside this WebView instead of opening a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(urlExtra()));
	}
}
