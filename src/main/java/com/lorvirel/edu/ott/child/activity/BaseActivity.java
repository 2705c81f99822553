/*
 * Runs a screen-saver timer, a favourite toggle that needs a login, and display helpers shared by
 * the app's activities. Between onResume and onPause it registers a receiver for the retiming
 * broadcast and keeps one delayed runnable on a Handler. Every key event and every retiming
 * broadcast removes that runnable and posts it again, so ScreenActivity opens only after
 * SCREEN_SAVER_TIME with no key pressed. manageStore sends an add or remove favourite request for
 * the logged-in eduId and flips the given button. With no eduId it shows a login prompt, and a
 * successful login repeats the same manageStore call from the arguments it saved.
 */
package com.lorvirel.edu.ott.child.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.util.AsyncTaskUtil;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.uc.HuanEduUC;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

public class BaseActivity extends Activity {
	/**
	 * Set to this in onCreate; Toasts, preferences reads and the timer's Intent all use it.
	 */
	protected Activity mContext;
	/**
	 * An empty value means nobody is logged in; manageStore and showEduId both test for that.
	 */
	protected String eduId = "";
	private AlertDialog dialogByLogin;
	/**
	 * Copies of the last manageStore arguments, kept so the login callback can repeat the request
	 * after the user logs in.
	 */
	private Activity context;
	private String packageId;
	private Button store_button;
	private boolean isStore;
	/** 无按键多长时间后打开屏保（毫秒） */
	public static final long SCREEN_SAVER_TIME = 5 * 60 * 1000;
	/**
	 * Holds at most one pending screenRunnable, because every post is preceded by removeCallbacks.
	 */
	private Handler screenHandler = new Handler();
	private Runnable screenRunnable = new Runnable() {
		@Override
		public void run() {
			// Starts from whichever activity was resumed when the delay ran out.
			startActivity(new Intent(mContext, ScreenActivity.class));
		}
	};
	// 屏保关闭时发出BROADCAST_RETIMING，收到后重新计时
	private BroadcastReceiver retimingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			restartScreenTiming();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		initCollaboratLogo();
		MobclickAgent.onResume(this);
		IntentFilter filter = new IntentFilter(ConstantUtil.BROADCAST_RETIMING);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 a receiver for app broadcasts must state whether it is exported;
			// NOT_EXPORTED limits it to the app's own broadcasts.
			registerReceiver(retimingReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(retimingReceiver, filter);
		}
		// Each resume starts a fresh countdown.
		restartScreenTiming();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event, whether down or up, resets the countdown before it is handled normally.
		restartScreenTiming();
		return super.dispatchKeyEvent(event);
	}

	/** 重新计时，SCREEN_SAVER_TIME内无按键则打开屏保；屏保自身不计时 */
	private void restartScreenTiming() {
		screenHandler.removeCallbacks(screenRunnable);
		// When this is the screen saver itself, the timer is only cleared, so it never opens
		// itself again.
		if (!(this instanceof ScreenActivity)) {
			screenHandler.postDelayed(screenRunnable, SCREEN_SAVER_TIME);
		}
	}

	/**
	 * 获取并显示EduId
	 */
	protected void showEduId() {
		if (TextUtils.isEmpty(eduId)) {
			eduId = GlobalMethod.getPreferences(mContext, "eduId");
		}
		TextView tv_eduId = (TextView) findViewById(R.id.tv_eduId);
		if (TextUtils.isEmpty(eduId)) {
			tv_eduId.setText("ID:未登录/游客");
		} else {
			// Shows only the part before the first underscore, e.g. "1234_tv" shows "1234". An id
			// with a leading underscore is shown whole, since indexOf returns 0.
			if (eduId.indexOf("_") > 0) {
				tv_eduId.setText(String.format(getString(R.string.huanId),
						eduId.substring(0, eduId.indexOf("_"))));
			} else {
				tv_eduId.setText(String.format(getString(R.string.huanId),
						eduId));
			}

		}
	}

	/**
	 * 显示一个Toast
	 * 
	 * @param text
	 */
	protected void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示一个Toast
	 * 
	 * @param strId
	 */
	protected void showToast(int strId) {
		Toast.makeText(mContext, getString(strId), Toast.LENGTH_SHORT).show();
	}

	protected void initCollaboratLogo() {
		if(findViewById(R.id.collaborat_logo) != null){
			// Only layouts that contain this view are affected; the drawable level picks which
			// logo its background shows.
			findViewById(R.id.collaborat_logo).getBackground().setLevel(ConstantUtil.COLLBORAT_LOGO_INDEXT);
		}
	}
	
	protected void manageStore(final Activity context, final String packageId,
			final Button store_button, final boolean isStore) {
		// Saved before the eduId check so the login path can replay the call with the same
		// arguments.
		this.context = context;
		this.packageId = packageId;
		this.store_button = store_button;
		this.isStore = isStore;
		if (!TextUtils.isEmpty(eduId)) {
			// An empty package id or a null button makes the whole call do nothing, with no
			// progress dialog and no request.
			if (!TextUtils.isEmpty(packageId) && store_button != null) {
				GlobalMethod.showProgressDialog(context, null,
						getString(R.string.please_wait));
				Bundle params = new Bundle();
				params.putString(ConstantUtil.PARAM_HUANID, eduId);
				params.putString(ConstantUtil.PARAM_PID, packageId);
				String url = null;
				if (isStore) {
					url = ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.SAVE_ENSHRINE;
					LogUtils.i("收藏 URL =" + url);
				} else {
					url = ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.DELETE_ENSHRINE;
					LogUtils.i("取消收藏 URL =" + url);
				}
				Log.i("baseacitivty", "url== " + url + "?huanId=" + eduId
						+ "&pid=" + packageId);
				AsyncTaskUtil.doGet(context, url, params, new AsyncTaskUtil.Callback() {

					@Override
					public void postResult(String result) {
						// The progress dialog closes on every reply, whether it succeeded or
						// failed.
						GlobalMethod.cancelProgressDialog();
						LogUtils.i("result 收藏========" + result);
						// Success means a non-empty reply without the error marker. The tag is set
						// to the next action, so after adding, a false tag makes the next click
						// remove it.
						if (!TextUtils.isEmpty(result)
								&& !result.contains("访问出错")) {
							if (isStore) {
								showToast("收藏成功！");
								store_button.setPadding(20, 5, 5, 5);
								store_button.setText("取消收藏");
								store_button.setTag(false);
							} else {
								showToast("取消收藏成功！");
								store_button.setPadding(5, 5, 5, 5);
								store_button.setText("收  藏");
								store_button.setTag(true);
							}
						}
						// Also runs after a failed reply, so the button stays clickable after an
						// error.
						store_button.setClickable(true);
					}
				});

			}

		} else {
			// With no login, the prompt is shown instead of the request.
			showDialogByLogin(context);

		}
	}

	/*
	 * 弹出Dialog告诉用户需要登录才能收藏该影片
	 */

	private void showDialogByLogin(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(
				R.layout.channel_should_buy_popup, null);
		Button btnConfirm = (Button) dialogView
				.findViewById(R.id.btn_buy);
		Button btnCancel = (Button) dialogView
				.findViewById(R.id.btn_cancel);
		TextView title = (TextView) dialogView
				.findViewById(R.id.channel_item_title);
		TextView content = (TextView) dialogView
				.findViewById(R.id.channel_item_content);
		title.setText("温馨提示");
		content.setText("此操作需要您注册或登录后方能进行，您是否注册或登录？");
		// Closes an earlier prompt so that dialogByLogin tracks only the one on screen.
		if ((dialogByLogin != null) && dialogByLogin.isShowing()) {
			dialogByLogin.cancel();
		}
		dialogByLogin = new AlertDialog.Builder(context)
				.create();
		dialogByLogin.show();
		// Set after show() because AlertDialog installs its own layout when it is first shown,
		// which would replace a view set earlier.
		dialogByLogin.setContentView(dialogView);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((dialogByLogin != null) && dialogByLogin.isShowing()) {
					dialogByLogin.cancel();
				}
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HuanEduUC.getInstance().login(context, new HuanEduUC.UcCallback() {
					@Override
					public void postResult(int what, boolean isSucceed,
							String mEduId) {
						// On success, eduId is reloaded from preferences rather than taken from
						// mEduId; the label is then refreshed and the favourite request is
						// retried.
						if (isSucceed && !TextUtils.isEmpty(mEduId)) {
							eduId = GlobalMethod.getPreferences(mContext,
									"eduId");
							showEduId();
							manageStore(context, packageId, store_button,
									isStore);
						}
					}
				});
				// The prompt closes as soon as login starts, without waiting for the login result.
				if ((dialogByLogin != null) && dialogByLogin.isShowing()) {
					dialogByLogin.cancel();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Cancels the pending timer and unregisters the receiver, matching onResume, so a paused
		// screen neither opens the saver nor reacts to retiming broadcasts.
		screenHandler.removeCallbacks(screenRunnable);
		unregisterReceiver(retimingReceiver);
	}

	/*
	 * 清除GridView 的Item选中效果
	 */
	public void clearGridViewSelectionInt(View v) {
		try {
			// Finds each declared method named setSelectionInt by reflection and calls it with -1
			// to drop the highlighted position. Any failure, including a view that is not a
			// GridView, is caught and printed.
			Class<GridView> c = (Class<GridView>) Class
					.forName("android.widget.GridView");
			Method[] methods = c.getDeclaredMethods();
			for (Method method : methods) {
				if ("setSelectionInt".equals(method.getName())) {
					method.setAccessible(true);
					method.invoke(v, -1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 清除ListView的Item选中效果
	 */
	public void clearListViewSelectionInt(View v) {
		try {
			// Same reflection approach as the GridView version, applied to ListView's
			// setSelectionInt.
			Class<ListView> c = (Class<ListView>) Class
					.forName("android.widget.ListView");
			Method[] methods = c.getDeclaredMethods();
			for (Method method : methods) {
				if ("setSelectionInt".equals(method.getName())) {
					method.setAccessible(true);
					method.invoke(v, -1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
