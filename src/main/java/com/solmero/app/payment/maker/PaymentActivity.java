/*
 * Loads com.solmero.app.payment.api.PaymentReal from the plugin dex at
 * Payment.dexInternalStoragePath and forwards a single call chosen by the static action field.
 * setAction must be called before the activity is created; onCreate maps 0 to check, 1 to start, 2
 * to version code and 3 to pay, and ignores other values. Each load method builds a new
 * DexClassLoader, with optimized output in Payment.optimizedDexOutputPath and the app class loader
 * as parent, but reuses apiListener once it exists. Only the start path stores a handler, and the
 * back key is forwarded to that handler as message 100.
 */
package com.solmero.app.payment.maker;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.listener.PaymentAPIListener;

import dalvik.system.DexClassLoader;

public class PaymentActivity extends Activity {
	
	/**
	 * Static, so the value survives across instances until setAction changes it; the default -1
	 * makes onCreate do nothing.
	 */
	private static int action = -1;
	/**
	 * Set only by loadStartReal; for every other action it stays null and the back key sends
	 * nothing.
	 */
	private Handler uiHandler = null;
	/**
	 * Cached per activity instance, so a second load method in the same instance would skip
	 * newInstance and call the existing object.
	 */
	private PaymentAPIListener apiListener = null;
	
	public static void setAction(int action){
		PaymentActivity.action = action;
	}
	
	/**
	 * dataDir/libs/ is passed as the native library search path. Only the four checked exceptions
	 * are caught and logged; any runtime exception thrown by the plugin propagates out of
	 * onCreate.
	 */
	private void loadStartReal(PaymentBuilder paymentBuilder){
		try{
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(
					getPackageName(), 0);

			String libDir = applicationInfo.dataDir + "/libs/";
			DexClassLoader dexClassLoader = new DexClassLoader(Payment.dexInternalStoragePath.getAbsolutePath(),
					Payment.optimizedDexOutputPath.getAbsolutePath(), libDir, getClassLoader());
			Class<?> paymentRealClass = dexClassLoader.loadClass("com.solmero.app.payment.api.PaymentReal");
			
			if(apiListener == null){
				// newInstance needs an accessible no-argument constructor. Because the app loader
				// is the parent, PaymentAPIListener resolves to the same class on both sides,
				// which is what lets this cast succeed.
				apiListener = (PaymentAPIListener)paymentRealClass.newInstance();
			}
			apiListener.callStartReal(PaymentActivity.this, paymentBuilder);
			// The handler is fetched only after callStartReal has run.
			uiHandler = apiListener.callUIHandlerReal();
		}catch(ClassNotFoundException e){
			e.printStackTrace();
			System.out.println("ClassNotFoundException");
		}catch(IllegalAccessException e){
			e.printStackTrace();
			System.out.println("IllegalAccessException");
		}catch (InstantiationException e){
			e.printStackTrace();
			System.out.println("InstantiationException");
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			System.out.println("NameNotFoundException");
		}
	}
	
	/**
	 * Same load pattern as loadStartReal, but it keeps no handler.
	 */
	private void loadPayVBReal(PaymentBuilder paymentBuilder){
		try{
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);

			String libDir = applicationInfo.dataDir + "/libs/";
			DexClassLoader dexClassLoader = new DexClassLoader(Payment.dexInternalStoragePath.getAbsolutePath(),
					Payment.optimizedDexOutputPath.getAbsolutePath(), libDir, getClassLoader());
			Class<?> paymentRealClass = dexClassLoader.loadClass("com.solmero.app.payment.api.PaymentReal");
			
			if(apiListener == null){
				apiListener = (PaymentAPIListener)paymentRealClass.newInstance();
			}
			apiListener.callPayVBReal(PaymentActivity.this, paymentBuilder);
		}catch(ClassNotFoundException e){
			e.printStackTrace();
			System.out.println("ClassNotFoundException");
		}catch(IllegalAccessException e){
			e.printStackTrace();
			System.out.println("IllegalAccessException");
		}catch (InstantiationException e){
			e.printStackTrace();
			System.out.println("InstantiationException");
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			System.out.println("NameNotFoundException");
		}
	}
	
	/**
	 * The version code returned by the plugin is discarded.
	 */
	private void loadVersionCodeReal(PaymentBuilder paymentBuilder){
		try{
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);

			String libDir = applicationInfo.dataDir + "/libs/";
			DexClassLoader dexClassLoader = new DexClassLoader(Payment.dexInternalStoragePath.getAbsolutePath(),
					Payment.optimizedDexOutputPath.getAbsolutePath(), libDir, getClassLoader());
			Class<?> paymentRealClass = dexClassLoader.loadClass("com.solmero.app.payment.api.PaymentReal");
			
			if(apiListener == null){
				apiListener = (PaymentAPIListener)paymentRealClass.newInstance();
			}
			apiListener.callVersionCodeReal(PaymentActivity.this, paymentBuilder);
		}catch(ClassNotFoundException e){
			e.printStackTrace();
			System.out.println("ClassNotFoundException");
		}catch(IllegalAccessException e){
			e.printStackTrace();
			System.out.println("IllegalAccessException");
		}catch (InstantiationException e){
			e.printStackTrace();
			System.out.println("InstantiationException");
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			System.out.println("NameNotFoundException");
		}
	}
	
	private void loadCheckReal(PaymentBuilder paymentBuilder){
		try{
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);

			String libDir = applicationInfo.dataDir + "/libs/";
			DexClassLoader dexClassLoader = new DexClassLoader(Payment.dexInternalStoragePath.getAbsolutePath(),
					Payment.optimizedDexOutputPath.getAbsolutePath(), libDir, getClassLoader());
			Class<?> paymentRealClass = dexClassLoader.loadClass("com.solmero.app.payment.api.PaymentReal");
			
			if(apiListener == null){
				apiListener = (PaymentAPIListener)paymentRealClass.newInstance();
			}
			apiListener.callCheckReal(PaymentActivity.this, paymentBuilder);
		}catch(ClassNotFoundException e){
			e.printStackTrace();
			System.out.println("ClassNotFoundException");
		}catch(IllegalAccessException e){
			e.printStackTrace();
			System.out.println("IllegalAccessException");
		}catch (InstantiationException e){
			e.printStackTrace();
			System.out.println("InstantiationException");
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			System.out.println("NameNotFoundException");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Payment.paymentBuilder is passed unchanged to whichever call runs.
		switch (action) {
			case 0:
				loadCheckReal(Payment.paymentBuilder);
				break;
			case 1:
				loadStartReal(Payment.paymentBuilder);
				break;
			case 2:
				loadVersionCodeReal(Payment.paymentBuilder);
				break;
			case 3:	
				loadPayVBReal(Payment.paymentBuilder);
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press sends message 100 to the plugin's handler when one exists; the method
		// returns false for every key.
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				if(uiHandler != null){
					Message msg = uiHandler.obtainMessage();
					msg.what = 100;
					uiHandler.sendMessage(msg);
				}
				break;
			default:
				break;
		}
		return false;
	}
}
