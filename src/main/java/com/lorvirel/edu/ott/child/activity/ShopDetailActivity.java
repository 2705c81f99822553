package com.lorvirel.edu.ott.child.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;

import tv.huan.sdk.tj.external.TVProbe;

/**
 * 商品详情：在WebView中打开"url"传来的网页
 */
public class ShopDetailActivity extends BaseActivity {
	private static final String TAG = ShopDetailActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate...");
		setContentView(R.layout.shop_detail);
		GlobalMethod.addActivity(this);
		WebView webView = (WebView) findViewById(R.id.webview);
		// 链接在本页内打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onResume() {
		if (ConstantUtil.HUAN_TVPROBE_OPEN) {
			TVProbe.onResume(this);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (ConstantUtil.HUAN_TVPROBE_OPEN) {
			TVProbe.onPause(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalMethod.getActivities().remove(this);
	}
}
