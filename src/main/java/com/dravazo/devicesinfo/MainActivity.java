/*
 * Reads a device code off the main thread when the activity is created and shows it in a toast:
 * the worker stores it in deviceCode, then sends message 1000, which the handler turns into the
 * toast.
 */
package com.dravazo.devicesinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dravazo.devicesinfo.devices.Device;

public class MainActivity extends Activity {
	private String deviceCode = "";
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				
				Toast.makeText(MainActivity.this,
						"deviceCode: " + deviceCode , 1000).show();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDeviceCode();
	}

	protected void getDeviceCode() {
		
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					deviceCode = Device.getDeviceCode();
					// Sent only after the assignment succeeds, so if getDeviceCode throws, no
					// toast appears.
					handler.sendEmptyMessage(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		};
		thread.start();

	}

}
