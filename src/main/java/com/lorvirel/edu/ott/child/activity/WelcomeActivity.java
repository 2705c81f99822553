/*
 * Shows a welcome layout until a centre, enter, back or arrow key is pressed, then starts the
 * activity named by the mainActivityUrl extra and finishes itself.
 */
package com.lorvirel.edu.ott.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lorvirel.edu.ott.child.R;

public class WelcomeActivity extends BaseActivity {
	/**
	 * The extra holds an activity class name, which onKeyDown passes to Intent.setClassName, not a
	 * web address.
	 */
	public static final String MAIN_ACTIVITY_URL = "mainActivityUrl";
	private static final String TAG = WelcomeActivity.class.getSimpleName();
	private String mMainActivityUrl;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate...");
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra(MAIN_ACTIVITY_URL)){
			mMainActivityUrl = intent.getStringExtra(MAIN_ACTIVITY_URL);
		} else {
			finish();
		}
		setContentView(R.layout.activity_lexue_welcome);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onCreate...");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			Intent intent = new Intent();  
            intent.setClassName(WelcomeActivity.this,  
                    mMainActivityUrl);  
			startActivity(intent);
			finish();
			// Returning true consumes the key, so the default back handling does not run as well;
			// all other keys go to the superclass.
			return true;
		default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
