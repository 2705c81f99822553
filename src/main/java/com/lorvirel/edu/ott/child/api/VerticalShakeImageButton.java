/*
 * Image button that plays the shake_vertical animation each time it gains focus, by registering
 * itself as its own focus listener in the two-argument constructor.
 */
package com.lorvirel.edu.ott.child.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.lorvirel.edu.ott.child.R;

/**
 * 获得焦点时上下晃动的图片按钮
 *
 */
public class VerticalShakeImageButton extends ImageButton implements View.OnFocusChangeListener {
	private Animation mAnimation;
	public VerticalShakeImageButton(Context context) {
		// Delegating already loads the animation and sets the listener; the next line loads it a
		// second time. A later setOnFocusChangeListener call replaces this listener and stops the
		// shake.
		this(context, null);
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.shake_vertical);
	}

	public VerticalShakeImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.shake_vertical);
		setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == this && hasFocus) {
			v.startAnimation(mAnimation);
		}
	}
}
