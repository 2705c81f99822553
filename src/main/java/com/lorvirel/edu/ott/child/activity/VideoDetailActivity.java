/*
 * Shows a TV detail screen for one content package: its name, summary and poster, a paged list of
 * its videos, a collect button and up to four recommended packages. The package and an optional
 * class info arrive as intent extras. onCreate builds the views and requests page 1 of the videos,
 * while every onResume refetches recommendations, collect state and purchase state through
 * loadApps. Paging moves currentPage and then calls loadVideos, whose callback reads currentPage.
 * Playing a video refetches the whole package, turns each entry into a player item with its own
 * purchase flag, and starts the player at the absolute index.
 */
package com.lorvirel.edu.ott.child.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.adapter.PackageAdapter;
import com.lorvirel.edu.ott.child.adapter.VideoAdapter;
import com.lorvirel.edu.ott.child.bean.Application;
import com.lorvirel.edu.ott.child.bean.ClassInfo;
import com.lorvirel.edu.ott.child.bean.GuessPackages;
import com.lorvirel.edu.ott.child.bean.Merchandise;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.bean.Video;
import com.lorvirel.edu.ott.child.bean.Videos;
import com.lorvirel.edu.ott.child.dbmanage.DbManageImpl;
import com.lorvirel.edu.ott.child.util.AsyncImageLoader;
import com.lorvirel.edu.ott.child.util.AsyncTaskUtil;
import com.lorvirel.edu.ott.child.util.AsyncTaskUtil.Callback;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.ott.child.util.UpdateTagSingleton;
import com.lorvirel.edu.tvplayer.EduPlayerActivity;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.huan.sdk.tj.external.TVProbe;

/**
 * Handles clicks on the settings, collect and paging buttons itself; the guess grid and the video
 * list use the inner listener classes.
 */
public class VideoDetailActivity extends BaseActivity implements OnClickListener {
	private static String TAG = VideoDetailActivity.class.getSimpleName();
	
	/**
	 * Sent to the server as the page size, and used to turn a page row into an absolute index: row
	 * 4 on page 2 is 4 + 9 = 13. A full page puts its last row at index 8, which onKeyDown checks.
	 */
	private static final int PAGE_SIZE = 9;
	
	private GridView guessGridView;
	
	private TextView change_age, set_text, page_count, phone_server, video_name, video_introduce, guess_text;
	
	private ImageView icon;
	
	private Button video_setting, store_button;
	
	private ListView video_player_list;
	
	private ImageButton previous_page, next_page;
	
	private Activity mContext;
	
	/**
	 * videoArr holds only the current page; videoAll holds the full list fetched just before
	 * playback.
	 */
	private List<Video> videoArr, videoAll;
	private List<Package> packages;
	
	/**
	 * The recommended packages the grid shows, at most four; grid clicks index into this list.
	 */
	protected ArrayList<Package> list;
	/**
	 * "0" means collected and "-1" means not collected, as loadApps reads them from the server's
	 * enshrine value.
	 */
	protected String isStore;
	/**
	 * Last row selected in the video list; it is restored after recommendations load and compared
	 * with 8 for paging down.
	 */
	private int video_select_position = 0;
	/**
	 * currentPage is 1-based. totalPage is set only from the page-1 response and stays 0 until
	 * then, so next-page is refused before that response arrives.
	 */
	private int totalPage, currentPage = 1;
	private String packageId;
	public boolean isSaveEd = false;
	/**
	 * Purchase state from the server's deal value, where "0" counts as bought. It starts at "-1",
	 * so paid rows past the free ones prompt for purchase until loadApps answers.
	 */
	protected String isBuyed = "-1";
	private Package pkg;
	private ClassInfo classInfo;
	private VideoAdapter videoAdapter;
	
	private AsyncImageLoader asyncImageLoader;
	private PackageAdapter adapter;
	private String age;
	/**
	 * Kept so that a new purchase prompt first cancels one still showing.
	 */
	private AlertDialog toBuyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate...");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_detail);
		GlobalMethod.addActivity(this);
		mContext = this;
        // The loader must exist before init, because initPackage loads the poster through it.
        asyncImageLoader = AsyncImageLoader.getInstance(mContext);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume...");
		showEduId();
		
		// Runs on every resume, so returning from an order or another screen shows current collect
		// and purchase state; the response also sets isBuyed, which the play gate reads.
		if (pkg != null) {
			loadApps();
		}
		
		// The TVProbe hooks run only when this switch is on, paired with the call in onPause.
		if(ConstantUtil.HUAN_TVPROBE_OPEN) {
			TVProbe.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause...");
		if(ConstantUtil.HUAN_TVPROBE_OPEN) {
			TVProbe.onPause(this);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy...");
		// Removes this screen from the shared activity list it joined in onCreate.
		GlobalMethod.getActivities().remove(this);
	}
	
	private void init() {
		// The stored age is shown as "N 岁宝宝" and is also written into any recommended package
		// opened from the grid.
		age = GlobalMethod.getPreferences(mContext, ConstantUtil.PREFERENCE_KEY_AGE);
		
		change_age = (TextView) findViewById(R.id.change_age);
		change_age.setText(age + " 岁宝宝");
		icon = (ImageView) findViewById(R.id.icon);
		video_name = (TextView) findViewById(R.id.video_name);
		store_button = (Button) findViewById(R.id.store_button);
		video_introduce = (TextView) findViewById(R.id.video_introduce);
		guessGridView = (GridView) findViewById(R.id.guessGridView);
		video_setting = (Button) findViewById(R.id.video_setting);
		set_text = (TextView) findViewById(R.id.seting_text);
		previous_page = (ImageButton) findViewById(R.id.previous_page);
		next_page = (ImageButton) findViewById(R.id.next_page);
		page_count = (TextView) findViewById(R.id.page_count);
		video_player_list = (ListView) findViewById(R.id.video_player_list);
		phone_server = (TextView) findViewById(R.id.phone_server);
		guess_text = (TextView) findViewById(R.id.guess_text);
		
		video_setting.setOnClickListener(this);
		store_button.setOnClickListener(this);
		video_setting.setOnClickListener(this);
		previous_page.setOnClickListener(this);
		next_page.setOnClickListener(this);
		
		GlobalMethod.setTextBold(change_age);
		GlobalMethod.setTextBold(set_text);
		GlobalMethod.setTextBold(phone_server);
		GlobalMethod.setTextBold(guess_text);
		GlobalMethod.setTextBold((TextView) findViewById(R.id.text1));
		GlobalMethod.setTextBold((TextView) findViewById(R.id.text4));
		GlobalMethod.setTextBold(video_name);
		GlobalMethod.setTextBold(video_introduce);
		GlobalMethod.setTextBold(page_count);
		GlobalMethod.setTextBold(store_button);
		
		// Created here, but attached to the grid only when loadApps returns packages.
		adapter = new PackageAdapter(mContext, true);
		
		pkg = (Package) getIntent().getSerializableExtra("package");
		
		// classInfo is optional. When it is absent, the video list is built as free, but a row
		// click only shows the data-empty toast.
		if (getIntent().hasExtra("classInfo")) {
			classInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
			
			Log.d(TAG, "classInfo.isFree" + classInfo.isFree);
		} else {
			classInfo = null;
			
			Log.d(TAG, "classInfo==null.....");
		}

		Log.e(TAG, "pkg=====" + pkg.getMediaProperty() + "  pid===" + pkg.getPid() + "Paymode===" + pkg.getPaymode());
		
		guessGridView.setOnItemClickListener(new GuessGridViewOnItemClick());
		video_player_list.setOnItemClickListener(new PlayerListViewOnItemClick());
		
		// The selection is tracked so that the row can be restored and the last-row paging check
		// in onKeyDown works.
		video_player_list.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				video_select_position = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Clears the grid's selection when focus leaves it, so only the focused widget shows a
		// highlight; the list below does the same.
		guessGridView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					clearGridViewSelectionInt(v);
				}
			}
		});
		
		video_player_list.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					clearListViewSelectionInt(v);
				}
			}
		});
		
		initPackage();
	}
	
	private void initPackage() {
		if (pkg != null) {
			video_name.setText(pkg.getPname());
			video_introduce.setText(pkg.getSummary() == null ? "" : pkg.getSummary());
			asyncImageLoader.loadDrawable4Zoom(ConstantUtil.PRE_URL_FOR_IMAGE + pkg.getPoster(), icon, 200, 200);
			// packageId is set only here. With no package it stays null, and every request method
			// below skips its request.
			packageId = pkg.getPid();
		} else {
			video_name.setText("");
			video_introduce.setText("");
		}
		
		loadVideos(currentPage);
	}
	
	/**
	 * Fetches one page of the package's videos. pageNo goes into the request, but the callback
	 * reads currentPage, so callers change currentPage before calling. Page 1 computes totalPage
	 * and creates the adapter; later pages swap their rows into that adapter.
	 */
	private void loadVideos(final int pageNo) {
		if (!TextUtils.isEmpty(packageId)) {
			Bundle params = new Bundle();
			params.putString(ConstantUtil.PARAM_PID, packageId);
			params.putString(ConstantUtil.PARAM_PAGE_NO, pageNo + "");
			params.putString(ConstantUtil.PARAM_PAGE_SIZE, PAGE_SIZE + "");
			AsyncTaskUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.GET_BOUND_BY_PID, params, new Callback() {
				@Override
				public void postResult(String result) {
					// An empty response, or one containing the error marker "访问出错", counts as
					// failure; every request here uses the same check.
					if (!TextUtils.isEmpty(result) && !result.contains("访问出错")) {
						Log.e(TAG, "result movie========" + result);
						Videos videos = JSON.parseObject(result, Videos.class);
						videoArr = videos.getInfo();
						if (videoArr != null && !videoArr.isEmpty()) {
							findViewById(R.id.video_list_progressbar).setVisibility(View.GONE);
							// Only page 1 creates the adapter with the class's free flag (true
							// when there is no classInfo); later pages depend on it already
							// existing.
							if (currentPage == 1) {
								totalPage = getTotalPage(videos.getCount());
								
								boolean isFree = true;
								if (classInfo != null) {
									isFree = classInfo.isFree;
								}
								videoAdapter = new VideoAdapter(mContext, videoArr, currentPage, isFree);
								video_player_list.setAdapter(videoAdapter);
								
								Log.e(TAG, "!videoArr.isEmpty=====currentPage == 1    isFree==" + isFree);
							} else {
								Log.e(TAG, "!videoArr.isEmpty=====currentPage = " + currentPage);
								videoAdapter.setVideoList(videoArr, currentPage);
								videoAdapter.notifyDataSetChanged();
							}
							
							// Shows the position as, for example, "2/3", then puts focus on the
							// first row of the new page.
							page_count.setText(currentPage + "/" + totalPage);
							video_player_list.requestFocus();
							video_player_list.setSelection(0);
						} else {
							findViewById(R.id.video_list_isEmpty).setVisibility(View.VISIBLE);
							findViewById(R.id.video_list_progressbar).setVisibility(View.GONE);
						}
					} else {
						findViewById(R.id.video_list_progressbar).setVisibility(View.GONE);
						findViewById(R.id.video_list_isEmpty).setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * A single request returns the recommended packages, the collect state and the purchase state
	 * together, sent with the inherited eduId.
	 */
	private void loadApps() {
		if (!TextUtils.isEmpty(packageId)) {
			findViewById(R.id.guass_progressbar).setVisibility(View.VISIBLE);
			Bundle params = new Bundle();
			params.putString(ConstantUtil.PARAM_HUANID, eduId);
			params.putString(ConstantUtil.PARAM_PID, packageId);
			params.putString(ConstantUtil.PARAM_MEDIA_PROPERTY, ConstantUtil.MEDIA_PROPERTY_MOVIE);
			AsyncTaskUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.GET_PACKAGE_BY_PID, params, new Callback() {
				@Override
				public void postResult(String result) {
					if (!TextUtils.isEmpty(result) && !result.contains("访问出错")) {
						Log.e(TAG, "result app========" + result);
						try {
							GuessPackages apps = JSON.parseObject(result, GuessPackages.class);
							
							packages = apps.getBoundPackageInfo();
							isStore = apps.getEnshrine();
							isBuyed = apps.getDeal();
							
							// The tag stores what the next press does: false removes the
							// collection, true adds it. Any other isStore value leaves the text
							// and tag unchanged.
							if ("0".equals(isStore)) {  // 已收藏
								store_button.setPadding(20, 5, 5, 5);
								store_button.setText("取消收藏");
								store_button.setTag(false);
							} else if ("-1".equals(isStore)) { // 未收藏
								store_button.setPadding(5, 5, 5, 5);
								store_button.setText("收  藏");
								store_button.setTag(true);//将true的值存入tag
							}
							
							// Copies at most four packages: 7 give the first four, 3 give all
							// three, and null gives an empty list.
							list = new ArrayList<Package>();
							if(packages != null && packages.size()>4){
								for (int i = 0; i < 4; i++) {
									list.add(packages.get(i));
								}
							}else if(packages != null){
								for (int i = 0; i < packages.size(); i++) {
									list.add(packages.get(i));
								}
							}
							
							if(packages != null && !packages.isEmpty()) {
								adapter.setPageSize(4);
								adapter.setData(list);
								guessGridView.setAdapter(adapter);
							} else {
								findViewById(R.id.main_isEmpty).setVisibility(View.VISIBLE);
							}
							// After the grid fills, focus returns to the video list at the
							// remembered row, so loading recommendations does not pull focus into
							// the grid.
							clearGridViewSelectionInt(guessGridView);
							video_player_list.requestFocus();
							video_player_list.setSelection(video_select_position);
							findViewById(R.id.guass_progressbar).setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
							findViewById(R.id.guass_progressbar).setVisibility(View.GONE);
							findViewById(R.id.main_isEmpty).setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.guass_progressbar).setVisibility(View.GONE);
						findViewById(R.id.main_isEmpty).setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * Sends the same request as loadApps but uses only the deal value. "-1" moves focus to the
	 * collect button, "0" moves it to the first video row, and any other value leaves focus where
	 * it is.
	 */
	private void getIsBuyEd() {
		if (!TextUtils.isEmpty(packageId)) {
			Bundle params = new Bundle();
			params.putString(ConstantUtil.PARAM_HUANID, eduId);
			params.putString(ConstantUtil.PARAM_PID, packageId);
			params.putString(ConstantUtil.PARAM_MEDIA_PROPERTY, ConstantUtil.MEDIA_PROPERTY_MOVIE);
			AsyncTaskUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.GET_PACKAGE_BY_PID, params, new Callback() {
				@Override
				public void postResult(String result) {
					if(!TextUtils.isEmpty(result) && !result.contains("访问出错")) {
						Log.e("result", "result getIsBuyEd========" + result);
						try {
							GuessPackages apps = JSON.parseObject(result, GuessPackages.class);
							
							isBuyed = apps.getDeal();
							if ("-1".equals(isBuyed)) {
								store_button.setFocusable(true);
								store_button.requestFocus();
							} else if ("0".equals(isBuyed)) {
								if (video_player_list != null) {
									video_player_list.requestFocus();
									video_player_list.setSelection(0);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_setting:
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.store_button:
			// The tag is set only by loadApps; true means not yet collected, and before that the
			// button does nothing. Result 101 with "storeChange" tells the caller the collection
			// may have changed.
			if (store_button.getTag() == null) {
				break;
			}
			boolean isStore = (Boolean) store_button.getTag();
			Intent data = new Intent();
			data.putExtra("storeChange", true);
			setResult(101, data);
			manageStore(this, packageId, store_button, isStore);
			break;
		case R.id.previous_page:
			// The counter is decremented before the call because loadVideos' callback reads
			// currentPage, not its argument.
			if (currentPage > 1) {
				findViewById(R.id.video_list_progressbar).setVisibility(View.VISIBLE);
				loadVideos(--currentPage);
				Log.e(TAG, "上一页=====" + currentPage);
			} else {
				showToast(R.string.is_first_page);
			}
			break;
		case R.id.next_page:
			// While totalPage is still 0, before page 1 has arrived, this branch reports the last
			// page.
			if (currentPage < totalPage) {
				findViewById(R.id.video_list_progressbar).setVisibility(View.VISIBLE);
				loadVideos(++currentPage);
				Log.e(TAG, "下一页=====" + currentPage);
			} else {
				showToast(R.string.is_last_page);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * A recommended package that carries an app opens the app store's detail activity by explicit
	 * component, if the store is installed. Any other package opens the detail screen that matches
	 * its media property, passing this screen's classInfo along.
	 */
	class GuessGridViewOnItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the same list of at most four that the adapter received.
			if (list.size() > 0) {
				Package pkg = list.get(position);
				if (pkg != null) {
					pkg.setSign(age);
					Application app = pkg.getApp();
					if (app != null) {
						//跳转到应用
						if (GlobalMethod.isInstalledApp(mContext, "com.tcl.appmarket2")) {
							Intent intent = new Intent();
							ComponentName comp = new ComponentName(
									"com.tcl.appmarket2",
									"com.tcl.appmarket2.ActivityDetail");
							intent.setComponent(comp);
							intent.putExtra("appid", app.getAppid());
							intent.putExtra("aidlFlag", true);
							intent.setAction("android.intent.category.MIAN");
							startActivity(intent);
						} else {
							showToast("应用商店未安装！！");
						}
					} else {
						Intent intent = new Intent();
						intent.putExtra("package", pkg);
						intent.putExtra("classInfo", classInfo);
						String mp = pkg.getMediaProperty();
						if (ConstantUtil.MEDIA_PROPERTY_MOVIE.equals(mp)) {
							intent.setClass(mContext, VideoDetailActivity.class);
						} else if (ConstantUtil.MEDIA_PROPERTY_AUDIO.equals(mp)) {
							intent.setClass(mContext, AudioDetailActivity.class);
						} else if (ConstantUtil.MEDIA_PROPERTY_PICTURE.equals(mp)) {
							intent.setClass(mContext, GraphicDetailActivity.class);
						} else if (ConstantUtil.MEDIA_PROPERTY_MERCHANDISE.equals(mp)) {
							Merchandise merchandise = pkg.getMerchandise();
							// A merchandise package with no merchandise, or any unknown media
							// property, does nothing.
							if (merchandise == null) { return; }
							intent.setClass(mContext, ShopDetailActivity.class);
							intent.putExtra("url", merchandise.getUrl());
						} else {
							return;
						}
						startActivity(intent);
					}
				}
			}
		}
	}
	
	/**
	 * Decides whether a tapped row plays or asks the user to buy.
	 */
	class PlayerListViewOnItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Runs on the UI thread, whose Looper delivers the toast's and the purchase dialog's
			// messages.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					if (videoArr != null && !videoArr.isEmpty() && classInfo != null
							) {
						if(classInfo.isFree){
							
							loadAllVideosAndPlay(position);
						}else{
							// For a paid class that is not bought, only rows 0–2 on page 1 play.
							// For example, row 2 on page 1 plays, while row 3 on page 1 or row 0
							// on page 2 shows the purchase prompt.
							if(!"0".equals(isBuyed) && (position >= 3 || currentPage != 1)){
							
							showPopupTobuy();
							}else{
								loadAllVideosAndPlay(position);
							}
						}
					} else {
						Toast.makeText(mContext, getString(R.string.data_is_empty), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * Shows the purchase prompt with a custom layout. Cancel closes it; buy opens the order screen
	 * with classInfo and then closes it.
	 */
	private void showPopupTobuy() {
		LayoutInflater inflaterDl = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View channelModeView = inflaterDl.inflate(R.layout.channel_should_buy_popup, null);
	    
	    //取消显示弹出框
	    if (toBuyDialog != null && toBuyDialog.isShowing()) {
			toBuyDialog.cancel();
		}
	    
	    toBuyDialog = new AlertDialog.Builder(mContext).create();
	    toBuyDialog.show();
	    // The view is set after show(), because AlertDialog installs its own content when first
	    // shown and that would replace a view set earlier.
	    toBuyDialog.setContentView(channelModeView);
	    
	    Button btnBuy = (Button) channelModeView.findViewById(R.id.btn_buy);
		Button btnCancel = (Button) channelModeView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(toBuyDialog != null && toBuyDialog.isShowing()){
					toBuyDialog.cancel();
				}
			}
		});
		
		btnBuy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChannelOrderActivity.class);
				intent.putExtra("classInfo", classInfo);
				mContext.startActivity(intent);
				
				if(toBuyDialog != null && toBuyDialog.isShowing()){
					toBuyDialog.cancel();
				}
			}
		});
	}
	
	/**
	 * 根据视频总量计算总页数
	 * @param count
	 * @return
	 */
	private int getTotalPage(int count) {
		// Ceiling division by PAGE_SIZE: 20 gives 2 rem 2, so 3 pages; 18 gives exactly 2; 0 gives
		// 0.
		return count % PAGE_SIZE == 0 ? count / PAGE_SIZE : count / PAGE_SIZE + 1;
	}
	
	/**
	 * Requests page 1 with a page size of 1000 so that the whole package comes back as one list.
	 * The progress dialog is cancelled first in the callback, so it closes on every outcome.
	 */
	private void loadAllVideosAndPlay(final int position) {
		if (!TextUtils.isEmpty(packageId)) {
			GlobalMethod.showProgressDialog(this, null, getString(R.string.please_wait));
			Bundle params = new Bundle();
			params.putString(ConstantUtil.PARAM_PID, packageId);
			params.putString(ConstantUtil.PARAM_PAGE_NO, "1");
			params.putString(ConstantUtil.PARAM_PAGE_SIZE, "1000");	// 获取当前包下面的所有视频
			AsyncTaskUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.GET_BOUND_BY_PID, params, new Callback() {
				@Override
				public void postResult(String result) {
					GlobalMethod.cancelProgressDialog();
					if (!TextUtils.isEmpty(result) && !result.contains("访问出错")) {
						Log.e(TAG, "result movie========" + result);
						Videos videos = JSON.parseObject(result, Videos.class);
						videoAll = videos.getInfo();
						if (videoAll != null && !videoAll.isEmpty()) {
							// Converts the page row into an index in the full list: row 4 on page
							// 2 becomes 4 + (2 − 1) × 9 = 13.
							playAllVideo((position + ((currentPage - 1) * PAGE_SIZE)));
							return;
						}
					}
					showToast("加载视频出错！请稍后重试！");
				}
			});
		}
	}
	
	/**
	 * Builds one player item per video in videoAll and starts the player at position, along with
	 * account, package and class details.
	 */
	private void playAllVideo(int position) {
		Intent intent = new Intent(mContext, EduPlayerActivity.class);
		
		ArrayList<MediaBean> playlist = new ArrayList<MediaBean>();
		if (videoAll != null && !videoAll.isEmpty()) {
			for (int x = 0; x < videoAll.size(); x++) {
				Video media = videoAll.get(x);
				
				MediaBean bean = new MediaBean();
				bean.name = media.getName();
				
				// A CDN address is preferred (urlType 1); otherwise the URL is built from the tps
				// id plus the format (urlType 0).
				if(!TextUtils.isEmpty(media.getCdnAddress())){
					bean.playUrl = ConstantUtil.PRE_URL_VIDEO_CDN + media.getCdnAddress();
					bean.urlType = 1;
				} else {
					bean.playUrl = ConstantUtil.PRE_URL_VIDEO_TPS + media.getTpsId() + media.getFormat();
					bean.urlType = 0;
				}
				LogUtils.i("ott child cdnURL ="+bean.playUrl);
				    bean.imageUrl = media.getPoster();
				bean.id=String.valueOf(media.getMid());
				LogUtils.i("videoId ="+bean.id);
				// The first three items are always marked bought, matching the free rows 0–2 on
				// page 1. Later items take "0" for a free class, otherwise isBuyed; "-1" attaches
				// a buy action and classInfo so the player can offer purchase.
				if (x < 3) {
					bean.isBuy = "0";
				} else {
					bean.isBuy = classInfo.isFree ? "0" : isBuyed;
					if ("-1".equals(bean.isBuy)) {
						bean.buyAction = "com.lorvirel.edu.ott.child.BUY";
						Bundle bundle = new Bundle();
						bundle.putSerializable("classInfo", classInfo);
						bean.buyBundle = bundle;
					}
				}
				playlist.add(bean);
			}
		}
		intent.putParcelableArrayListExtra("playList", playlist);
		intent.putExtra("playIndex", position);
		intent.putExtra("isUploadHistory", true);
		// The versions extra is 0 when the update tag contains "DOMY" and 2 otherwise.
		if(UpdateTagSingleton.getUPDATE_TAG(mContext).contains("DOMY")){
			intent.putExtra("versions", 0);
		}else{
			intent.putExtra("versions", 2);
		}
		intent.putExtra("huanId", eduId);
		LogUtils.i("player huanId ="+eduId);
		intent.putExtra("pid", pkg.getPid());
		intent.putExtra("pname", pkg.getPname());
		intent.putExtra("clientCode", "ott_child");
		
		// Records a "playVideo" analytics event keyed by the package name.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", pkg.getPname());
		MobclickAgent.onEvent(mContext, "playVideo", map);
		
		//将classid,classname等信息添加到playerapk中
		if (classInfo != null) {
			LogUtils.i("player TV classInfo is not null");
			intent.putExtra("classId", classInfo.id);
			intent.putExtra("classNamess", classInfo.name);
			intent.putExtra("classKeyId", classInfo.keyid+"");
		}
		LogUtils.i("Videos =" + 
				"eduId = "+eduId+
				" 产品包Id ="+pkg.getPid()+
				" 分类id ="+classInfo.id+
				" 产品包名称 ="+pkg.getPname()+
				"分类名称 ="+classInfo.name+
				"分类keyid="+classInfo.keyid);
		try {
			// If no activity handles the player intent, the exception is swallowed and nothing
			// happens.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {}
	}
	
	/**
	 * Saves the package to the local history database, then reports the play to the server when
	 * both eduId and packageId are set. A server reply of "0" means success; the outcome is only
	 * logged.
	 */
	private void saveHistory() {
		DbManageImpl impl = new DbManageImpl(this);
		impl.saveHistoryInfo(pkg);
		
		if (!TextUtils.isEmpty(eduId) && !TextUtils.isEmpty(packageId)) {
			Bundle params = new Bundle();
			params.putString(ConstantUtil.PARAM_HUANID, eduId);
			params.putString(ConstantUtil.PARAM_PID, packageId);
			AsyncTaskUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.SAVE_PLAY_HISTORY, params, new Callback() {
				@Override
				public void postResult(String result) {
					Log.i(TAG, "saveHistory result=" + result);
					if (!TextUtils.isEmpty(result) && !result.contains("访问出错")) {
						if ("0".equals(result)) {
							Log.i(TAG, "保存历史，上报服务器成功！");
						} else {
							Log.d(TAG, "保存历史，上报服务器失败！");
						}
					} else {
						Log.e(TAG, "保存历史，上报服务器出错！");
					}
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		try {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (store_button.hasFocus()) {
					//切换焦点到详情列表焦点
					video_player_list.setFocusable(true);
					video_player_list.requestFocus();
					video_player_list.setSelection(0);
				} else {
					if (video_player_list.hasFocus()) {
						
					} else {
						if (next_page.hasFocus()) {
							//切换焦点到设置按钮
							video_setting.requestFocus();
						} else {
							result = super.onKeyDown(keyCode, event);
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Only list rows 0–3 jump left to the collect button; lower rows fall through to
				// default handling.
				if (video_player_list.hasFocus() && video_player_list.getSelectedItemPosition() < 4) {
					//切换焦点到收藏按钮
					store_button.setFocusable(true);
					store_button.requestFocus();
				} else {
					if (video_setting.hasFocus()) {
						//切换焦点到下一页
						next_page.requestFocus();
					} else {
						result = super.onKeyDown(keyCode, event);
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (store_button.hasFocus()) {
					
				} else {
					result = super.onKeyDown(keyCode, event);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (store_button.hasFocus()) {
					guessGridView.setFocusable(true);
					guessGridView.requestFocus();
					guessGridView.setSelection(0);
				} else {
					// Down on the last row of a full page (index 8) loads the next page instead of
					// moving focus, bounded by totalPage.
					if (video_player_list.hasFocus() && video_select_position == 8) {
						//切换到下一页焦点
						Log.i(TAG, "onKeyDown...准备切下一页数据...");
						if (currentPage < totalPage) {
							findViewById(R.id.video_list_progressbar).setVisibility(View.VISIBLE);
							loadVideos(++currentPage);
							Log.e(TAG, "下一页=====" + currentPage);
						} else {
							showToast(R.string.is_last_page);
						}
					} else {
						result = super.onKeyDown(keyCode, event);
					}
				}
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
