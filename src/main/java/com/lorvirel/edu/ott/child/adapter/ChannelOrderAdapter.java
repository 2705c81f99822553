/*
 * Binds a list of ChannelOrder entries to rows that show a title, a price and a favorable text.
 * New rows are ItemLayout instances, which inflate channel_order_gallery_item into themselves.
 * Their three TextViews are cached in a ViewHolder stored as the view's tag, so recycled rows skip
 * findViewById. The caller's list is kept as a reference, so changes to it appear once the host
 * calls notifyDataSetChanged.
 */
package com.lorvirel.edu.ott.child.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.bean.ChannelOrder;
import com.lorvirel.edu.ott.child.util.GlobalMethod;

import java.util.ArrayList;

public class ChannelOrderAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ChannelOrder> mList;

	public ChannelOrderAdapter(Context context, ArrayList<ChannelOrder> list) {
		super();
		this.mContext = context;
		this.mList = list;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ChannelOrder co = mList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = new ItemLayout(mContext);
			viewHolder.title = (TextView)convertView.findViewById(R.id.channel_tv_item_title);
			// Bold is set only when a row is first built; recycled rows keep it because the same
			// TextView is reused.
			GlobalMethod.setTextBold(viewHolder.title);
			viewHolder.price  = (TextView)convertView.findViewById(R.id.channel_tv_item_price);
			viewHolder.favorable = (TextView)convertView.findViewById(R.id.channel_order_tv_favorable);
			convertView.setTag(viewHolder);
		} else {
			// A recycled view must have come from this adapter, so that its tag is a ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.price.setText(co.price);
		viewHolder.title.setText(co.title);
		viewHolder.favorable.setText(co.favorable);
		return convertView;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay stable when the data changes.
		return position;
	}
	
	private class ItemLayout extends LinearLayout{
		private Context mContext;
		
		public ItemLayout(Context context, AttributeSet attr){
			super(context, attr);
			this.mContext = context;
			initView(context);
		}
		
		public ItemLayout(Context context){
			super(context);
			this.mContext = context;
			initView(context);
		}
		
		private void initView(Context context){
			// attachToRoot true puts the inflated children inside this LinearLayout, which is why
			// getView can find the TextViews on the ItemLayout itself.
			LayoutInflater.from(mContext).inflate(R.layout.channel_order_gallery_item, this, true);
		}
		
		@Override
		public void dispatchSetSelected(boolean selected) {
			setSelected(selected);
			super.dispatchSetSelected(selected);
		}
	}
	
	public static class ViewHolder{
		public RelativeLayout select;
		public TextView price, title, favorable;
	}
}
