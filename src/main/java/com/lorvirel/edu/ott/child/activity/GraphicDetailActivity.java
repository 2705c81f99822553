/*
 * Shows a package's pictures one at a time, with each picture's summary, a page counter and a
 * favourite button. onCreate reads the package from the "package" extra and loads eduId. It then
 * records the view in local history and on the server, and requests the package's pictures. The
 * reply fills bannerlList, sets the favourite button's text and Boolean tag from the enshrine
 * flag, and shows the picture at index count. The left and right buttons move count within the
 * list and reload the image and summary. A failed or empty reply opens a dialog that offers reload
 * or exit.
 */
package com.lorvirel.edu.ott.child.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.bean.Pictures;
import com.lorvirel.edu.ott.child.dbmanage.DbManageImpl;
import com.lorvirel.edu.ott.child.util.AsyncImageLoader;
import com.lorvirel.edu.ott.child.util.AsyncTaskUtil;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;

import java.util.ArrayList;
import java.util.List;

import tv.huan.sdk.tj.external.TVProbe;

/**
 * 图片详情
 * 
 */
public class GraphicDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = GraphicDetailActivity.class
			.getSimpleName();
	private ImageButton homeLeft, homeRight;
	private TextView textView, textView1, pictureInfoText, title;
	/**
	 * Zero-based index of the picture on screen; the counter shows count + 1.
	 */
	private int count = 0;
	private TextView change_age;
	private ImageButton setting;
	private String age;
	private ImageView imageView, imageView1;
	private Button back, store;
	private String packageId;
	/**
	 * Pictures being paged through; count indexes into this list, and each successful reply
	 * appends to it.
	 */
	private ArrayList<com.lorvirel.edu.ott.child.bean.Package> bannerlList;
	protected List<com.lorvirel.edu.ott.child.bean.Package> listPictures;
	/**
	 * Enshrine flag from the server: "0" means already a favourite, "-1" means not. The button's
	 * tag carries the resulting state.
	 */
	protected String isStore;
	private com.lorvirel.edu.ott.child.bean.Package pkg;
	AsyncImageLoader asyncImageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graphic_detail);
		asyncImageLoader = AsyncImageLoader.getInstance(mContext);
		GlobalMethod.addActivity(this);
		bannerlList = new ArrayList<com.lorvirel.edu.ott.child.bean.Package>();
		change_age = (TextView) findViewById(R.id.change_age);
		setting = (ImageButton) findViewById(R.id.btn_setting);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		pictureInfoText = (TextView) findViewById(R.id.pictureInfoText);
		title = (TextView) findViewById(R.id.title);
		// Only imageView shows pictures; the second view starts hidden.
		imageView1.setVisibility(View.INVISIBLE);
		homeLeft = (ImageButton) findViewById(R.id.homeleft);
		homeRight = (ImageButton) findViewById(R.id.homeright);
		textView = (TextView) findViewById(R.id.textView);
		textView1 = (TextView) findViewById(R.id.textView1);
		back = (Button) findViewById(R.id.back_button);
		store = (Button) findViewById(R.id.store_button);
		Intent intent = getIntent();
		// May be null when the extra is missing. packageId then stays null, so neither
		// loadPictures nor the server history report sends a request.
		pkg= (com.lorvirel.edu.ott.child.bean.Package) intent.getSerializableExtra("package");
		setting.setOnClickListener(this);
		homeLeft.setOnClickListener(this);
		homeRight.setOnClickListener(this);
		back.setOnClickListener(this);
		store.setOnClickListener(this);
		GlobalMethod.setTextBold(change_age);
		GlobalMethod.setTextBold((TextView) findViewById(R.id.age_text));
		GlobalMethod.setTextBold((TextView) findViewById(R.id.phone_server));
		GlobalMethod.setTextBold((TextView) findViewById(R.id.seting_text));
		GlobalMethod.setTextBold(textView);
		GlobalMethod.setTextBold(textView1);
		GlobalMethod.setTextBold(title);
		GlobalMethod.setTextBold(pictureInfoText);
		if (pkg != null) {
			title.setText(pkg.getPname());
		}
		// Read before initPackage because saveHistory and loadPictures both send it.
		eduId = GlobalMethod.getPreferences(mContext, "eduId");
		initPackage();
	}

	private void initPackage() {
		if (pkg != null) {
			packageId = pkg.getPid();
		} else {
			imageView.setImageResource(R.drawable.img_default1400x700);
		}
		saveHistory();
		loadPictures();
	}

	private void loadPictures() {
		// Without a package id nothing is requested and no failure dialog appears.
		if (!TextUtils.isEmpty(packageId)) {
			Bundle params = new Bundle();
			params.putString(ConstantUtil.PARAM_HUANID, eduId);
			params.putString(ConstantUtil.PARAM_PID, packageId);
			params.putString(ConstantUtil.PARAM_MEDIA_PROPERTY,
					ConstantUtil.MEDIA_PROPERTY_PICTURE);
			String url = ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.GET_PACKAGE_BY_PID;
			Log.i(TAG, "loadPictures url==" + url + "?huanId=" + eduId + "&pid="
					+ packageId + "&mediaProperty="
					+ ConstantUtil.MEDIA_PROPERTY_PICTURE);
			AsyncTaskUtil.doGet(mContext, url, params, new AsyncTaskUtil.Callback() {

				@Override
				public void postResult(String result) {
					if (!TextUtils.isEmpty(result)
							&& !result.contains("访问出错")) {
						Log.e(TAG, "result picture========" + result);
						Pictures pictures = JSON.parseObject(result,
								Pictures.class);
						listPictures = pictures.getInfo();
						isStore = pictures.getEnshrine();
						// Any flag other than "0" or "-1" leaves the tag null, and store clicks
						// are then ignored.
						if ("0".equals(isStore)) {
							store.setPadding(20, 5, 5, 5);
							store.setText("取消收藏");
							store.setTag(false);
						} else if ("-1".equals(isStore)) {
							store.setPadding(5, 5, 5, 5);
							store.setText("收  藏");
							store.setTag(true);
						}
						// The favourite state is already applied before an empty list triggers the
						// failure dialog.
						if (listPictures == null || listPictures.isEmpty()) {
							Log.e(TAG, "listPictures is Empty");
							showLoadClassFailDialog();
							return;
						}
						for (int i = 0; i < listPictures.size(); i++) {
							bannerlList.add(listPictures.get(i));
						}
						if (bannerlList.size() > 0) {
							if (!TextUtils.isEmpty(bannerlList.get(count)
									.getSummary())) {
								// The summary gets an eight-space indent, and the translucent
								// background is used only when there is text.
								pictureInfoText.setText("        "
										+ bannerlList.get(count).getSummary());
								pictureInfoText
										.setBackgroundResource(R.color.white_transparent);
							} else {
								pictureInfoText.setText("");
								pictureInfoText
										.setBackgroundResource(R.color.transparent);
							}
							// Loads the poster scaled for a 900 by 600 area.
							asyncImageLoader.loadDrawable4Zoom(
									ConstantUtil.PRE_URL_FOR_IMAGE
											+ bannerlList.get(count).getPoster(),
									imageView, 900, 600);
						}
						if (bannerlList.size() > 0) {
							// For example, with count 0 and 5 pictures this shows "1" and "/5".
							textView.setText(count + 1 + "");
							textView1.setText("/" + bannerlList.size());
						}
					} else {
						showLoadClassFailDialog();
					}

				}
			});
		}

	}

	private void showLoadClassFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(GraphicDetailActivity.this);
		builder.setTitle(getString(R.string.loadclass_failture_prompt_title));
		builder.setPositiveButton(getString(R.string.btn_reloadclass),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry runs the whole request again, including the favourite-flag update.
						loadPictures();
						if (dialog != null) {
							dialog.cancel();
						}
					}
				});
		builder.setNegativeButton(getString(R.string.btn_exit_detail),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							// Exit closes this screen as well as the dialog.
							GraphicDetailActivity.this.finish();
							dialog.cancel();
						}
					}
				});
		builder.setMessage(getString(R.string.loadclass_failture_prompt_message));
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume...");
		// Refreshes the ID label on each resume, since a login may have changed eduId.
		showEduId();
		if (ConstantUtil.HUAN_TVPROBE_OPEN) {
			TVProbe.onResume(this);
		}
		age = GlobalMethod.getPreferences(this,
				ConstantUtil.PREFERENCE_KEY_AGE);
		change_age.setText(age + "");
		homeRight.setFocusable(true);
		// Focus starts on the next-page button.
		homeRight.requestFocus();
		if (bannerlList.size() > 0) {
			textView.setText(count + 1 + "");
			textView1.setText("/" + bannerlList.size());
		} else {
			// With no pictures loaded this shows "0" and "/0".
			textView.setText(count + "");
			textView1.setText("/" + bannerlList.size());
		}

	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause...");
		if (ConstantUtil.HUAN_TVPROBE_OPEN) {
			TVProbe.onPause(this);
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.store_button:
			// The tag holds the action the next click will perform: true adds the favourite, false
			// removes it. Until the pictures' reply sets it, the button does nothing.
			if (store.getTag() == null) {
				break;
			}
			// Reads the action stored in the tag; this local isStore hides the field of the same
			// name.
			boolean isStore = (Boolean) store.getTag();
			Intent data = new Intent();
			data.putExtra("storeChange", true);
			// Result code 101 with storeChange tells the calling screen the favourite may have
			// changed. It is set before the request finishes, even if the request later fails.
			setResult(101, data);
			manageStore(this, packageId, store, isStore);
			break;
		case R.id.btn_setting:
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.homeleft:
			if (bannerlList.size() > 0) {
				// Decrements first, then checks the bounds: on the first picture count goes from 0
				// to -1, the toast is shown and count is reset to 0, so the counter still reads
				// "1".
				count--;
				if (count >= 0) {
					if (!TextUtils.isEmpty(bannerlList.get(count).getSummary())) {
						pictureInfoText.setText("        "
								+ bannerlList.get(count).getSummary());
						pictureInfoText
								.setBackgroundResource(R.color.white_transparent);
					} else {
						pictureInfoText.setText("");
						pictureInfoText
								.setBackgroundResource(R.color.transparent);
					}

					asyncImageLoader.loadDrawable4Zoom(
							ConstantUtil.PRE_URL_FOR_IMAGE
									+ bannerlList.get(count).getPoster(),
							imageView, 900, 600);
				} else {
					showToast(R.string.is_first_page);
					count = 0;
				}
				textView.setText(count + 1 + "");
				textView1.setText("/" + bannerlList.size());
			} else {
				showToast(R.string.is_first_page);
			}
			break;
		case R.id.homeright:
			if (bannerlList.size() > 0) {
				// On the last of 5 pictures count goes from 4 to 5, fails the check, shows the
				// toast and is reset to 4.
				count++;
				if (count < bannerlList.size()) {
					if (!TextUtils.isEmpty(bannerlList.get(count).getSummary())) {
						pictureInfoText.setText("        "
								+ bannerlList.get(count).getSummary());
						pictureInfoText
								.setBackgroundResource(R.color.white_transparent);
					} else {
						pictureInfoText.setText("");
						pictureInfoText
								.setBackgroundResource(R.color.transparent);
					}
					asyncImageLoader.loadDrawable4Zoom(ConstantUtil.PRE_URL_FOR_IMAGE
									+ bannerlList.get(count).getPoster(),
							imageView, 900, 600);
				} else {
					showToast(R.string.is_last_page);
					count = bannerlList.size() - 1;
				}
				textView.setText(count + 1 + "");
				textView1.setText("/" + bannerlList.size());
			} else {
				showToast(R.string.is_last_page);
			}
			break;

		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy...");
		super.onDestroy();
		System.gc();
		// Removes this screen from the activity list it was added to in onCreate.
		GlobalMethod.getActivities().remove(this);
	}

	private void saveHistory() {
		// The local history record is saved on every open; the server report is sent only when
		// both eduId and packageId are set.
		DbManageImpl impl = new DbManageImpl(this);
		impl.saveHistoryInfo(pkg);
		if (!TextUtils.isEmpty(eduId) && !TextUtils.isEmpty(packageId)) {
			Bundle params = new Bundle();
			params.putString(ConstantUtil.PARAM_HUANID, eduId);
			params.putString(ConstantUtil.PARAM_PID, packageId);
			AsyncTaskUtil.doGet(mContext, ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.SAVE_PLAY_HISTORY, params,
					new AsyncTaskUtil.Callback() {

						@Override
						public void postResult(String result) {
							Log.i(TAG, "result=" + result);
							if (!TextUtils.isEmpty(result)
									&& !result.contains("访问出错")) {
								// A reply of exactly "0" counts as success; any other non-error
								// reply is logged as a failure.
								if ("0".equals(result)) {
									Log.e(TAG, "保存历史，上报服务器成功！");
								} else {
									Log.e(TAG, "保存历史，上报服务器失败！");
								}

							} else {
								Log.e(TAG, "保存历史，上报服务器出错！");
							}

						}
					});
		}
	}
}
