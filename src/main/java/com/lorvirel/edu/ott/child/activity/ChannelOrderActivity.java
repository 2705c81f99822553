/*
 * onCreate reads the ClassInfo extra, and loadChannelOrder then requests options by its keyid. The
 * result comes back on the main thread and fills orders and the grid, or shows the empty area. A
 * click hands the chosen order, the saved age, the category name and handler to QRCodePay. The
 * activity is in GlobalMethod's activity list from onCreate until onDestroy.
 */
package com.lorvirel.edu.ott.child.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.adapter.ChannelOrderAdapter;
import com.lorvirel.edu.ott.child.bean.ChannelOrder;
import com.lorvirel.edu.ott.child.bean.ClassInfo;
import com.lorvirel.edu.ott.child.util.AsyncTaskUtil;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.ott.child.util.QRCodePay;

import java.util.ArrayList;

/**
 * 分类订购：加载分类的价格列表，选中一项后弹出二维码支付
 */
public class ChannelOrderActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ClassInfo classInfo;
	private ArrayList<ChannelOrder> orders = new ArrayList<ChannelOrder>();
	private GridView gridView;

	// 支付成功(0)后关闭订购界面
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages other than 0 are ignored.
			if (msg.what == 0) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_order);
		GlobalMethod.addActivity(this);
		// 在UI线程创建，支付轮询的Handler绑定在此
		QRCodePay.getInstance();
		// The intent must carry a ClassInfo under "classInfo", because loadChannelOrder
		// dereferences it at once.
		classInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
		gridView = (GridView) findViewById(R.id.channel_gridview);
		gridView.setOnItemClickListener(this);
		loadChannelOrder();
	}

	private void loadChannelOrder() {
		findViewById(R.id.channel_loading).setVisibility(View.VISIBLE);
		Bundle params = new Bundle();
		params.putString("classKeyId", classInfo.keyid);
		AsyncTaskUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_ANDROID
				+ ConstantUtil.GET_CHANNEL_ORDER, params, new AsyncTaskUtil.Callback() {
			@Override
			public void postResult(String result) {
				findViewById(R.id.channel_loading).setVisibility(View.GONE);
				// AsyncTaskUtil gives an empty string on failure. A body with the error text is
				// also treated as no data, so both cases leave orders empty and show the empty
				// area.
				if (!TextUtils.isEmpty(result) && !result.contains("访问出错")) {
					// addAll appends rather than replaces, so orders holds one response only
					// because loading runs once per onCreate.
					orders.addAll(JSON.parseArray(result, ChannelOrder.class));
				}
				if (orders.isEmpty()) {
					findViewById(R.id.channel_isEmpty_area).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.channel_content_area).setVisibility(View.VISIBLE);
					gridView.setAdapter(new ChannelOrderAdapter(mContext, orders));
					gridView.requestFocus();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String age = GlobalMethod.getPreferences(this, ConstantUtil.PREFERENCE_KEY_AGE);
		// position indexes orders directly, which matches the adapter built from the same list.
		// age is an empty string when it was never saved.
		QRCodePay.getInstance().QRPay(this, orders.get(position), age,
				classInfo.name, handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so closeAllActivies does not finish this screen
		// after it is destroyed.
		GlobalMethod.getActivities().remove(this);
	}
}
