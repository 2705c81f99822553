/*
 * Hosts the main screen of a children's TV education app: five navigation tabs over one paged
 * GridView of content packages, plus settings, exit, paid-channel and app-update flows. onCreate
 * reads age and parentId, then init wires views and calls loadClasss. loadClasss fetches the class
 * list, using a database cache when it has one. parseClassJsonStr names the tabs and picks one,
 * and loadPackages or loadBabyData fill that tab's list and adapter. A shared ViewHolder always
 * points at the active tab's list, adapter and class id, and every paging, key and click handler
 * acts through it. Broadcast receivers and a Handler reload the classes after the network comes
 * back.
 */
package com.lorvirel.edu.ott.child.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.adapter.CommonAdapter;
import com.lorvirel.edu.ott.child.adapter.PackageAdapter;
import com.lorvirel.edu.ott.child.bean.Application;
import com.lorvirel.edu.ott.child.bean.ClassInfo;
import com.lorvirel.edu.ott.child.bean.HistoryJson;
import com.lorvirel.edu.ott.child.bean.Merchandise;
import com.lorvirel.edu.ott.child.bean.MyApkInfo;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.bean.Packages;
import com.lorvirel.edu.ott.child.dbmanage.DbManageImpl;
import com.lorvirel.edu.ott.child.util.AsyncTaskUtil;
import com.lorvirel.edu.ott.child.util.AsyncTaskUtil.Callback;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.ott.child.util.UpdateTagSingleton;
import com.lorvirel.edu.uc.HuanEduUC;
import com.lorvirel.edu.uc.HuanEduUC.UcCallback;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.huan.sdk.tj.external.TVProbe;

/**
 * Tab index 3 never loads data and only shows the not-online prompt, and index 4 is the baby zone.
 * The baby zone uses loadBabyData, getPageCount and an optional buy bar in place of the normal
 * paging.
 */
public class MainActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnItemSelectedListener, CommonAdapter.PageListener {
	private final static String TAG = MainActivity.class.getSimpleName();
	private Button main_btn_nav1;
	private Button main_btn_nav2;
	private Button main_btn_nav3;
	private Button main_btn_nav4;
	private Button main_btn_nav5;
	private Button main_btn_shopping;
	private ImageButton main_btn_setting;
	private TextView main_text_age;
	private LinearLayout main_layout_dots;
	private TextView main_not_online_prompt;
	private GridView main_gv1;
	private ImageButton main_page_previous;
	private ImageButton main_page_next;
	private LinearLayout main_isEmpty;
	private LinearLayout main_isBuy_layout;
    /**
     * Points at whichever tab is active, so the paging, key and item handlers never need to know
     * the index. It is created in onCreate before init because init can reach parseClassJsonStr,
     * which writes into it.
     */
    private ViewHolder holder;
    private OnClickListener navOnClickListener;
	private Button my_task_btn;
	/**
	 * Grid position of the last clicked item. loadBabyData restores the selection to it after
	 * returning from a detail screen, and a nav click resets it to 0.
	 */
	private int itemClickPosition;
	/**
	 * Grid position of the currently selected item, set by clicks and by onItemSelected. onKeyDown
	 * uses it to decide whether a left or right press is at a page edge.
	 */
	private int itemPosition;
	/** 从其他应用跳转过来 **/
	private Intent otherIntent = null;
	private String otherClassId;
	/**
	 * Age for which the classes were last loaded. onResume compares it with the stored age and
	 * reloads only when they differ, and loadClasss updates it after every response.
	 */
	private String oldAge = "";// 记录每次启动进来的年龄
	private String age = ""; // 记录年龄
	/**
	 * Read back from preferences in checkIsFirstOpen and onResume and sent as the parentId
	 * parameter when loading classes.
	 */
	private String parentId = ConstantUtil.PARENT_ID_0_1;
	/**
	 * Set when any loaded class is not free. manageChannelBtn then shows the shopping button, and
	 * onClick only opens the order screen while it is true.
	 */
	private boolean hasPayChannel = false;// 是否有收费或筛选内容
	/**
	 * Set from a detail screen's result and consumed by loadBabyData, forcing the baby zone to
	 * rebuild even when the item count is unchanged.
	 */
	private boolean storeChange = false;// 收藏发生变化
	/**
	 * Items requested per server call. With the adapters' page size of 8, one batch of 40 fills
	 * five screen pages before loadPackages is needed again.
	 */
	private int pageSize = 40;
	/**
	 * Index into navList, lists and adapterList for the active tab. All three lists are built in
	 * the same order, so one index selects the button, its data and its adapter.
	 */
	private int curNavFocusIndex = 0;
	// 导航名称，加载分类后赋值
	private String[] navNames = { "宝宝听音乐", "宝宝护理", "妈咪必看", "观看记录", "宝宝专区" };

	// 五个存放导航按钮的容器列表
	private List<Button> navList = new ArrayList<Button>();
	// 五个分类下的五个内容列表
	private List<Package> list1 = new ArrayList<Package>();
	/**
	 * Each tab keeps its own list so a tab that has already loaded is shown again without a
	 * network call. The exception is the baby zone, whose list is cleared on every visit.
	 */
	private List<Package> list2 = new ArrayList<Package>();
	private List<Package> list3 = new ArrayList<Package>();
	private List<Package> list4 = new ArrayList<Package>();
	private List<Package> list5 = new ArrayList<Package>();
	// 存放五个内容列表的容器
	private List<List<Package>> lists = new ArrayList<List<Package>>();
	/**
	 * Server class list, parsed from cache or network. Position i names nav button i and supplies
	 * the classId for tab i.
	 */
	private List<ClassInfo> classInfos;
	private List<PackageAdapter> adapterList = new ArrayList<PackageAdapter>();
	private PackageAdapter adapter1;
	private PackageAdapter adapter2;
	private PackageAdapter adapter3;
	private PackageAdapter adapter4;
	private PackageAdapter adapter5;
	private ScreenActionReceiver screenActionReceiver = null;
	private NetworkChangeReceiver mNetworkChangeReceiver = null;
	private Dialog dialog;
	private AlertDialog mainDialog = null;
	private boolean isBabyItemClicked = false;// 点中宝宝专区中的某项
	private HttpHandler downloadHttpHandler = null;

	/**
	 * The order of calls matters. checkIsFirstOpen sets age before init, which starts loading only
	 * when an age exists, and both need setContentView before init looks up views.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate...");
		otherIntent = getIntent();
		// All three extras must be present to treat the launch as coming from another app. Partial
		// extras fall back to a normal launch.
		if (otherIntent != null && otherIntent.hasExtra("age")
				&& otherIntent.hasExtra("parentId")
				&& otherIntent.hasExtra("classId")) {
			GlobalMethod.savePreference(mContext,
					ConstantUtil.PREFERENCE_KEY_AGE,
					otherIntent.getStringExtra("age"));
			GlobalMethod.savePreference(mContext, "parentId",
					otherIntent.getStringExtra("parentId"));
			otherClassId = otherIntent.getStringExtra("classId");
		} else {
			// Clearing it here lets later code test only for null rather than re-checking the
			// extras.
			otherIntent = null;
		}

		// 首次启动时显示一次欢迎界面
		if (otherIntent == null
				&& TextUtils.isEmpty(GlobalMethod.getPreferences(this,
						"welcomed"))) {
			// The welcome screen is shown at most once: the "welcomed" preference is written
			// before finishing, so the next launch skips this branch.
			Intent intent = new Intent();
			intent.setClassName(this, WelcomeActivity.class.getName());
			intent.putExtra("mainActivityUrl", MainActivity.class.getName());
			startActivity(intent);
			GlobalMethod.savePreference(this, "welcomed", "welcomed");
			this.finish();
		} else {
			// 初始化数据探针
			if (ConstantUtil.HUAN_TVPROBE_OPEN)
				TVProbe.init(this);
			GlobalMethod.initUpdateTagCollboratLogoIndext(mContext);
			String userIp = GlobalMethod.getLocalIPAddress();
			String mac = GlobalMethod.getMacAddress(this);
			Log.i(TAG, "userIp=" + userIp + "  mac=" + mac + "  versions="
					+ UpdateTagSingleton.getEDU_VERSIONS());
			HuanEduUC.getInstance().initUserNotes(mContext, "ott_child");

            holder = new ViewHolder();
			checkIsFirstOpen();
			setContentView(R.layout.activity_main);
			// eduId belongs to the base activity. When it is empty it is fetched by MAC address
			// and saved to preferences, and showEduId refreshes the display once the callback
			// returns.
			if (TextUtils.isEmpty(eduId)) {
				HuanEduUC.getInstance().getEduIdByMac(mContext,
						UpdateTagSingleton.getUPDATE_TAG(mContext),
						new UcCallback() {
							@Override
							public void postResult(int what, boolean isSucceed,
									String eduId) {
								GlobalMethod.savePreference(mContext,
										"eduId",
										eduId);
								showEduId();
							}
						});
			}
			init();
			// 注册屏幕解锁广播接收者
			screenActionReceiver = new ScreenActionReceiver(this);
			screenActionReceiver.registerScreenActionReceiver();
			// 注册网络状态切换广播接收者
			mNetworkChangeReceiver = new NetworkChangeReceiver();
			mNetworkChangeReceiver.registerReceiver();

			loadEventPlanningPoster();
			if (ConstantUtil.IS_CHECK_UPDATE) {
				checkAppUpdate();
			}
		}
	}

	// 加载活动策划海报
	private void loadEventPlanningPoster() {
		// Without a network the poster is skipped silently, and a failed request is ignored as
		// well.
		if (GlobalMethod.isNetworkAvailable(this)) {
			new HttpUtils().send(HttpRequest.HttpMethod.POST,
					ConstantUtil.PRE_URL_FOR_ANDROID
							+ "ottchild_queryPosterByPid.ws",
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> poster) {
							LogUtils.i("poster="+poster.result);
							String posterInfo = poster.result;
							// Responses containing the server's error marker text are treated like
							// empty ones. A dialog appears only when the JSON has a non-empty
							// "poster" field.
							if (!TextUtils.isEmpty(posterInfo)
									&& !posterInfo
											.contains("访问出错")) {
								JSONObject json = JSON.parseObject(posterInfo);
								if (json.containsKey("poster")) {
									String url = json.getString("poster");
									if (!TextUtils.isEmpty(url)) {
										GlobalMethod.getEventPlaningPoster(
												MainActivity.this, url).show();
									}
								}
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {

						}

					});
		}
	}

	/**
	 * Sends the update tag as "versions". A dialog is offered only when the server's versionCode
	 * is strictly greater than the installed one. For example, server 12 against installed 11
	 * shows the dialog, while 11 against 11 only logs.
	 */
	private void checkAppUpdate() {
		Bundle bundle = new Bundle();
		bundle.putString("versions",
				UpdateTagSingleton.getUPDATE_TAG(mContext));
		AsyncTaskUtil.doGet(
				mContext,
				ConstantUtil.DOWNLOAD_APK_URL_HOST
						+ ConstantUtil.DOWNLOAD_APK_URL_CHECK_UPDATE, bundle,
				new Callback() {
					@Override
					public void postResult(String result) {
						if (TextUtils.isEmpty(result)) {
							Log.e(TAG,
									"checkAppUpdate...postResult...result is null!!!!!");
						} else {
							Log.i(TAG, "checkAppUpdate...result=" + result);
							int versionCode = GlobalMethod
									.getVersionCode(mContext);
							String versionName = GlobalMethod
									.getVersionName(mContext);
							MyApkInfo myApkInfo = JSON.parseObject(result,
									MyApkInfo.class);
							if (myApkInfo != null
									&& versionCode != -1
									&& myApkInfo.getVersionCode() > versionCode) {
								showUpdateDialog(myApkInfo);
							} else {
								Log.e(TAG, "比对版本号失败！！！");
								if (myApkInfo == null) {
									Log.e(TAG,
											"JSON.parseObject(result,MyApkInfo.class) 失败！！！");
								} else {
									Log.e(TAG, "now versionCode="
											+ versionCode
											+ "  host versionCode="
											+ myApkInfo.getVersionCode());
									Log.e(TAG, "now versionName="
											+ versionName
											+ "  host versionName="
											+ myApkInfo.getVersionName());
								}
							}
						}
					}
				});
	}

	/**
	 * Any earlier dialog is cancelled first, so the dialog field always refers to the visible
	 * update dialog. downloadApk later reads its progress views from that field.
	 */
	private void showUpdateDialog(final MyApkInfo apkInfo) {
		View dialogView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_common_hint, null);
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		dialog = new Dialog(mContext, R.style.common_dialog);
		dialog.setContentView(dialogView);
		TextView title = (TextView) dialogView
				.findViewById(R.id.dialog_common_hint_title);
		TextView content = (TextView) dialogView
				.findViewById(R.id.dialog_common_hint_content);
		Button btnUpgrade = (Button) dialogView
				.findViewById(R.id.dialog_common_hint_btn1);
		Button btnCancel = (Button) dialogView
				.findViewById(R.id.dialog_common_hint_btn2);
		title.setText("升级提示");
		content.setText("发现新版本V" + apkInfo.getVersionName() + " ,主要更新内容："
				+ apkInfo.getUpdteContent() + ",您现在是否需要更新升级？");
		content.setMinLines(2);
		btnUpgrade.setText("立即升级");
		btnCancel.setText("稍后提醒");

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Later can close the dialog only while no download is active, that is, while the
				// handler is null or cancelled.
				if (dialog != null && dialog.isShowing()
						&& (downloadHttpHandler == null || downloadHttpHandler.isCancelled())) {
					dialog.cancel();
				}
			}
		});
		btnUpgrade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against starting a second download when the button is pressed again
				// during an active one. Making the dialog non-cancelable keeps the back key from
				// dismissing it mid-download.
				if (downloadHttpHandler == null || downloadHttpHandler.isCancelled()) {
					Log.i(TAG, "APK需要升级更新...准备DownLoadThread....");
					dialog.setCancelable(false);
					downloadApk(apkInfo.getCdnaddress());
				}
			}
		});
		dialog.show();
	}

	/**
	 * Saves to an apkfile folder under the app's files directory. The name is taken from the last
	 * "/" onward, so it keeps its leading slash: for example ".../x/app.apk" becomes "/apkfile/" +
	 * "/app.apk".
	 */
	private void downloadApk(String downUrl) {
		if (TextUtils.isEmpty(downUrl)) {
			showToast("下载失败，下载地址出错！！");
		} else {
			String fileName = downUrl
					.substring(downUrl.lastIndexOf("/"));
			final String filePath = mContext.getApplicationContext()
					.getFilesDir().getAbsolutePath()
					+ "/apkfile/"
					+ fileName;

			HttpUtils http = new HttpUtils();
			downloadHttpHandler = http.download(downUrl, filePath, true,
					true, new RequestCallBack<File>() {

						// These view lookups run once, when the callback is built. They bind to
						// the dialog shown at that moment.
						long mTotal = 0;
						ViewGroup progressLayout = (ViewGroup) dialog
								.findViewById(R.id.dialog_common_progress_layout);
						TextView progressText = (TextView) dialog
								.findViewById(R.id.dialog_common_progress_text);
						TextView downloadText = (TextView) dialog
								.findViewById(R.id.dialog_common_download_text);
						Button downloadButton = (Button) dialog
								.findViewById(R.id.dialog_common_hint_btn1);

						@Override
						public void onStart() {
							LogUtils.i("downloadApk onStart...");
							progressLayout.setVisibility(View.VISIBLE);
							downloadButton.setText("下载中...");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							LogUtils.i("downloadApk onLoading...total="
									+ total + " current=" + current
									+ " isUploading=" + isUploading);
							// Percent is computed with integer arithmetic: current 512 of total
							// 2048 gives 100*512/2048 = 25. Updates are dropped once the dialog is
							// gone.
							if (dialog != null && dialog.isShowing()) {
								mTotal = total;
								progressText.setText((100 * current / mTotal)
										+ "%");
							}
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							progressText.setText("100%");
							File f = responseInfo.result;
							installUpdateApk(f);
							LogUtils.i("downloaded:"
									+ responseInfo.result.getPath());
							// The dialog is made cancelable again before cancelling, and the
							// handler is cleared so the buttons accept a new download.
							dialog.setCancelable(true);
							dialog.cancel();
							downloadHttpHandler = null;
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.i(TAG + " download apk failure:::" + msg
									+ "\t error code==" + error.getExceptionCode());
							// maybe the file has downloaded completely
							if (error.getExceptionCode() == 416
									&& "maybe the file has downloaded completely"
											.equals(msg)) {
								File apkFile = new File(filePath);
								installUpdateApk(apkFile);
							} else {
								Toast.makeText(mContext, "下载失败，请重新尝试下载。",
										Toast.LENGTH_SHORT).show();
								// On a real failure the dialog stays open with its button
								// relabelled. Clearing the handler lets the same button start the
								// download again.
								downloadText.setText("下载失败，请尝试重新下载。");
								downloadButton.setText("重新下载");
								dialog.setCancelable(true);
								downloadHttpHandler = null;
							}
						}
					});
		}
	}

	/**
	 * The APK lives in the app's private files directory. The file is made world-readable (644)
	 * and its folder traversable (755) so the system package installer started by the VIEW intent
	 * can open it.
	 */
	private void installUpdateApk(File f) {
		LogUtils.e("升级apk绝对路径==" + f.getAbsolutePath());
		if (f.exists()) {
			GlobalMethod.chmodPath("644", f.getPath());
			GlobalMethod.chmodPath("755", f.getParent());
			try {
				LogUtils.i("开始启动安装....");
				// NEW_TASK is set because the start goes through mContext, which may not be an
				// activity context. Any exception from the start is reported as a toast instead of
				// crashing.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(f),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("安装失败！！！启动安装时出错....");
				Toast.makeText(mContext, "安装失败！！！系统不支持第三方安装APK！！", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			LogUtils.e("安装失败！！！apk文件不存在！！！！");
			Toast.makeText(mContext, "安装失败！！！apk文件不存在！！！！", Toast.LENGTH_SHORT)
					.show();
		}
		// Runs on both success and failure, so the update dialog never outlives an install
		// attempt.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	/**
	 * 检查是否是第一次打开
	 */
	private void checkIsFirstOpen() {
		// 如果年龄为空，进入Setting界面让其选择年龄
		age = GlobalMethod.getPreferences(mContext,
				ConstantUtil.PREFERENCE_KEY_AGE);
		// oldAge is set equal to age here, so the first onResume after onCreate does not trigger a
		// second load. An empty age sends the user to SettingActivity, and onResume later picks up
		// the chosen age.
		parentId = GlobalMethod.getPreferences(mContext, "parentId");
		oldAge = age;
		if (TextUtils.isEmpty(age)) {
			Intent intent = new Intent();
			intent.setClass(mContext, SettingActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Binds views and listeners and builds the three index-aligned lists (navList, lists,
	 * adapterList). It starts loading only when an age is already stored.
	 */
	private void init() {
		main_btn_shopping = (Button) findViewById(R.id.main_btn_shopping);
		// Later in this method the shopping button ends as GONE. manageChannelBtn shows it only
		// after a paid class is found.
		main_btn_shopping.setVisibility(View.INVISIBLE);
		main_btn_setting = (ImageButton) findViewById(R.id.main_btn_setting);
		main_btn_shopping.setOnClickListener(this);
		main_btn_shopping.setVisibility(View.GONE);
		main_btn_setting.setOnClickListener(this);
		main_text_age = (TextView) findViewById(R.id.main_text_age);
		main_layout_dots = (LinearLayout) findViewById(R.id.main_layout_dots);

		main_isEmpty = (LinearLayout) findViewById(R.id.main_isEmpty);
		main_isEmpty.setVisibility(View.INVISIBLE);
		main_not_online_prompt = (TextView) findViewById(R.id.main_not_online_prompt);
		main_not_online_prompt.setVisibility(View.INVISIBLE);

		main_isBuy_layout = (LinearLayout) findViewById(R.id.main_babypage_isBuy_layout);
		main_isBuy_layout.setVisibility(View.GONE);
		main_isBuy_layout.setOnClickListener(this);

		main_page_previous = (ImageButton) findViewById(R.id.main_page_previous);
		main_page_next = (ImageButton) findViewById(R.id.main_page_next);
		main_page_previous.setVisibility(View.INVISIBLE);
		main_page_next.setVisibility(View.INVISIBLE);
		// The paging arrows take no focus. Paging is driven by onKeyDown at the grid edges or by
		// clicks.
		main_page_previous.setFocusable(false);
		main_page_next.setFocusable(false);
		main_page_previous.setOnClickListener(this);
		main_page_next.setOnClickListener(this);

		findViewById(R.id.my_task_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtils.i("click my task button");
				GlobalMethod.startMyTask(mContext);
			}
		});

		main_btn_nav1 = (Button) findViewById(R.id.main_btn_nav1);
		main_btn_nav2 = (Button) findViewById(R.id.main_btn_nav2);
		main_btn_nav3 = (Button) findViewById(R.id.main_btn_nav3);
		main_btn_nav4 = (Button) findViewById(R.id.main_btn_nav4);
		main_btn_nav5 = (Button) findViewById(R.id.main_btn_nav5);
		// Resetting both positions means a tab switch starts selection at item 0, so it does not
		// reuse a position from another tab.
		navOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickPosition = 0;
				itemPosition = 0;
				navClick(v);
			}
		};
		main_btn_nav1.setSelected(true);

		navList.add(main_btn_nav1);
		navList.add(main_btn_nav2);
		navList.add(main_btn_nav3);
		navList.add(main_btn_nav4);
		navList.add(main_btn_nav5);
		for (Button b : navList) {
			b.setOnClickListener(navOnClickListener);
			GlobalMethod.setTextBold(b);
		}

		lists.add(list1);
		lists.add(list2);
		lists.add(list3);
		lists.add(list4);
		lists.add(list5);
		adapter1 = new PackageAdapter(mContext);
		adapter2 = new PackageAdapter(mContext);
		adapter3 = new PackageAdapter(mContext);
		adapter4 = new PackageAdapter(mContext);
		adapter5 = new PackageAdapter(mContext);
		adapterList.add(adapter1);
		adapterList.add(adapter2);
		adapterList.add(adapter3);
		adapterList.add(adapter4);
		adapterList.add(adapter5);
		for (PackageAdapter a : adapterList) {
			a.setPageListener(this);
			// Eight items per screen page for the normal 4-column grid. loadBabyData switches to 6
			// when the buy bar takes part of the first page.
			a.setPageSize(8);
		}

		main_gv1 = (GridView) findViewById(R.id.main_gv1);

		main_gv1.setOnItemClickListener(this);
		main_gv1.setOnItemSelectedListener(this);
		// Clearing the grid selection on focus loss keeps a highlighted cell from lingering while
		// focus is on the nav bar.
		main_gv1.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					clearGridViewSelectionInt(v);
				}

			}

		});
		// 第一个界面，初始化加载
		if (!TextUtils.isEmpty(age)) {
			navList.get(curNavFocusIndex).requestFocus();
			loadClasss();
		}
		GlobalMethod.setTextBold(main_btn_shopping);
		GlobalMethod.setTextBold(main_text_age);
		GlobalMethod.setTextBold((TextView) findViewById(R.id.main_babytext));
		GlobalMethod.setTextBold((TextView) findViewById(R.id.mian_setbtn_text));
		GlobalMethod.setTextBold((TextView) findViewById(R.id.main_tel));
		GlobalMethod.setTextBold((TextView) findViewById(R.id.main_babypage_nobyt_text));
	}

	/**
	 * Runs after returning from SettingActivity or any detail screen. A full reset and reload
	 * happens only when a non-empty age differs from the age last loaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume...");
		showEduId();
		// 数据探针
		if (ConstantUtil.HUAN_TVPROBE_OPEN) {
			TVProbe.onResume(this);
		}
		// 每次 onResume() 都要更新年龄信息，在设置完年龄或返回键返回时重新加载数据
		age = GlobalMethod.getPreferences(mContext,
				ConstantUtil.PREFERENCE_KEY_AGE);
		Log.i(TAG, "oldAge==" + oldAge + "  age==" + age);
		parentId = GlobalMethod.getPreferences(mContext, "parentId");
		main_text_age.setText(age);
		if (TextUtils.isEmpty(age) || age.equals(oldAge)) {
			return;
		}
		// 切换年龄时需清除页码dos，清空GridView，清空本地保持列表内容，重置控件状态
		main_layout_dots.removeAllViews();
		main_gv1.setVisibility(View.INVISIBLE);
		main_gv1.setNumColumns(4);
		main_not_online_prompt.setVisibility(View.INVISIBLE);
		main_isEmpty.setVisibility(View.INVISIBLE);
		main_page_previous.setVisibility(View.INVISIBLE);
		main_page_next.setVisibility(View.INVISIBLE);
		main_isBuy_layout.setVisibility(View.GONE);
		main_btn_shopping.setVisibility(View.GONE);
		for (int x = 0; x < navList.size(); x++) {
			navList.get(x).setText("");
			navList.get(x).setGravity(Gravity.CENTER);
			navList.get(x).setPadding(5, 0, 5, 0);
			navList.get(x).setBackgroundResource(
					R.drawable.main_nav_btn_selector);
		}
		hasPayChannel = false;
		// Selection moves to tab 0 since the new age may have a different class set.
		navList.get(curNavFocusIndex).setSelected(false);
		curNavFocusIndex = 0;
		navList.get(curNavFocusIndex).setSelected(true);
		navList.get(curNavFocusIndex).requestFocus();
		// Clearing otherIntent stops parseClassJsonStr from jumping to the external classId again
		// after an age change.
		otherIntent = null;//不设为null会再次按外部传入的classId切换栏目
		otherClassId = "";
		loadClasss();

	}

	@Override
	protected void onPause() {
		//数据探针，页面统计
		if (ConstantUtil.HUAN_TVPROBE_OPEN){
			TVProbe.onPause(this);
		}
		super.onPause();
	}

	/**
	 * Cache first, then network. A cached class list is parsed at once so tabs appear immediately,
	 * and the request is still sent to refresh the cache. If a cache existed, the fresh response
	 * is only stored and is shown on the next load.
	 */
	private void loadClasss() {
		Log.i(TAG, "loadClasss...");
		if (!GlobalMethod.isNetworkAvailable(mContext)) {
			GlobalMethod.cancelProgressDialog();
			GlobalMethod.showNoNetworkDialog(this);
		} else {
			GlobalMethod.showProgressDialog(this, null,
					getString(R.string.please_wait));
			// The cache key includes the age, so each age keeps its own stored class list.
			final String hjUrl = ConstantUtil.PRE_URL_FOR_ANDROID
					+ ConstantUtil.GET_CLASSIFICATION + age;
			final String historyClassJsonStr = DbManageImpl.getInstance(
					mContext).getHistoryJsonStrByRequestUrl(hjUrl);
			Log.i(TAG, "historyClassJsonStr==" + historyClassJsonStr);
			if (!TextUtils.isEmpty(historyClassJsonStr)) {
				Log.i(TAG, "historyClassJsonStr==" + historyClassJsonStr);
				// 重新解析缓存从第一页开始：年龄未变（如网络恢复后重新加载）也清空已加载的列表，以免重复追加
				if (!TextUtils.isEmpty(age)) {
					for(List<Package> list:lists){
						list.clear();
					}
					classInfos = null;
				}
				parseClassJsonStr(historyClassJsonStr);
			}
			Bundle params = new Bundle();
			params.putString(ConstantUtil.PARAM_PAGE_SIZE, "5");
			params.putString("parentId", parentId);
			String mUrlString = ConstantUtil.PRE_URL_FOR_ANDROID
					+ ConstantUtil.GET_CLASSIFICATION;
			Log.i(TAG, "url::" + mUrlString + "?pageSize=" + "5" + "&parentId="
					+ parentId);
			AsyncTaskUtil.doGet(mContext, mUrlString, params, new Callback() {
				@Override
				public void postResult(String result) {
					if (TextUtils.isEmpty(result)
							|| result.contains("访问出错")) {
						Log.e(TAG, "loadClasss...result is null!!!");
						// 获取网络数据失败时若本地也没有缓存则显示弹框
						if (TextUtils.isEmpty(historyClassJsonStr)) {
							GlobalMethod.cancelProgressDialog();
							showLoadClassFailDialog();
						}
					} else {
						HistoryJson hj = new HistoryJson();
						hj.setRequestUrl(hjUrl);
						hj.setResultJson(result);
						hj.setUpdateTime(System.currentTimeMillis() + "");
						// With no usable cache, the fresh result is the only source, so it is
						// stored and parsed now after clearing stale lists.
						if (TextUtils.isEmpty(historyClassJsonStr)) {
							// 缓存为出错应答时已有该行，先更新，没有行时才插入
							if (DbManageImpl.getInstance(mContext).updateHistoryJson(hj) == 0)
							DbManageImpl.getInstance(mContext)
									.insertHistoryJson(hj);
							for(List<Package> list:lists){
								list.clear();
							}
							classInfos = null;
							parseClassJsonStr(result);
						} else {
							DbManageImpl.getInstance(mContext)
									.updateHistoryJson(hj);
						}
					}
					// Recorded after every response, success or failure, so onResume treats this
					// age as loaded.
					oldAge = age;
				}
			});
		}
	}

	/**
	 * Retry runs loadClasss again. Exit closes every activity through GlobalMethod and finishes
	 * this one.
	 */
	private void showLoadClassFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.loadclass_failture_prompt_title));
		builder.setPositiveButton(getString(R.string.btn_reloadclass),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadClasss();
						if (dialog != null)
							dialog.cancel();
					}
				});
		builder.setNegativeButton(getString(R.string.btn_exit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							GlobalMethod
									.closeAllActivies();
							MainActivity.this.finish();
							dialog.cancel();
						}
					}
				});
		builder.setMessage(getString(R.string.loadclass_failture_prompt_message));
		builder.create().show();
	}

	/**
	 * isUpdating only changes the message text. Any earlier exit dialog is cancelled so only one
	 * is shown.
	 */
	private void showExitDialog(boolean isUpdating) {
		View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.channel_should_buy_popup, null);
		Button btnConfirm = (Button) dialogView.findViewById(R.id.btn_buy);
		Button btnCancel = (Button) dialogView
				.findViewById(R.id.btn_cancel);
		TextView title = (TextView) dialogView
				.findViewById(R.id.channel_item_title);
		TextView content = (TextView) dialogView
				.findViewById(R.id.channel_item_content);
		title.setText("温馨提示");
		if (isUpdating) {
			content.setText("当前应用程序正在为您下载更新包，退出应用程序将会取消更新下载！您确定继续退出本应用程序？");
		} else {
			content.setText("您确定退出本应用程序？");
		}
		if (mainDialog != null && mainDialog.isShowing()) {
			mainDialog.cancel();
		}
		mainDialog = new AlertDialog.Builder(MainActivity.this).create();
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace a custom view set earlier.
		mainDialog.show();
		mainDialog.setContentView(dialogView);

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mainDialog != null && mainDialog.isShowing()) {
					mainDialog.cancel();
				}
			}
		});

		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalMethod
						.closeAllActivies();
				MainActivity.this.finish();
				if (mainDialog != null && mainDialog.isShowing()) {
					mainDialog.cancel();
				}
			}
		});
	}

	/**
	 * For each class i it sets button i's text, gives non-free classes the VIP background with
	 * extra left padding, and marks hasPayChannel. It then points the holder at the chosen tab and
	 * loads page batch 1. An empty or unparsable list only refreshes the shopping button.
	 */
	private void parseClassJsonStr(String result) {
		classInfos = JSON.parseArray(result, ClassInfo.class);
		if (classInfos == null || classInfos.isEmpty()) {
			manageChannelBtn();
			return;
		}
		/**
         * 从外部跳转过来时，定位到对应classId的栏目
		 **/
		for (int i = 0; i < classInfos.size(); i++) {
			Log.i(TAG, "className==" + classInfos.get(i).getName()
					+ " classId==" + classInfos.get(i).getId() + "  isFree="
					+ classInfos.get(i).isFree);

			navNames[i] = classInfos.get(i).getName();
			navList.get(i).setText(navNames[i]);
			if (!classInfos.get(i).isFree) {
				navList.get(i).setPadding(25, 0, 5, 0);
				navList.get(i).setBackgroundResource(
						R.drawable.main_vip_nav_btn_selector);
				hasPayChannel = true;
			}
			// Only an external launch changes the starting tab. It picks the last class whose id
			// matches otherClassId, and otherwise keeps the current index.
			if (otherIntent != null
					&& classInfos.get(i).getId().equals(otherClassId)) {
				curNavFocusIndex = i;
			}
		}
		navList.get(curNavFocusIndex).requestFocus();
		holder.classId = classInfos.get(curNavFocusIndex).getId();
		holder.className = navNames[curNavFocusIndex];
		holder.currList = lists.get(curNavFocusIndex);
		holder.currAdapter = adapterList.get(curNavFocusIndex);
		holder.currAdapter.tempPageNo = 1;
		loadPackages();
		manageChannelBtn();
	}

	private void manageChannelBtn() {
		if (hasPayChannel) {
			main_btn_shopping.setVisibility(View.VISIBLE);
		} else {
			main_btn_shopping.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads one batch of up to pageSize items for holder.classId, starting at the adapter's
	 * tempPageNo. The first batch installs the adapter, and later batches are appended.
	 */
	private void loadPackages() {
		if (!GlobalMethod.isNetworkAvailable(mContext)) {
			GlobalMethod.cancelProgressDialog();
			GlobalMethod.setNetworkDialog(mContext).show();
		} else {
			Log.i(TAG, "loadPackages...");
			GlobalMethod.showProgressDialog(this, null,
					getString(R.string.please_wait));
			// Captured before the request so a response is dropped when the user has switched tabs
			// before it arrived.
			final String oldClassId = holder.classId;
			Bundle params = new Bundle();
			params.putString(ConstantUtil.PARAM_CLASS_ID, holder.classId + "");
			params.putString(ConstantUtil.PARAM_PAGE_NO, holder.currAdapter.tempPageNo + "");
			params.putString(ConstantUtil.PARAM_PAGE_SIZE, pageSize + "");
			Log.d(TAG, "loadPackages...URL====" + ConstantUtil.PRE_URL_FOR_ANDROID
							+ ConstantUtil.GET_PACKAGE_BY_CLASSID + "?"
							+ ConstantUtil.PARAM_CLASS_ID + "="
							+ holder.classId + "&" + ConstantUtil.PARAM_PAGE_NO
							+ "=" + holder.currAdapter.tempPageNo + "&"
							+ ConstantUtil.PARAM_PAGE_SIZE + "=" + pageSize);
			AsyncTaskUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_ANDROID
					+ ConstantUtil.GET_PACKAGE_BY_CLASSID, params,
					new Callback() {
						@Override
						public void postResult(String result) {
							if (TextUtils.isEmpty(result)
									|| result
											.contains("访问出错")) {
								Log.e(TAG, "loadPackages...result is null!!!");
								showToast(R.string.loadpackage_failture_prompt);
								// The empty placeholder appears only when the tab has nothing to
								// show. A failed later batch keeps the existing items visible.
								if (holder.currList.size() <= 0) {
									main_isEmpty.setVisibility(View.VISIBLE);
									main_page_previous
											.setVisibility(View.INVISIBLE);
									main_page_next
											.setVisibility(View.INVISIBLE);
								}
							} else {
								Log.i(TAG, "loadPackages...result==" + result);
								Packages packages = JSON.parseObject(result,
										Packages.class);
								final List<Package> packageList = packages
										.getInfo();
								if (packageList != null
										&& !packageList.isEmpty()
										&& oldClassId
												.equals(holder.classId)) {
									// 如果holder中的list大于0了，说明是翻页加载，只需追加数据
                                    // 而不用重新加载整个adapter
									if (holder.currList.size() > 0) {
										holder.currAdapter.append(packageList);
										holder.currAdapter.notifyDataSetChanged();
									} else {
										holder.currList.addAll(packageList);
										holder.currAdapter
												.setTotalCount(packages
														.getCount());
										holder.currAdapter.setCurrentPage(1);
										holder.currAdapter.setData(holder.currList);
										main_gv1.setAdapter(holder.currAdapter);
										main_gv1.setVisibility(View.VISIBLE);
										// The next arrow is shown only when the adapter reports
										// more than one page for the total count from the server.
										if (holder.currAdapter.getTotalPage() != 1) {
											main_page_next
													.setVisibility(View.VISIBLE);
										}
										main_gv1.requestFocus();
										main_gv1.setSelection(0);
										setDos();
									}
									// Advanced only after a batch is accepted, so a failed or
									// empty batch is requested again next time.
									holder.currAdapter.tempPageNo++;
								} else if (packageList == null
										|| packageList.isEmpty()) {
									Log.e(TAG,
											"loadPackages...packageList is Empty!!!");
									showToast(R.string.loadpackage_failture_prompt);
									if (holder.currList.size() <= 0) {
										main_isEmpty
												.setVisibility(View.VISIBLE);
										main_page_previous
												.setVisibility(View.INVISIBLE);
										main_page_next
												.setVisibility(View.INVISIBLE);
									}
								}
							}
							GlobalMethod.cancelProgressDialog();
						}
					});
		}
	}

	/**
	 * Baby-zone loader. It requests the whole set for the class, sending age as the sign and eduId
	 * as the huanid parameter, and replaces the list instead of appending. Selection is restored
	 * to itemClickPosition so returning from a detail screen keeps the user's place.
	 */
	private void loadBabyData() {
		if (!GlobalMethod.isNetworkAvailable(mContext)) {
			GlobalMethod.cancelProgressDialog();
			GlobalMethod.setNetworkDialog(mContext).show();
		} else {
			Log.i(TAG, "loadBabyData...");
			GlobalMethod.showProgressDialog(this, null,
					getString(R.string.please_wait));
			final String oldClassId = holder.classId;
			Bundle params = new Bundle();
			params.putString(ConstantUtil.PARAM_CLASS_ID, holder.classId + "");
			params.putString(ConstantUtil.PARAM_SIGN, age + "");
			params.putString(ConstantUtil.PARAM_HUANID, eduId + "");
			AsyncTaskUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_ANDROID
					+ ConstantUtil.GET_BABY_PACKAGE_BY_CLASSID, params,
					new Callback() {
						@Override
						public void postResult(String result) {
							if (TextUtils.isEmpty(result)
									|| result
											.contains("访问出错")) {
								Log.e(TAG, "loadPackages...result is null!!!");
								showToast(R.string.loadpackage_failture_prompt);
								if (holder.currList.size() <= 0) {
									main_isEmpty.setVisibility(View.VISIBLE);
									main_page_previous
											.setVisibility(View.INVISIBLE);
									main_page_next
											.setVisibility(View.INVISIBLE);
								}
							} else {
								Log.i(TAG, "loadBabyData...result==" + result);
								Packages packages = JSON.parseObject(result,
										Packages.class);
								final List<Package> packageList = packages
										.getInfo();
								if (packageList != null
										&& !packageList.isEmpty()
										&& oldClassId.equals(holder.classId)) {
									Log.i(TAG, "loadBabyData...packageList.size=="
											+ packageList.size()
											+ "  holder.currList.size()=="
											+ holder.currList.size());
									// The grid is rebuilt only when the item count changed or a
									// detail screen reported a stored change. Otherwise the
									// existing data stays and only focus and dots are refreshed.
									if (packageList.size() != holder.currList.size() || storeChange) {
										Log.d(TAG, "loadBabyData....setData...");
										storeChange = false;
										// A first item whose type is not "enshrine" marks the
										// recommendation layout: the buy bar occupies the first
										// page, which holds 6 items in 3 columns. Otherwise 8
										// items in 4 columns are shown.
										if (!"enshrine".equalsIgnoreCase(packageList
												.get(0).getType() + "")) {
											main_isBuy_layout
													.setVisibility(View.VISIBLE);
											holder.currAdapter
													.setPageSize(6);
											main_gv1.setNumColumns(3);
										} else {
											main_isBuy_layout
													.setVisibility(View.GONE);
											holder.currAdapter
													.setPageSize(8);
											main_gv1.setNumColumns(4);
										}

										holder.currList.clear();
										holder.currList.addAll(packageList);
										holder.currAdapter
												.setTotalCount(packageList
														.size());
										holder.currAdapter.setCurrentPage(1);
										holder.currAdapter
												.setData(holder.currList);
										// 推荐页（首页带订购栏）按-1计数，翻页时补齐首页少显示的2个
										holder.currAdapter
												.setTotalCount(main_isBuy_layout.getVisibility() == View.VISIBLE ? -1 : packageList
														.size());
										main_gv1.setAdapter(holder.currAdapter);
										main_gv1.setVisibility(View.VISIBLE);
										if (holder.currAdapter.getPageCount() != 1) {
											main_page_next
													.setVisibility(View.VISIBLE);
										}
									}
									main_gv1.requestFocus();
									main_gv1.setSelection(itemClickPosition);
									setDos();
								} else if (packageList == null
										|| packageList.isEmpty()) {
									Log.e(TAG,
											"loadPackages...packageList is Empty!!!");
									showToast(R.string.loadpackage_failture_prompt);
									if (holder.currList.size() <= 0) {
										main_isEmpty
												.setVisibility(View.VISIBLE);
										main_page_previous
												.setVisibility(View.INVISIBLE);
										main_page_next
												.setVisibility(View.INVISIBLE);
									}
								}
							}
							GlobalMethod.cancelProgressDialog();
						}
					});
		}
	}

	/** 根据当前页数绘制页码指示点 **/
	private void setDos() {
		main_layout_dots.removeAllViews();
		if (holder.currAdapter != null) {
			int totalPage = 0;
			if (curNavFocusIndex == 4) {
				totalPage = holder.currAdapter.getPageCount();
			} else {
				totalPage = holder.currAdapter.getTotalPage();
			}
			for (int i = 0; i < totalPage; i++) {
				ImageView dos = new ImageView(mContext);
				if (i + 1 == holder.currAdapter.getCurrentPage()) {
					dos.setImageResource(R.drawable.dot_h);
				} else {
					dos.setImageResource(R.drawable.dot_n);
				}
				// Every dot after the first gets 10 px of left padding to space them out.
				if (i > 0) {
					dos.setPadding(10, 0, 0, 0);
				}
				main_layout_dots.addView(dos, i);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop...");
		Log.e(TAG, "isAppAction==" + GlobalMethod.isAppAction(mContext));
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy...");
		//数据探针，退出统计
		if (ConstantUtil.HUAN_TVPROBE_OPEN){
			TVProbe.onExit(this);
		}

		super.onDestroy();
		// Drops a pending network-recovery reload so it cannot run loadClasss after the activity
		// is destroyed.
		handler.removeMessages(3);
		// 反注册屏幕解锁广播接收者
		if (screenActionReceiver != null) {
			screenActionReceiver.unRegisterScreenActionReceiver();
		}
		// 反注册网络切换广播接收者
		if (mNetworkChangeReceiver != null) {
			mNetworkChangeReceiver.unRegisterReceiver();
		}
	}

	/**
	 * Adapts D-pad keys to the TV layout: up and down move between the nav bar, top buttons and
	 * grid, and left or right at a grid edge turns the page. Returning true consumes the key;
	 * otherwise it falls through to the default focus search.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean navHasFocus = true;
		Log.i(TAG, "onKeyDown...keyCode==" + keyCode);
		int numcol = 4;
		switch (keyCode) {
		// Back and Escape never leave directly. They park focus on the active tab and ask for
		// confirmation through the exit dialog.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
			navList.get(curNavFocusIndex).requestFocusFromTouch();
			navList.get(curNavFocusIndex).requestFocus();
			showExitDialog(false);
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			Log.i(TAG, "onKeyDown...UP");
			if (main_gv1.hasFocus() || main_page_next.hasFocus()
					|| main_page_previous.hasFocus()) {
				navList.get(curNavFocusIndex).requestFocus();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			Log.i(TAG, "onKeyDown...DOWN");
			if (main_btn_shopping.hasFocus() || main_btn_setting.hasFocus()) {
				navList.get(curNavFocusIndex).requestFocus();
				return true;
			} else {
				navHasFocus = false;
				for (Button b : navList) {
					if (b.hasFocus()) {
						navHasFocus = true;
						break;
					}
				}
				if (navHasFocus) {
					main_gv1.requestFocus();
					main_gv1.setSelection(0);
					return true;
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			Log.i(TAG, "onKeyDown...LEFT");
			// Column count follows the current layout: 3 while the buy bar is visible, otherwise
			// 4.
			if (main_isBuy_layout.getVisibility() == View.VISIBLE) {
				numcol = 3;
			}
			// Position modulo columns finds the left edge. With 4 columns, position 4 gives 4 % 4
			// == 0, so it turns to the previous page.
			if (main_gv1 != null && main_gv1.hasFocus()
					&& itemPosition % numcol == 0) {
				int cruPage = holder.currAdapter.getCurrentPage();
				// On the first baby-zone page with the buy bar, the key is left to default
				// handling instead of paging.
				if (cruPage == 1
						&& curNavFocusIndex == 4
						&& main_isBuy_layout.getVisibility() == View.VISIBLE) {
					break;
				}  
				Log.i(TAG, "准备切到上一页...");
				previousPage();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			Log.i(TAG, "onKeyDown...RIGHT");
			if (main_isBuy_layout.getVisibility() == View.VISIBLE) {
				numcol = 3;
			}
			// The right edge is the last column or the last visible item. With 4 columns, position
			// 7 gives (7+1) % 4 == 0, and a short last row such as position 5 of 6 items also
			// counts.
			if (main_gv1 != null
					&& main_gv1.hasFocus()
					&& ((itemPosition + 1) % numcol == 0 || main_gv1
							.getLastVisiblePosition() == itemPosition)) {
				Log.i(TAG, "准备切到下一页...");
				nextPage();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Advances one page and refreshes dots, focus and arrows. In the baby zone, leaving the
	 * buy-bar first page switches to 8 items in 4 columns and counts pages with getPageCount.
	 */
	private void nextPage() {
		int cruPage = holder.currAdapter.getCurrentPage();
		int numPage = holder.currAdapter.getTotalPage();
		if (curNavFocusIndex == 4) {
			if (main_isBuy_layout.getVisibility() == View.VISIBLE) {
				main_isBuy_layout.setVisibility(View.GONE);
				holder.currAdapter.setPageSize(8);
				main_gv1.setNumColumns(4);
			}
			numPage = holder.currAdapter.getPageCount();
		}
		holder.currAdapter.setCurrentPage(cruPage + 1);
		// The grid and arrows are refreshed only when the starting page was not already the last.
		if (cruPage != numPage) {
			holder.currAdapter.notifyDataSetChanged();
			setDos();
			main_gv1.requestFocus();
			main_gv1.setSelection(0);
			// Moving from page 2 to 3 of 3 hides the next arrow. The previous arrow is always
			// shown after a successful step.
			if ((cruPage + 1) == numPage) {
				main_page_next.setVisibility(View.INVISIBLE);
			}
			main_page_previous.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Steps back one page. Returning from page 2 to page 1 in the baby zone with the -1 count
	 * marker restores the buy bar and its 6-item, 3-column layout before refreshing.
	 */
	private void previousPage() {
		int cruPage = holder.currAdapter.getCurrentPage();
		if (cruPage == 2
				&& curNavFocusIndex == 4
				&& "-1".equalsIgnoreCase(holder.currAdapter.getTotalCount()
						+ "")) {
			main_isBuy_layout.setVisibility(View.VISIBLE);
			holder.currAdapter.setPageSize(6);
			main_gv1.setNumColumns(3);
		}
		holder.currAdapter.setCurrentPage(cruPage - 1);
		if (cruPage != 1) {
			holder.currAdapter.notifyDataSetChanged();
			setDos();
			// When selection was at item 0, the adapter is set again so the grid rebuilds its
			// cells for the new page.
			if (itemPosition == 0) {
				main_gv1.setAdapter(holder.currAdapter);
			}
			main_gv1.requestFocus();
			main_gv1.setSelection(0);
			if ((cruPage - 1) == 1) {
				main_page_previous.setVisibility(View.INVISIBLE);
			}
			main_page_next.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_btn_setting:
			if (ConstantUtil.HUAN_TVPROBE_OPEN)
				TVProbe.onEvent(this, "btn_main_setting_onClick", 1L);
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		// Opens the order screen for the current class when it is paid, otherwise for the first
		// paid class in the list. Nothing opens when no paid class exists.
		case R.id.main_btn_shopping:
			if (ConstantUtil.HUAN_TVPROBE_OPEN)
				TVProbe.onEvent(this, "btn_shopping_onClick", 1L);
			isBabyItemClicked = true;
			if (hasPayChannel && classInfos != null && !classInfos.isEmpty()) {
				ClassInfo classInfo = null;
				// 当前分类收费则直接使用当前分类
				// 如果是在免费分类下，则使用列表中第一个非免费分类
				if (classInfos.get(curNavFocusIndex).isFree) {
					for (ClassInfo ci : classInfos) {
						if (!ci.isFree) {
							classInfo = ci;
							break;
						}
					}
				} else {
					classInfo = classInfos.get(curNavFocusIndex);
				}
				if (classInfo != null) {
					Intent channelIntent = new Intent(this,
							ChannelOrderActivity.class);
					channelIntent.putExtra("classInfo", classInfo);
					startActivity(channelIntent);
				}
			}
			break;
		case R.id.main_page_previous:
			previousPage();
			break;
		case R.id.main_page_next:
			nextPage();
			break;
		case R.id.main_babypage_isBuy_layout:
			// Clicking the buy bar acts like pressing the first nav button, which leaves the baby
			// zone.
			navList.get(0).performClick();
			navList.get(0).requestFocus();
			break;
		}
	}

	/**
	 * Switches tabs only when the clicked button's class name differs from holder.className, so
	 * re-clicking the active tab does nothing. Loaded non-baby tabs are redisplayed from page 1
	 * without a request.
	 */
	private void navClick(View v) {
		Log.i(TAG, "navClick...");
		if (navList.contains(v)) {
			for (Button b : navList) {
				b.setSelected(false);
			}
			v.setSelected(true);
			int oldNavFocusIndex = curNavFocusIndex;
			curNavFocusIndex = navList.indexOf(v);
			Log.i(TAG, "curNavFocusIndex==" + curNavFocusIndex);
			Log.i(TAG, "navNames[curNavFocusIndex]="
					+ navNames[curNavFocusIndex] + "  holder.className="
					+ holder.className);
			if (!navNames[curNavFocusIndex].equals(holder.className)) {
				if (classInfos == null || classInfos.isEmpty())
					return;
				if (ConstantUtil.HUAN_TVPROBE_OPEN)
					TVProbe.onEvent(this,
							"btn_nav_onClick:" + navNames[curNavFocusIndex], 1L);
				// 还原旧的导航按钮背景，
				if (classInfos != null && !classInfos.get(oldNavFocusIndex).isFree) {
					navList.get(oldNavFocusIndex)
							.setBackgroundResource(
									R.drawable.main_vip_nav_btn_selector);
				} else {
					navList.get(oldNavFocusIndex).setBackgroundResource(
							R.drawable.main_nav_btn_selector);
				}

                // 切换导航栏时需清除页码dos，清空GridView，重置各种控件状态
				main_layout_dots.removeAllViews();
				main_gv1.setVisibility(View.INVISIBLE);
				main_gv1.setNumColumns(4);
				main_not_online_prompt.setVisibility(View.INVISIBLE);
				main_isEmpty.setVisibility(View.INVISIBLE);
				main_page_previous.setVisibility(View.INVISIBLE);
				main_page_next.setVisibility(View.INVISIBLE);
				main_isBuy_layout.setVisibility(View.GONE);
				holder.classId = classInfos.get(curNavFocusIndex).getId();
				holder.className = navNames[curNavFocusIndex];
				holder.currList = lists.get(curNavFocusIndex);
				holder.currAdapter = adapterList.get(curNavFocusIndex);
				Log.i(TAG, "classId=" + holder.classId + "   className="
						+ holder.className);

				//宝宝专区每次重新加载，先清空列表
                if (curNavFocusIndex == 4) {
                    holder.currList.clear();
                }

                // 如果list已经加载过了就不再往服务器加载，需要注意的是宝宝专区和其他栏目稍有不同
                if (holder.currList.size() > 0 && curNavFocusIndex != 4) {
					main_gv1.setAdapter(holder.currAdapter);
					holder.currAdapter.setCurrentPage(1);
					main_gv1.setVisibility(View.VISIBLE);
					if (holder.currAdapter.getTotalPage() != 1) {
						int curpage = holder.currAdapter.getCurrentPage();
						if (curpage == 1) {
							main_page_next.setVisibility(View.VISIBLE);
						} else if (curpage == holder.currAdapter.getTotalPage()) {
							main_page_previous.setVisibility(View.VISIBLE);
						} else {
							main_page_next.setVisibility(View.VISIBLE);
							main_page_previous.setVisibility(View.VISIBLE);
						}
					}
					main_gv1.requestFocus();
					main_gv1.setSelection(0);
					setDos();
				} else {
					// A tab without data starts its batches at 1 again before loading.
					holder.currAdapter.tempPageNo = 1;
                    if (curNavFocusIndex == 4) {
						// 如果是点中宝宝专区，则需要加载数据
						loadBabyData();
					} else if (curNavFocusIndex == 3) {
						main_not_online_prompt.setVisibility(View.VISIBLE);
					} else {
						loadPackages();
					}
				}
			}
		}
	}

	/**
	 * Items that carry an app open that app's detail page in an external app store, when that
	 * store is installed. Other items are routed by mediaProperty to the video, audio, picture or
	 * shop detail screen, and an unknown or empty property opens nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		itemClickPosition = position;
		itemPosition = position;
		Log.i(TAG, "onItemClick...position=" + position
				+ "  itemClickPosition=" + itemClickPosition);
		Package pkg = holder.currAdapter.getItem(position);
		if(pkg==null){
			return;
		}
		if(curNavFocusIndex==4){
			isBabyItemClicked = true;
		}
		// The current age is written into the package as its sign before the package is passed to
		// the detail screen.
		pkg.setSign(age);
		Application app = pkg.getApp();
		if (app != null) {
			if (GlobalMethod.isInstalledApp(mContext, "com.tcl.appmarket2")) {
				Intent intent = new Intent();
				ComponentName comp = new ComponentName("com.tcl.appmarket2",
						"com.tcl.appmarket2.ActivityDetail");
				intent.setComponent(comp);
				intent.putExtra("appid", app.getAppid());
				intent.putExtra("apkpkgname", app.getApkpkgname());
				intent.putExtra("aidlFlag", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.intent.category.MIAN");
				this.startActivity(intent);
			} else {
				showToast("应用商店未安装！！");
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("package", pkg);
			intent.putExtra("classInfo", classInfos.get(curNavFocusIndex));
			String mp = pkg.getMediaProperty();
			if (ConstantUtil.MEDIA_PROPERTY_MOVIE.equals(mp)) {
				intent.setClass(mContext, VideoDetailActivity.class);
			} else if (ConstantUtil.MEDIA_PROPERTY_AUDIO.equals(mp)) {
				intent.setClass(mContext, AudioDetailActivity.class);
			} else if (ConstantUtil.MEDIA_PROPERTY_PICTURE.equals(mp)) {
				intent.setClass(mContext, GraphicDetailActivity.class);
			} else if(ConstantUtil.MEDIA_PROPERTY_MERCHANDISE.equals(mp)){
				Merchandise merchandise = pkg.getMerchandise();
				if(merchandise != null){
					intent.setClass(mContext, ShopDetailActivity.class);
					intent.putExtra("url", merchandise.getUrl());
				}else{
					return;
				}
			}else{
				// 当mediaProperty为空或未知时，就不应该跳转
				return;
			}
			Log.e(TAG, "icon url==" + pkg.getIcon());
			Log.e(TAG, "Poster url==" + pkg.getPoster());

			// Request code 100. A detail screen that returns result 101 is handled in
			// onActivityResult.
			startActivityForResult(intent, 100);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "onItemSelected...position=" + position
				+ "   itemClickPosition=" + itemClickPosition);
		itemPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Matches on the result code, not the request code. Result 101 with storeChange set reloads
	 * the baby zone only while it is the active tab, so other tabs keep their data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult...resultCode==" + resultCode
				+ "   requestCode==" + requestCode);
		switch (resultCode) {
		case 101:
			storeChange = data.getBooleanExtra("storeChange", false);
			Log.i(TAG, "storeChange==" + storeChange + "  curNavFocusIndex==" + curNavFocusIndex);
			if (storeChange && curNavFocusIndex == 4) {
				holder.currAdapter.tempPageNo = 1;
				loadBabyData();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Snapshot of the active tab. navClick and parseClassJsonStr overwrite all four fields
	 * together, so they always describe the same tab.
	 */
	static class ViewHolder{
		List<Package> currList = null;
		PackageAdapter currAdapter = null;
		String className = "";
		String classId = "";
	}


	@Override
	public void isFirstPage() {
		showToast(R.string.is_first_page);
	}
	/**
	 * Callback from the adapter at its last loaded page. For normal tabs, when the adapter's
	 * current page is not its total page, it fetches the next server batch through loadPackages.
	 * The baby zone already holds everything and only shows a toast.
	 */
	@Override
	public void isLastPage() {
		if (curNavFocusIndex == 4) {
			showToast(R.string.is_last_page);
		} else if (holder.currAdapter.getCurrentPage() != holder.currAdapter.getTotalPage()) {
			loadPackages();
		} else {
			showToast(R.string.is_last_page);
		}
	}

	/**
	 * 注册屏幕解锁、加锁广播接收者
	 *
	 */
	public class ScreenActionReceiver extends BroadcastReceiver {
		private String TAG = "ScreenActionReceiver";
		/**
		 * Guards against registering twice and against unregistering a receiver that was never
		 * registered, which the platform rejects with an exception.
		 */
		private boolean isRegisterReceiver = false;
		/**
		 * Tracks whether the screen was last turned off or on, updated from the screen broadcasts.
		 */
		public boolean isScreenOff = false;
		private Activity mActivity = null;

		ScreenActionReceiver(Activity activity) {
			mActivity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				Log.i(TAG, "屏幕解锁广播...");
				isScreenOff = false;

			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				Log.i(TAG, "屏幕加锁广播...");
				isScreenOff = true;
			}
		}

		public void registerScreenActionReceiver() {
			if (!isRegisterReceiver) {
				isRegisterReceiver = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				filter.addAction(Intent.ACTION_SCREEN_ON);
				Log.i(TAG, "注册屏幕解锁、加锁广播接收者...");
				mActivity.registerReceiver(this, filter);
			}
		}

		public void unRegisterScreenActionReceiver() {
			if (isRegisterReceiver) {
				isRegisterReceiver = false;
				Log.i(TAG, "注销屏幕解锁、加锁广播接收者...");
				mActivity.unregisterReceiver(this);
			}
		}

	}

	/**
	 * 网络状态广播接收者
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {
		private boolean isRegisterReceiver = false;
		/**
		 * -2 means no change has been recorded yet and -1 means disconnected. While it is still
		 * -2, connected broadcasts neither reload nor update it, so the first reload only follows
		 * a disconnect.
		 */
		private int lastType = -2;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 获得ConnectivityManager对象
				ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					int netType = info.getType();
					// A reload is scheduled only on a real type change after a known state. For
					// example, -1 followed by a connection of type 1 toasts, posts message 3 five
					// seconds later and stores 1.
					if (netType != lastType && lastType != -2) {
						if (info.isConnected()) {
							Log.d(TAG, "您的网络已连接");
							GlobalMethod.showToast(MainActivity.this,
									R.string.network_connect);
							handler.sendEmptyMessageDelayed(3, 5000);

						}
						lastType = netType;
					}
				} else {
					Log.d(TAG, "您的网络连接已中断");
					GlobalMethod.showToast(MainActivity.this,
							R.string.network_disconnect);
					// Marking the disconnected state makes the next available network count as a
					// change.
					lastType = -1;
				}
			}
		}

		public void registerReceiver() {
			if (!isRegisterReceiver) {
				isRegisterReceiver = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				Log.i(TAG, "注册网络广播接收者...");
				MainActivity.this.registerReceiver(this, filter);
			}
		}

		public void unRegisterReceiver() {
			if (isRegisterReceiver) {
				isRegisterReceiver = false;
				Log.i(TAG, "注销网络广播接收者...");
				MainActivity.this.unregisterReceiver(this);
			}
		}
	}

	/**
	 * Message 3 is the delayed reload after the network recovers. It reloads only when an age is
	 * set, and onDestroy removes any pending message 3.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (!TextUtils.isEmpty(age)) {
					navList.get(curNavFocusIndex).requestFocus();
					loadClasss();
				}
				break;
			}
		}
	};
}
