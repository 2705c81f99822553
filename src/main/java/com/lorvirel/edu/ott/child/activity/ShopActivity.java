/*
 * Shows a shop screen with two merchandise grids, one for flash-sale (spike) items and one for
 * ordinary bookshelf items, over bitmap backgrounds decoded at start. onCreate sets the layout and
 * registers the activity in the list from GlobalMethod. initComponents then binds the views and,
 * only when the network is available, calls loadData. loadData issues one asynchronous GET whose
 * callback splits each package's merchandise into the two lists, gives each non-empty list its own
 * adapter and hides both progress bars. A click in either grid opens ShopDetailActivity with the
 * url of the item at that position in the list the grid's adapter was built from.
 */
package com.lorvirel.edu.ott.child.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.adapter.ShopBookShelfAdapter;
import com.lorvirel.edu.ott.child.adapter.ShopSecondKillAdapter;
import com.lorvirel.edu.ott.child.api.VerticalShakeImageButton;
import com.lorvirel.edu.ott.child.bean.Merchandise;
import com.lorvirel.edu.ott.child.bean.Packages;
import com.lorvirel.edu.ott.child.util.AsyncTaskUtil;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;

import java.util.ArrayList;
import java.util.List;

import tv.huan.sdk.tj.external.TVProbe;

public class ShopActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = ShopActivity.class.getSimpleName();
	private GridView bookShelfGV;
	private GridView secondKillGV;
	private ShopBookShelfAdapter bookShelfAdapter;
	private ShopSecondKillAdapter secondKillAdapter;
	private Activity mContext;
	private VerticalShakeImageButton vbtnBackhome;
	/**
	 * Both lists are filled only by the loadData callback, and the click handlers index into them
	 * by grid position, so their order must match what the adapters show.
	 */
	private List<Merchandise> bookShelfProducts;// 书架商品
	private List<Merchandise> secondKillProducts;// 秒杀商品

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate...");
		mContext = this;
		Drawable d = new BitmapDrawable(GlobalMethod.readBitMap(mContext,
				R.drawable.shop_bg));
		setContentView(R.layout.shop);
		RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_content);
		rl_main.setBackgroundDrawable(d);
		// The activity is added to the shared list here and removed again in onDestroy, so the two
		// steps must stay paired.
		GlobalMethod.addActivity(ShopActivity.this);
		initComponents();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onCreate...");
		// The TVProbe hooks run only while this ConstantUtil switch is on; onPause mirrors this
		// check.
		if (ConstantUtil.HUAN_TVPROBE_OPEN) {
			TVProbe.onResume(ShopActivity.this);
		}
		super.onResume();
	};

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause...");
		if (ConstantUtil.HUAN_TVPROBE_OPEN) {
			TVProbe.onPause(ShopActivity.this);
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy...");
		GlobalMethod.getActivities().remove(ShopActivity.this);
	}
	private void initComponents() {
		bookShelfProducts = new ArrayList<>();
		secondKillProducts = new ArrayList<>();
		bookShelfGV = (GridView) findViewById(R.id.shop_bookshelf_gridView);
		secondKillGV = (GridView) findViewById(R.id.shop_second_kill_gridView);
		vbtnBackhome = (VerticalShakeImageButton) findViewById(R.id.iv_backhome_top);

		vbtnBackhome.setOnClickListener(this);

		Drawable bookshelfBgDrawable = new BitmapDrawable(
				GlobalMethod.readBitMap(mContext, R.drawable.shop_bookshelf));
		findViewById(R.id.bookshelf_ly).setBackgroundDrawable(
				bookshelfBgDrawable);
		// With no network no request is made, so both grids stay empty and only a toast is shown.
		if (GlobalMethod.isNetworkAvailable(mContext)) {
			loadData();
		} else {
			GlobalMethod.showToastNoNetwork(mContext);
		}
	}

	private void loadData() {
		Log.i(TAG, "loadData...");
		// Both spinners are shown before the request and are hidden at the end of the callback on
		// every path, failures included.
		findViewById(R.id.shop_bookshelf_progressbar).setVisibility(
				View.VISIBLE);
		findViewById(R.id.shop_second_kill_progressbar).setVisibility(
				View.VISIBLE);
		Bundle bundle = new Bundle();
		bundle.putString("sign", "store");
		bundle.putString("pageNo", "1");
		// Only page 1 is requested, and both grids share that single page; for example, a page of
		// 12 packages with 3 spiked items leaves 9 for the bookshelf.
		bundle.putString("pageSize", ConstantUtil.PAGE_SIZE_BOOKSHELF + "");

		String url = ConstantUtil.PRE_URL_FOR_ANDROID
				+ ConstantUtil.GET_SHOP_PACKAGE_BY_SIGN;
		AsyncTaskUtil.doGet(mContext, url, bundle, new AsyncTaskUtil.Callback() {
			@Override
			public void postResult(String result) {
				// An empty result, or one that contains the server's error phrase, counts as a
				// failed load and goes to the failure toast below.
				if (!TextUtils.isEmpty(result) && !result.contains("访问出错")) {
					Log.i(TAG, "loadPackages...result==" + result);
					Packages packages = JSON.parseObject(result, Packages.class);
					List<com.lorvirel.edu.ott.child.bean.Package> packageList = packages.getInfo();
					if (packageList != null && !packageList.isEmpty()) {
						for (com.lorvirel.edu.ott.child.bean.Package pkg : packageList) {
							Merchandise product = pkg.getMerchandise();
							if (product != null) {
								// Only a spike value equal to the string "1" marks a flash-sale
								// item; any other value, null included, sends the item to the
								// bookshelf.
								if ("1".equals(product.getSpike())) {
									// 是秒杀商品
									secondKillProducts.add(product);
								} else {
									// 不是秒杀商品
									bookShelfProducts.add(product);
								}
							} else {
								Log.e(TAG, "Merchandise product is null!!!!!");
							}
						}
						// Each grid is checked separately, so an empty list shows only its own
						// toast and the other grid is still filled.
						if (secondKillProducts == null
								|| secondKillProducts.isEmpty()) {
							showToast(R.string.data_is_empty_secondkill);
						} else {
							Log.e(TAG, "secondKillProducts.size=="
									+ secondKillProducts.size());
							secondKillAdapter = new ShopSecondKillAdapter(
									mContext, secondKillProducts);
							// The flash-sale grid gets its own listener field because the
							// activity's onItemClick reads from bookShelfProducts.
							secondKillGV
									.setOnItemClickListener(secondKillItemClickListener);
							secondKillGV.setAdapter(secondKillAdapter);
							secondKillGV.requestFocus();
							secondKillGV.setVisibility(View.VISIBLE);
						}
						if (bookShelfProducts == null
								|| bookShelfProducts.isEmpty()) {
							showToast(R.string.data_is_empty_shop);
						} else {
							bookShelfAdapter = new ShopBookShelfAdapter(
									mContext, bookShelfProducts);
							bookShelfGV.setOnItemClickListener(ShopActivity.this);
							bookShelfGV.setAdapter(bookShelfAdapter);
							// Both grids call requestFocus, and this one runs second, so when both
							// lists have items the bookshelf grid ends up focused.
							bookShelfGV.requestFocus();
							bookShelfGV.setVisibility(View.VISIBLE);
						}
					} else {
						if(packageList == null || packageList.isEmpty()){
							Log.e(TAG, "loaddata...packageList is Empty!!!");
							showToast(R.string.loadpackage_failture_prompt);
						}
					}
				} else {
					Log.e(TAG, "loaddata...result is null!!!");
					showToast(R.string.loadpackage_failture_prompt);
				}
				findViewById(R.id.shop_bookshelf_progressbar).setVisibility(
						View.GONE);
				findViewById(R.id.shop_second_kill_progressbar).setVisibility(
						View.GONE);
			}
		});
	}

	/**
	 * The position indexes secondKillProducts directly, which matches the grid because its adapter
	 * was built from that list.
	 */
	private AdapterView.OnItemClickListener secondKillItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mContext, ShopDetailActivity.class);
			intent.putExtra("url",
					secondKillProducts.get(position).getUrl());
			startActivity(intent);
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, ShopDetailActivity.class);
		// The detail screen receives only the item's url, under the "url" extra.
		intent.putExtra("url", bookShelfProducts.get(position).getUrl());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back-home button is the only view given this listener, and it simply closes the
		// shop.
		case R.id.iv_backhome_top:
			finish();
			break;

		default:
			break;
		}

	}
}
