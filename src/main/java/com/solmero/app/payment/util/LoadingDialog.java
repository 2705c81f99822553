/*
 * Shows a non-cancellable full-screen progress dialog whose content is built in code: either a
 * spinning ProgressBar centred in the window, or, when showImage is set, a loading image chosen by
 * the payment plugin type. The constructor only stores settings and sets the style, while the
 * layout is built in onCreate, when the dialog is first created.
 */
package com.solmero.app.payment.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solmero.app.payment.api.Payment;

public class LoadingDialog extends ProgressDialog{
	private Context context = null;
	private boolean showImage; 
	
	public LoadingDialog(Context context, boolean showImage) {
		super(context);
		this.context = context;
		this.showImage = showImage;
		configureDialog(context);
	}
	
	/**
	 * 圆形进度样式，不可取消
	 */
	private void configureDialog(Context context) {
		setProgressStyle(STYLE_SPINNER);
		setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Stretching the window to fill its parent lets the image or backdrop cover the whole
		// screen instead of the default dialog size.
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(wl);
		
		RelativeLayout rl = new RelativeLayout(context);
		if(showImage) {
			ImageView imageView = null;
			RelativeLayout.LayoutParams params = null;
			// Plugin type 0 gets a solid colour backdrop with a centred image, and types 1 and 2
			// get one full-size image; any other value adds no view, leaving the layout empty.
			switch (Payment.paymentBuilder.getPluginType()) {
			// phone ui 需要加蒙板
			case 0:
				imageView = new ImageView(context);
				imageView.setBackgroundColor(0xff068ddb); 
				rl.addView(imageView, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				// The backdrop view is added first so that the centred image draws above it.
				imageView = new ImageView(context);
				imageView.setImageBitmap(PaymentUtilsEx.getBitmap(context, "loadPhone.png"));
				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl.addView(imageView, params);
				break;
			// tv ui 不加蒙板
			case 1:
			case 2:
				imageView = new ImageView(context);
				imageView.setBackgroundDrawable(PaymentUtilsEx.toDrawable(PaymentUtilsEx
						.getBitmap(context, "loadTV.jpg")));
				rl.addView(imageView, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				break;
			}
		}else{
			ProgressBar progressBar=new ProgressBar(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.addView(progressBar,params);
		}
		setContentView(rl);
	}
}
