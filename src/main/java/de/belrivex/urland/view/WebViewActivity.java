package de.belrivex.urland.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.belrivex.urland.android.R;

/**
 * Shows the web page of the "url" extra (the tutorials); links open inside the page, and back goes
 * through the page history before closing.
 */
public class WebViewActivity extends CoreActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_webview);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, links would open in an external browser. A plain client keeps
		// them inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and closes the activity only at its start.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
