/*
 * Subclasses change what is shown by overriding getPageTitle and getUrl, which onCreate calls
 * once; the defaults read the launching intent's extras.
 */
package cn.com.bravono.taxi;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.bravono.taxi.custom.HeadView;

import net.chexingwang.driver.R;

/**
 * Shows the page of extra "url" under a title bar reading extra "title". Links open in the same
 * view.
 */
public class WebActivity extends BaseActivity {
	private HeadView headView;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		headView = (HeadView) findViewById(R.id.headView);
		// Called during onCreate, so an override must not rely on fields that the subclass sets
		// later.
		headView.setTitle(getPageTitle());
		headView.setRightIcon(0);
		webView = (WebView) findViewById(R.id.webView);
		// Without a WebViewClient, a followed link would be handed to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getUrl());
	}

	protected String getPageTitle() {
		return getIntent().getStringExtra("title");
	}

	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}
}
