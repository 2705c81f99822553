/*
 * Row view that inflates home_banner_grid_view_item into itself and keeps its homebannerimage
 * ImageView; both constructors run the same inflation.
 */
package com.lorvirel.edu.ott.child.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvirel.edu.ott.child.R;

public class HomeBnanerListItemLayout extends LinearLayout {
	private Context mContext;
	private ImageView imageView;
	
	public HomeBnanerListItemLayout(Context context, AttributeSet attr){
		super(context, attr);
		this.mContext = context;
		initView(context);
	}
	
	public HomeBnanerListItemLayout(Context context){
		super(context);
		this.mContext = context;
		initView(context);
	}
	
	private void initView(Context context){
		// With attachToRoot true, the returned view is this layout itself, and the image is found
		// among its children.
		View v = LayoutInflater.from(mContext).inflate(R.layout.home_banner_grid_view_item, this, true);
		imageView = (ImageView) v.findViewById(R.id.homebannerimage);
	}
	
	@Override
	public void dispatchSetSelected(boolean selected) {
		// Selection only passes down to the children; unlike the channel order row, this row does
		// not mark itself selected.
		super.dispatchSetSelected(selected);
	}
}
