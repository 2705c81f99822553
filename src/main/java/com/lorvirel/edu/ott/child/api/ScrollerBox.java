/*
 * Horizontal carousel: a LinearLayout whose first child must be a ScrollGridView, widened to one
 * screen per adapter item and slid along its x property with ObjectAnimator while next or prev
 * rotate the grid's data by one item. setAdapter must run before setup, or setup uses three
 * screens and skips the first slide. setSelection and unFocus report focus changes to an optional
 * ItemFocusListener.
 */
package com.lorvirel.edu.ott.child.api;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 可横向平移的GridView容器
 *
 */
public class ScrollerBox extends LinearLayout {
	/**
	 * Implemented by ScrollGridView, though this class casts to that class directly.
	 */
	public static interface Scroller
	{
		public void next();
		public void prev();
		public void setAdapter(ListAdapter adapter);
		public void setLayoutParams(ViewGroup.LayoutParams params);
		public void setSelection(int i);
		ViewGroup.LayoutParams getLayoutParams();
		View getChildAt(int index);
	}
	public static interface ItemFocusListener{
		public void onFocus(View view,int index);
		public void onBlur(View view,int index);
	}
	
	private ListAdapter adapter;
	private ScrollGridView scroller;
	
	private Handler handler=new Handler();
	/**
	 * Length of each slide, and the base of prev's quick-press window.
	 */
	private long durationMillis=1000;
	private int position=0;
	private long prevMoveTime=0;
	
	private ItemFocusListener itemFocusListener;
	private Context context = null;
	public ScrollerBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	/**
	 * Call once the grid child exists; the width comes from the activity's default display.
	 */
	public void setup(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		final int screenWidth = display.getWidth();
		scroller = (ScrollGridView)getChildAt(0);
		final ViewGroup.LayoutParams params = scroller.getLayoutParams();
		if(adapter != null){
			scroller.setNumColumns(adapter.getCount());
			// Example: 4 items on a 1920-pixel screen give 4 columns and a width of 7680.
			params.width = adapter.getCount()*screenWidth;
			Log.i("ScrollerBox", "adapter.getCount()=="+adapter.getCount());
		}else{
			params.width = screenWidth*3;
		}
		// The grid's own params object is applied to this box too, so both share one instance.
		this.setLayoutParams(params);
		
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				scroller.setLayoutParams(params);
				
				if(adapter!=null&&adapter.getCount()>1){
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							View view = scroller.getChildAt(0);
							if(view!=null){
								int w = view.getWidth();
								// Moves the grid left by one cell width, then blurs every child.
								ObjectAnimator ta = ObjectAnimator.ofFloat(scroller, "x", new float[]{0-w});
								ta.setDuration(durationMillis);
								ta.start();
								unFocus();
							}
						}
					}, 100);
				}
			}
		}, 100);
	}
	//向左移动一格，并把第一个数据移到末尾
	public void next()
	{
		// Slides from 0 to minus one cell width, rotates the data, then starts a zero-length
		// animator to x = 0; with no grid children only the time is recorded.
		prevMoveTime=System.currentTimeMillis();
		scroller = (ScrollGridView)getChildAt(0);
		View view = scroller.getChildAt(0);
		if(view!=null){
			int w = view.getWidth();
			ObjectAnimator ta = ObjectAnimator.ofFloat(scroller, "x", new float[]{0,0-w});
			ta.setDuration(durationMillis);
			ta.start();
			scroller.next();
			ta = ObjectAnimator.ofFloat(scroller, "x", new float[]{0});
			ta.setDuration(0);
			ta.start();
		}
	}
	
	public void prev()
	{
		// Within durationMillis + 100 ms of the last move (1100 ms by default) only the data
		// rotates; each press resets the clock, so in a run of quick presses only the first can
		// slide.
		if(System.currentTimeMillis()-prevMoveTime<durationMillis+100){
			prevMoveTime=System.currentTimeMillis();
			scroller.prev();
		}else{
			prevMoveTime=System.currentTimeMillis();
			scroller = (ScrollGridView)getChildAt(0);
			View view = scroller.getChildAt(0);
			if(view!=null){
				int w = view.getWidth();
				// Example: w = 300 slides from -600 to -300, then sets x back to -600 after the
				// rotation.
				ObjectAnimator ta = ObjectAnimator.ofFloat(scroller, "x", new float[]{0-w*2,0-w*2+w});
				ta.setDuration(durationMillis);
				ta.start();
				scroller.prev();
				ta = ObjectAnimator.ofFloat(scroller, "x", new float[]{0-w*2});
				ta.setDuration(0);
				ta.start();
			}
		}
	}
	
	public void setAdapter(ListAdapter adapter)
	{
		this.adapter = adapter;
		scroller=(ScrollGridView) getChildAt(0);
		scroller.setAdapter(adapter);
	}
	
	public long getDurationMillis() {
		return durationMillis;
	}
	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}
	public int getCount() { 
		return adapter.getCount();
	}
	public GridView getView(){
		return scroller;
	}
	public void setSelection(final int position){
		// Blurs every current child, then focuses the one at position; an index past the child
		// count passes null to onFocus.
		for(int i = 0 ;i < getView().getChildCount();i++){
			if(itemFocusListener!=null){
				itemFocusListener.onBlur(getView().getChildAt(i),i);
			}
		}
		this.position=position;
		System.out.println(position);
		if(itemFocusListener!=null){
			itemFocusListener.onFocus(getView().getChildAt(this.position),this.position);
		}
	}
	public int getPosition() {
		return position;
	}
	public ItemFocusListener getItemFocusListener() {
		return itemFocusListener;
	}
	public void setItemFocusListener(ItemFocusListener itemFocusListener) {
		this.itemFocusListener = itemFocusListener;
	}
	public void unFocus(){
		for(int i=0;i<getView().getChildCount();i++){
			if(itemFocusListener!=null){
				itemFocusListener.onBlur(getView().getChildAt(i),i);
			}
		}
	}
}
