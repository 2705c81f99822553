/*
 * Shared static helpers: a list of open activities, one app-wide progress dialog, string
 * preferences in the private file "lexue", and network checks and dialogs. The rest are package
 * queries, address lookups, a poster dialog and small formatting. All state is static and
 * unsynchronized, so use it from the main thread.
 */
package com.lorvirel.edu.ott.child.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.edu.ott.child.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlobalMethod {
	private static final String PREFERENCE_NAME = "lexue";
	private static final String TASK_PACKAGE = "com.lorvirel.edu.ott.task";
	/**
	 * Holds strong references until removed, so each addActivity needs a matching remove in
	 * onDestroy.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();
	private static ProgressDialog progressDialog;

	public static void addActivity(Activity activity) {
		// There is no duplicate check, so adding the same activity twice keeps two entries.
		activities.add(activity);
	}

	public static List<Activity> getActivities() {
		return activities;
	}

	public static void closeAllActivies() {
		// Iterates over a copy so the list can change while activities finish.
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		// Cleared afterwards, which drops entries even if their onDestroy has not run yet.
		activities.clear();
	}

	/** 未设置时返回空串 */
	public static String getPreferences(Context context, String key) {
		// Every key is read as a String; a key stored as another type would throw
		// ClassCastException.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void savePreference(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored when this returns.
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** 已显示时只更新文字；用户取消时向handler发送消息5 */
	public static void showProgressDialog(Activity activity, final Handler handler, String message) {
		// The dialog is built with the first activity and handler. Later calls reuse both until a
		// cancel or cancelProgressDialog clears it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cleared before the message is sent, so the next show builds a fresh dialog.
					progressDialog = null;
					handler.sendEmptyMessage(5);
				}
			});
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/** dismiss，不发送取消消息 */
	public static void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the field lets the next showProgressDialog bind to a new activity.
			progressDialog = null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Null means there is no active network at all.
		return info != null && info.isAvailable();
	}

	public static void showNoNetworkDialog(Activity activity) {
		setNetworkDialog(activity).show();
	}

	public static AlertDialog setNetworkDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.network_setting_prompt);
		builder.setPositiveButton(R.string.btn_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// NEW_TASK lets a non-Activity context start the settings screen.
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		builder.setNegativeButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Closes every tracked activity, then also finishes the given context when it is
				// an Activity.
				closeAllActivies();
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		return builder.create();
	}

	public static void showToastNoNetwork(Context context) {
		showToast(context, R.string.network_not_available);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void setTextBold(TextView textView) {
		if (textView != null) {
			textView.getPaint().setFakeBoldText(true);
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 signals that the app's own package info could not be read.
			return -1;
		}
	}

	public static Object getMetaDataValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null both when the manifest has no meta-data and when the name is missing.
			return info.metaData == null ? null : info.metaData.get(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getLocalIPAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface order, so with several
			// interfaces the enumeration order decides which one.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		// Empty string when nothing is found or any lookup throws, including a null interface
		// enumeration.
		return "";
	}

	public static String getMacAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Only 6-byte addresses count; interfaces without a hardware address return null
				// and are skipped.
				if (mac != null && mac.length == 6) {
					// Bytes are signed, but %02x on a byte adds 256 to negative values, so
					// (byte)0xA4, stored as -92, prints as "a4".
					return String.format("%02x:%02x:%02x:%02x:%02x:%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** 按渠道号设置合作方logo序号：标准渠道为0，其他渠道为1 */
	public static void initUpdateTagCollboratLogoIndext(Context context) {
		String tag = UpdateTagSingleton.getUPDATE_TAG(context);
		// The test is case-sensitive, so a tag ending in "_standard" gives 1.
		ConstantUtil.COLLBORAT_LOGO_INDEXT = tag.endsWith("_STANDARD") ? 0 : 1;
	}

	public static Dialog getEventPlaningPoster(Activity activity, String url) {
		Dialog dialog = new Dialog(activity, R.style.common_dialog);
		dialog.setContentView(R.layout.dialog_welcome_poster);
		ImageView image = (ImageView) dialog.findViewById(R.id.image_welcomePoster);
		// startsWith("http") also accepts https. Anything else is a path under PRE_URL_FOR_IMAGE,
		// for example "p/a.jpg" becomes PRE_URL_FOR_IMAGE + "p/a.jpg".
		if (!url.startsWith("http")) {
			url = ConstantUtil.PRE_URL_FOR_IMAGE + url;
		}
		// The image loads asynchronously, and the caller shows the dialog, possibly before the
		// image appears.
		AsyncImageLoader.getInstance(activity).loadDrawable(url, image);
		return dialog;
	}

	public static void chmodPath(String mode, String path) {
		try {
			// Blocks the calling thread until chmod exits; the exit status is not read.
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isAppAction(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (context.getPackageName().equals(p.processName)) {
					// Matches the process named after the package. If none matches or the list is
					// null, the result is false.
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public static boolean isInstalledApp(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 以RGB_565解码，省内存 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	/** 毫秒转 mm:ss */
	public static String getTimeShort(int ms) {
		int seconds = ms / 1000;
		// Example: 125000 ms is 125 s, giving "02:05". Minutes are not capped, so 3725000 ms gives
		// "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	public static void startMyTask(Context context) {
		// Null when the task package is missing or has no launcher activity, which leads to the
		// toast.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(TASK_PACKAGE);
		if (intent != null) {
			// NEW_TASK is needed when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "任务中心未安装！！", Toast.LENGTH_SHORT).show();
		}
	}
}
