/*
 * Shows the page named by the "url" extra inside this activity. The activity stays in
 * GlobalMethod's activity list from onCreate to onDestroy.
 */
package com.lorvirel.edu.ott.child.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.util.GlobalMethod;

/**
 * 商品详情：在WebView中打开"url"传来的网页
 */
public class ShopDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail);
		GlobalMethod.addActivity(this);
		WebView webView = (WebView) findViewById(R.id.webview);
		// 链接在本页内打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalMethod.getActivities().remove(this);
	}
}
