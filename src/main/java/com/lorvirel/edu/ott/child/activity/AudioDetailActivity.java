/*
 * Plays an audio package on a TV screen and shows its progress, a favorite button and D-pad focus
 * moves. onCreate calls init, which looks up the views, starts a network load for the package id
 * from the intent and schedules a one-second timer. The load's callback builds the list of track
 * URLs and calls audioInit, which prepares a fresh MediaPlayer asynchronously. onPrepared then
 * sets the seek bar scale and starts playback, and onCompletion releases the player and moves to
 * the next track, wrapping at the end. The timer, the handler, the lifecycle callbacks and the
 * click handlers all share mediaPlayer and the isAudioPlaying, isPrepared and isPaused flags.
 */
package com.lorvirel.edu.ott.child.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.bean.PictureAudio;
import com.lorvirel.edu.ott.child.bean.Video;
import com.lorvirel.edu.ott.child.bean.Videos;
import com.lorvirel.edu.ott.child.dbmanage.DbManageImpl;
import com.lorvirel.edu.ott.child.util.AsyncImageLoader;
import com.lorvirel.edu.ott.child.util.AsyncTaskUtil;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.huan.sdk.tj.external.TVProbe;

/**
 * The activity is its own listener for player completion, preparation and errors and for clicks on
 * the back, store, settings and play buttons.
 */
public class AudioDetailActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		View.OnClickListener , MediaPlayer.OnErrorListener {

	private static final String TAG = AudioDetailActivity.class.getSimpleName();
	private TextView title;
	private Button store;
	private Button back;
	private Button video_setting;
	private TextView change_age;
	private TextView logining;
	private TextView set_text;
	private ImageView empty_item;
	private String age;
	private TextView phone_server;

	private Activity mContext;
	private Package pkg;
	private AsyncImageLoader asyncImageLoader;
	private String packageId;

	protected List<Package> pictureArr;
	protected List<Video> audioArr;
	protected String isStore;
	protected ArrayList<String> audioList;
	/**
	 * Index into audioList of the track being played; resetAudioPosition advances it and wraps it
	 * back to 0.
	 */
	private int currentPlayPosition = 0;
	private int totalAudios = 0;
	private int totalDuration = 0;

	private LinearLayout controlView;
	private ImageButton playBTN;
	private boolean isAudioPlaying = false;
	private MediaPlayer mediaPlayer;
	/**
	 * The what code of the progress message that mTimerTask posts and mAudioHandler handles.
	 */
	private static final int REFRESH_CURRENT_TIME = 0x79;
	private Timer mTimer = null;

	private SeekBar audioSeekBar;
	private TextView audioDoneTime;
	private TextView audioTotalTime;

	/**
	 * Track length in whole seconds (minutes * 60 + seconds), set in onPrepared and used as the
	 * seek bar's max.
	 */
	private int seekTime;
	private String totleTime;
	/**
	 * Set by onPrepared and cleared by the first progress refresh after it, which is also when the
	 * play button becomes clickable.
	 */
	private boolean isPrepared = false;
	private boolean isPaused = false;
	/**
	 * Built in a field initializer on the thread that creates the activity, so handleMessage runs
	 * on that thread's looper and may touch the views.
	 */
	private Handler mAudioHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CURRENT_TIME:
				try {
					int seconds = mediaPlayer.getCurrentPosition() / 1000;
					int hours = seconds / 60 / 60;
					int minutes = seconds / 60;
					seconds = seconds % 60;
					// Minutes are counted past the hour here and in onPrepared alike, so the
					// progress and the bar's max stay on the same scale. For example, 3725 s gives
					// 62:05 and 62 * 60 + 5 = 3725.
					int currentTime = minutes * 60 + seconds;
					if (totalDuration > 0) {
						if (isPrepared) {
							playBTN.setClickable(true);
							isPrepared = false;
						}
						audioDoneTime.setText(String.format("%02d:%02d",
								minutes, seconds));
						// Within one second of the end, the bar snaps to full and the label shows
						// the total. For example, with seekTime 185, a currentTime of 184 becomes
						// 185 and the label reads 03:05.
						if (currentTime >= seekTime-1) {
							currentTime = seekTime;
						}

						if (currentTime == seekTime) {
							audioDoneTime.setText(totleTime);
						}

						Log.e(TAG, "setProgress====="
								+ (minutes * 60 + seconds) + "seekTime===="
								+ seekTime);
						audioSeekBar.setProgress(currentTime);

					}
				} catch (Exception ex) {
					Log.e(TAG, "error");
				}
				break;
			}

			return false;
		}
	});

	/**
	 * Runs every second on the Timer's thread and starts a new thread on each tick. That thread
	 * posts a refresh only while the player is playing, and the views are updated by
	 * mAudioHandler.
	 */
	private TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						if (mediaPlayer == null) {
							return;
						} else if (mediaPlayer.isPlaying()) {
							Message msg = mAudioHandler.obtainMessage();
							msg.what = REFRESH_CURRENT_TIME;
							mAudioHandler.sendMessage(msg);
						}
					} catch (Exception e) {

					}
				}
			}).start();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_detail);
		GlobalMethod.addActivity(this);
		mContext = this;
		asyncImageLoader = AsyncImageLoader.getInstance(mContext);
		// Without a package extra, packageId stays null, the network load does nothing and the
		// server history report is skipped.
		pkg = (Package) getIntent().getSerializableExtra("package");
		if (pkg != null) {
			packageId = pkg.getPid();
		}

		init();
		// Read after init; loadDataFromNet reads the same preference itself, while saveHistory
		// uses this field.
		eduId = GlobalMethod.getPreferences(mContext, "eduId");
		saveHistory();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume...");
		isPaused = false;
		// A track that was prepared while paused has not started yet.
		if (isPrepared && !isAudioPlaying) {
			audioStart();
		}
		showEduId();
		// 上报HUANTV系统信息
		if (ConstantUtil.HUAN_TVPROBE_OPEN) {
			TVProbe.onResume(this);
		}
		age = GlobalMethod.getPreferences(this, ConstantUtil.PREFERENCE_KEY_AGE);
		change_age.setText(age + " 岁宝宝");
		playBTN.setFocusable(true);
		playBTN.requestFocus();
		// Forces landscape if another orientation was requested.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

	}

	private void init() {
		empty_item = (ImageView) findViewById(R.id.empty_item);
		title = (TextView) findViewById(R.id.title);
		change_age = (TextView) findViewById(R.id.change_age);
		back = (Button) findViewById(R.id.back_button);
		store = (Button) findViewById(R.id.store_button);
		video_setting = (Button) findViewById(R.id.video_setting);
		set_text = (TextView) findViewById(R.id.seting_text);
		phone_server = (TextView) findViewById(R.id.phone_server);
		back.setOnClickListener(this);
		store.setOnClickListener(this);
		store.setFocusable(true);
		store.requestFocus();

		video_setting.setOnClickListener(this);
		controlView = (LinearLayout) findViewById(R.id.controler);
		logining = (TextView) findViewById(R.id.logining);
		playBTN = (ImageButton) controlView.findViewById(R.id.play_btn);
		playBTN.setImageResource(R.drawable.video_play_btn_selector);
		playBTN.setOnClickListener(this);
		// Stays unclickable until the first progress refresh after a track is prepared.
		playBTN.setClickable(false);
		// 字体加粗
		GlobalMethod.setTextBold(change_age);
		GlobalMethod.setTextBold(title);
		GlobalMethod.setTextBold(set_text);
		GlobalMethod.setTextBold(phone_server);
		GlobalMethod.setTextBold(logining);
		audioDoneTime = (TextView) findViewById(R.id.audio_done_time);
		audioTotalTime = (TextView) findViewById(R.id.audio_total_time);
		audioSeekBar = (SeekBar) findViewById(R.id.audio_seekbar);

		loadDataFromNet();
		// 每秒刷新播放进度
		mTimer = new Timer();
		// Scheduled with no delay, so ticks can arrive before any player exists; the task's null
		// check covers that case.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * Sends the user id, package id and audio media property to the package endpoint. The same
	 * JSON reply is parsed twice, once for pictures and the favorite flag and once for the track
	 * list.
	 */
	private void loadDataFromNet() {
		if (!TextUtils.isEmpty(packageId)) {
			String huanIds = GlobalMethod.getPreferences(mContext, "eduId");
			Bundle params = new Bundle();
			params.putString(ConstantUtil.PARAM_HUANID, huanIds);
			LogUtils.i("loadDataFromNet eduId =" + huanIds);
			params.putString(ConstantUtil.PARAM_PID, packageId);
			params.putString(ConstantUtil.PARAM_MEDIA_PROPERTY, ConstantUtil.MEDIA_PROPERTY_AUDIO);
			LogUtils.i("detail url = "
					+ ConstantUtil.PRE_URL_FOR_ANDROID
					+ ConstantUtil.GET_PACKAGE_BY_PID + "?huanId=" + huanIds
					+ "&pid=" + packageId + "&mediaProperty=audio");
			AsyncTaskUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_ANDROID
					+ ConstantUtil.GET_PACKAGE_BY_PID, params,
					new AsyncTaskUtil.Callback() {

						@Override
						public void postResult(String result) {
							// An empty reply or one containing the error text counts as a failed
							// load and offers a retry.
							if (TextUtils.isEmpty(result)
									|| result.contains("访问出错")) {
								showLoadFailDialog();
							} else {
								Log.e(TAG, "result audio========" + result);
								PictureAudio picture = JSON.parseObject(
										result, PictureAudio.class);
								Videos videos = JSON.parseObject(result,
										Videos.class);
								pictureArr = picture.getPictureInfo();
								audioArr = videos.getInfo();
								isStore = picture.getEnshrine();
								// Enshrine "0" makes the button offer removal with tag false, and
								// "-1" makes it offer adding with tag true. Any other value leaves
								// the tag unset, so onClick ignores the store button.
								if ("0".equals(isStore)) {
									store.setPadding(20, 5, 5, 5);
									store.setText("取消收藏");
									store.setTag(false);
								} else if ("-1".equals(isStore)) {
									store.setPadding(5, 5, 5, 5);
									store.setText("收  藏");
									store.setTag(true);
								}
								if (pictureArr != null && !pictureArr.isEmpty()) {
									// Only the first picture's poster is shown, loaded scaled to
									// 1100 by 480.
									String path = ConstantUtil.PRE_URL_FOR_IMAGE
											+ pictureArr.get(0).getPoster();
									Log.e(TAG, "path====" + path);
									asyncImageLoader.loadDrawable4Zoom(path,
											empty_item,1100,480);
								}

								if (audioArr != null && !audioArr.isEmpty()) {
									title.setText("" + audioArr.get(0).getName());
									audioList = new ArrayList<String>();
									for (Video media : audioArr) {
										// The last three characters of the format are taken as the
										// extension. An address that already contains them is used
										// as is; otherwise they are appended straight after the
										// address.
										if (ConstantUtil.IS_CDN) {// cdn视频地址
											CharSequence subStr = media
													.getFormat().subSequence(
															(media.getFormat()
																	.length() - 3),
															media.getFormat()
																	.length());
											if (media.getCdnAddress().contains(
													subStr)) {
												audioList.add(ConstantUtil.PRE_URL_VIDEO_CDN
														+ media.getCdnAddress());
												Log.e(TAG,
														"audiopath====" + ConstantUtil.PRE_URL_VIDEO_CDN
																+ media.getCdnAddress());
											} else {
												audioList.add(ConstantUtil.PRE_URL_VIDEO_CDN
														+ media.getCdnAddress() + subStr);
												Log.e(TAG,
														"audiopath1====" + ConstantUtil.PRE_URL_VIDEO_CDN
																+ media.getCdnAddress() );
											}
										} else {
											// Outside CDN mode, each URL is the TPS prefix plus
											// the address plus ".mp3".
											audioList.add(ConstantUtil.PRE_URL_VIDEO_TPS
													+ media.getCdnAddress() + ".mp3");
											Log.e(TAG,
													"audiopath====" + ConstantUtil.PRE_URL_VIDEO_TPS
															+ media.getCdnAddress() + ".mp3");
										}
									}
									// resetAudioPosition uses this count to wrap the index.
									totalAudios = audioList.size();
									// Starts at the current index, which is 0 on the first load.
									audioInit();
								} else {
									showLoadFailDialog();
								}
							}

						}
					});

		}
	}

	private void showLoadFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.loadclass_failture_prompt_title));
		builder.setPositiveButton(getString(R.string.btn_reloadclass),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A retry repeats the whole request and, on success, calls audioInit
						// again.
						loadDataFromNet();
						if (dialog != null) {
							dialog.cancel();
						}

					}
				});

		builder.setNegativeButton(getString(R.string.btn_exit_detail),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							finish();
							dialog.cancel();
						}
					}
				});
		builder.setMessage(getString(R.string.loadclass_failture_prompt_message));
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		Intent data;
		switch (v.getId()) {

		case R.id.video_setting:
			data = new Intent();
			data.setClass(this, SettingActivity.class);
			startActivity(data);
			break;
		case R.id.back_button:
			finish();
			break;
		case R.id.play_btn:
			playPause();
			break;
		case R.id.store_button:
			// Until the package's reply sets the tag, the button does nothing.
			if (store.getTag() == null) {
				break;
			}
			// The tag holds true when the package is not yet a favorite; it is passed to
			// manageStore together with the button.
			boolean isStore = (Boolean) store.getTag();
			data = new Intent();
			data.putExtra("storeChange", true);
			// Result code 101 with storeChange tells the calling screen that the favorite state
			// may have changed.
			setResult(101, data);
			manageStore(this, packageId, store, isStore);
			break;

		default:
			break;
		}

	}

	/**
	 * Tracks play in sequence and loop forever; with three tracks the index goes 0, 1, 2, 0. The
	 * loading text stays visible until the next onPrepared hides it.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		playBTN.setImageResource(R.drawable.video_play_btn_selector);
		logining.setVisibility(View.VISIBLE);
		isAudioPlaying = false;
		Log.e(TAG, "onCompletion...........");

		releaseMediaPlayer();
		resetAudioPosition();
		audioInit();
	}

	private void audioPause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	private void audioPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
	
	private void resetAudioPosition() {
		// For example, with totalAudios 3, position 1 becomes 2 and position 2 becomes 0.
		if (currentPlayPosition < totalAudios - 1) {
			currentPlayPosition++;
		} else {
			currentPlayPosition = 0;
		}
	}
	
	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// 释放后清除进度条
			audioSeekBar.setProgress(0);
			mediaPlayer = null;
		}
	}

	/**
	 * Creates one player per track. prepareAsync returns at once and onPrepared follows later.
	 * Setting totalDuration to 0 stops the handler from updating the labels in the meantime. A bad
	 * URL reports through onError, which shows the failure dialog.
	 */
	private void audioInit() {
		if (audioList == null || audioList.isEmpty()) {
			return;
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioList.get(currentPlayPosition));
			Log.e(TAG, "audio--uri=====" + audioList.get(currentPlayPosition));
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.prepareAsync();// prepare之后自动播放
			audioDoneTime.setText(GlobalMethod.getTimeShort(0));
			totalDuration = 0;
			audioTotalTime.setText(GlobalMethod.getTimeShort(0));
		} catch (IOException ex) {
			Log.e(TAG, "IOException===" + ex.toString());
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException ex) {
			Log.e(TAG, "IllegalArgumentException===" + ex.toString());
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}

	}

	/**
	 * Chooses between pause and play from the isAudioPlaying flag, not from the player's own
	 * state, so every start and pause elsewhere must keep that flag in step.
	 */
	private void playPause() {
		if (isAudioPlaying) {
			audioPause();
			playBTN.setImageResource(R.drawable.video_play_btn_selector);

		} else {
			playBTN.setImageResource(R.drawable.video_pause_btn_selector);
			audioPlay();
		}
		isAudioPlaying = !isAudioPlaying;

	}

	private void audioStart() {
		// Posted to the UI thread so it is safe to call from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mediaPlayer != null) {
					mediaPlayer.start();
					isAudioPlaying = true;
				}
			}
		});

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// For example, a 185000 ms track gives 185 s, which is 3 min 5 s, so seekTime is 185 and
		// the total label reads 03:05.
		audioSeekBar.setProgress(0);
		totalDuration = mediaPlayer.getDuration();
		// A zero or negative duration means no usable length; a dialog that cannot be cancelled
		// then finishes the activity.
		if (totalDuration > 0) {
			int seconds = mediaPlayer.getDuration() / 1000;
			int hours = seconds / 60 / 60;
			int minutes = seconds / 60;
			seconds = seconds % 60;
			seekTime = minutes * 60 + seconds;
			totleTime = String.format("%02d:%02d", minutes, seconds);

			audioSeekBar.setMax(seekTime);
			isPrepared = true;
			audioTotalTime.setText(String.format("%02d:%02d", minutes, seconds));
			playBTN.setImageResource(R.drawable.video_pause_btn_selector);
			logining.setVisibility(View.GONE);
			// Playback starts on the UI thread and marks the state as playing, which keeps
			// playPause in step with the player. A track prepared while the screen is paused
			// starts when it resumes.
			if (!isPaused) {
				audioStart();
			}

		} else {
			new AlertDialog.Builder(this).setTitle("对不起")
					.setMessage("加载音乐失败！").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Setting isPaused stops onPrepared from starting a track that finishes preparing while
		// the screen is away.
		isPaused = true;
		
		if (ConstantUtil.HUAN_TVPROBE_OPEN) {
			TVProbe.onPause(this);
		}

		if (isAudioPlaying) {
			playBTN.setImageResource(R.drawable.video_play_btn_selector);
			isAudioPlaying = false;
		}
		// The icon and the flag are reset before the player pauses, so play resumes it on the next
		// press.
		audioPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer before the player is released; any late tick finds mediaPlayer null or
		// is caught by the handler.
		mTimerTask.cancel();
		mTimer.cancel();
		releaseMediaPlayer();
		GlobalMethod.getActivities().remove(this);
	}

	/**
	 * Saves the package to the local database first, and reports to the server only when both
	 * eduId and packageId are non-empty.
	 */
	private void saveHistory(){
		Log.i(TAG, "saveHistory...");
		
		//保存至本地db
		DbManageImpl dbImpl = new DbManageImpl(this);
		dbImpl.saveHistoryInfo(pkg);
		
		if(!TextUtils.isEmpty(eduId) && !TextUtils.isEmpty(packageId)){
			//上报服务器
			Bundle params = new Bundle();
			params.putString(ConstantUtil.PARAM_HUANID, eduId);
			params.putString(ConstantUtil.PARAM_PID, packageId);

			AsyncTaskUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_ANDROID
					+ ConstantUtil.SAVE_PLAY_HISTORY, params, new AsyncTaskUtil.Callback() {

				@Override
				public void postResult(String result) {
					Log.i(TAG, "result="+result);
					if (TextUtils.isEmpty(result) || result.contains("访问出错")) {
						Log.e(TAG, "保存历史，上报服务器出错！");
					} else {
						// The server answers "0" for success; anything else is logged as a
						// failure.
						if("0".equals(result)){
							Log.e(TAG, "保存历史，上报服务器成功！");
						}else{
							Log.e(TAG, "保存历史，上报服务器失败！");
						}
					}
				}
			});
		}
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean res = true;
		// Returning true consumes the key and blocks the default focus search. Down from settings
		// goes to play, left from back goes to store, up from play, store or back goes to settings,
		// and the other listed cases stay put.
		if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN){
			if(video_setting.hasFocus()){
				playBTN.setFocusable(true);
				playBTN.requestFocus();
				return res;
			}else if(playBTN.hasFocus() || store.hasFocus() || back.hasFocus()){
				return res;
			}
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
			if(back.hasFocus()){
				store.setFocusable(true);
				store.requestFocus();
				return res;
			}else if(video_setting.hasFocus() || playBTN.hasFocus()){
				return res;
			}
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
			if(video_setting.hasFocus() || back.hasFocus()){
				return res;
			}
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
			if(playBTN.hasFocus() || store.hasFocus() || back.hasFocus()){
				video_setting.setFocusable(true);
				video_setting.requestFocus();
				return res;
			}
		}
		
		// Keys and focus states not listed above go to the default handling.
		res = super.dispatchKeyEvent(event);
		return res;
	}

	/**
	 * Also called directly from audioInit when setting the source fails. The dialog cannot be
	 * cancelled, and its only button finishes the activity.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		new AlertDialog.Builder(this).setTitle("对不起")
		.setMessage("加载音乐失败！").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setCancelable(false).show();
		// Handled: the player does not go on to onCompletion and the next track.
		return true;
	}
	

}
