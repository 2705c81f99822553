/*
 * Binds Package records into cells of a paged grid, building each new cell as an inner
 * LinearLayout that inflates one of two layouts. getView resets a recycled cell, then fills in the
 * name, the poster, a type badge and a media-class badge whose drawable level comes from the order
 * of mediaPropertyList. getCount, getItem and getPageCount read paging state held by CommonAdapter
 * and share one rule: when totalCount is -1, the list counts as two items longer, which moves the
 * data for pages after the first back by two. setTotalCount has to run before totalPage or that
 * rule match the current data.
 */
package com.lorvirel.edu.ott.child.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.util.AsyncImageLoader;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends CommonAdapter<Package> {
	private static String TAG = "PackageAdapter";
	/**
	 * A value of -1 turns on the plus-two padding rule in getItem, getCount and getPageCount.
	 */
	private int totalCount;//package total num
	private int totalPage;//package total page
	public  int tempPageNo = 1;
	/**
	 * Each entry's index plus one becomes the level of the class-tag drawable, so the order
	 * matters: movie 1, audio 2, picture 3, app 4, and merchandise 5 when present.
	 */
	private List<String> mediaPropertyList = new ArrayList<String>();//store media property
	private AsyncImageLoader imageLoader;
	/**
	 * Picks the guess layout for new cells and, through the second constructor, adds merchandise
	 * to the media properties.
	 */
	private boolean isGuess = false;
	
	
	public PackageAdapter(Context context){
		super(context);
		imageLoader = AsyncImageLoader.getInstance(context);
		mediaPropertyList.add(ConstantUtil.MEDIA_PROPERTY_MOVIE);
		mediaPropertyList.add(ConstantUtil.MEDIA_PROPERTY_AUDIO);
		mediaPropertyList.add(ConstantUtil.MEDIA_PROPERTY_PICTURE);
		mediaPropertyList.add(ConstantUtil.MEDIA_PROPERTY_APP);
	}
	
	/**
	 * Only this constructor adds merchandise, so merchandise items get class level 5 only when it
	 * is used.
	 */
	public PackageAdapter(Context context, boolean isGuess){
		super(context);
		this.isGuess = isGuess;
		imageLoader = AsyncImageLoader.getInstance(context);
		mediaPropertyList.add(ConstantUtil.MEDIA_PROPERTY_MOVIE);
		mediaPropertyList.add(ConstantUtil.MEDIA_PROPERTY_AUDIO);
		mediaPropertyList.add(ConstantUtil.MEDIA_PROPERTY_PICTURE);
		mediaPropertyList.add(ConstantUtil.MEDIA_PROPERTY_APP);
		mediaPropertyList.add(ConstantUtil.MEDIA_PROPERTY_MERCHANDISE);
	}
	/**
	 * 返回产品的列表中数据总量
	 * @return
	 * totalCount 
	 */
	public int getTotalCount() {
		return totalCount;
	}
	
	/**
	 * 设置产品列表总量，并按每页8个计算总页数
	 * @param totalCount
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		// Ceiling division by a fixed 8, separate from the pageSize used by getPageCount: 17 gives
		// 2 + 1 = 3, 16 gives 2 and 0 gives 0.
		totalPage = this.totalCount % 8 == 0?this.totalCount / 8:(this.totalCount / 8+1);
		
	}
	/**
	 * 获得指定产品列表页的页数
	 * @return
	 * totalPage 
	 */
	public int getTotalPage() {
		return totalPage;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The cell inflates its layout while it is constructed, so the lookups below find
			// their views, and the holder stored as the tag means they run once per cell.
			convertView =  new ItemLayout(context, isGuess);
			holder.icon = (ImageView)convertView.findViewById(R.id.grid_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
			GlobalMethod.setTextBold(holder.name);
			holder.tag = (ImageView) convertView.findViewById(R.id.grid_item_iv_tag);
			holder.classtag = (ImageView) convertView.findViewById(R.id.grid_item_iv_classtag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every bound value is reset first because a recycled cell still carries the previous
		// item's image, badge levels and class-tag visibility.
		holder.icon.setImageResource(R.drawable.img_default);
		holder.icon.setBackgroundResource(R.drawable.img_default);
		holder.tag.getBackground().setLevel(0);
		holder.classtag.getBackground().setLevel(0);
		((FrameLayout)holder.classtag.getParent()).setVisibility(View.INVISIBLE);
		holder.name.setText(getItem(position).getPname());
		String posterUrl = getItem(position).getPoster();
		// With no poster path, the default image set above stays in place.
		if(!TextUtils.isEmpty(posterUrl))
		imageLoader.loadDrawable(ConstantUtil.PRE_URL_FOR_IMAGE+posterUrl, holder.icon);
		try {
			Float.parseFloat(getItem(position).getPrice());
		} catch (RuntimeException e) {
			// An empty, null or non-numeric price leaves the item as it is.
		}
		String mp = getItem(position).getMediaProperty();
		String type = getItem(position).getType();
		// Level 2 marks "recommend" and level 3 marks "enshrine"; any other type keeps the level 0
		// set during the reset.
		if(!TextUtils.isEmpty(type)){
			if("recommend".equals(type)){
				holder.tag.getBackground().setLevel(2);
			}else if("enshrine".equals(type)){
				holder.tag.getBackground().setLevel(3);
			}
		}
		// For example, an audio item has index 1 and gets level 2; an unknown or null property
		// keeps level 0.
		if(mediaPropertyList.contains(mp)){
			holder.classtag.getBackground().setLevel(mediaPropertyList.indexOf(mp) + 1);
		}
		Log.i(TAG, "pkg pid = "+getItem(position).getPid()+"  mediaProperty = "+getItem(position).getMediaProperty());
		return convertView;
	}

	public static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public ImageView tag;
		public ImageView classtag;
	}
	
	/**
	 * item 布局类，选中时切换文字滚动和分类标识显示
	 */
	private class ItemLayout extends LinearLayout {

		private Context mContext;
		private TextView mTextView;
		private FrameLayout layout_classtag;
		private boolean isGuess = false;
		
		public ItemLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.mContext = context;
			initView(context);
		}

		public ItemLayout(Context context) {
			super(context);
			this.mContext = context;
			initView(context);
		}
		
		public ItemLayout(Context context, boolean isGuess) {
			super(context);
			// This has to be assigned before initView, which reads it to choose the layout; the
			// other two constructors leave it false and inflate gridview_item.
			this.isGuess = isGuess;
			this.mContext = context;
			initView(context);
		}

		private void initView(Context context) {
			View view = null;
			if(isGuess){
				view = LayoutInflater.from(mContext).inflate(R.layout.guess_gridview_item, this, true);
			}else{
				view = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, this, true);
			}
			mTextView = (TextView)view.findViewById(R.id.grid_item_name);
			layout_classtag = (FrameLayout)view.findViewById(R.id.grid_item_layout_classtag);
		}
		
		@Override
		public void dispatchSetSelected(boolean selected) {
			setSelected(selected);
			if(selected){
				/**文字滚动*/
	            mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				layout_classtag.setVisibility(View.VISIBLE);
				mTextView.setBackgroundResource(R.color.grid_item_text_select_bgcolor);
			}else{
				/**文字缩略*/
	            mTextView.setEllipsize(TextUtils.TruncateAt.END);
	            layout_classtag.setVisibility(View.INVISIBLE);
	            mTextView.setBackgroundResource(R.color.grid_item_text_bgcolor);
			}
			super.dispatchSetSelected(selected);
		}
	}
	
	@Override
	public Package getItem(int position) {
		Package pkg = null;
        if (autoPaging) {
            int index = (currentPage - 1) * pageSize;
            // With pageSize 8 and totalCount -1, page 2 starts at 8 - 2 = 6, so positions 0 to 7
            // read list items 6 to 13.
            if(totalCount==-1&&index!=0){//总数为-1时分页总数目有补齐逻辑，总数较getCount多2个
            	index-=2;
            }
            if ((index + position) < list.size()) {
                pkg = list.get(index + position);
            }
        } else {
            if (position < list.size()) {
            	pkg = list.get(position);
            }
        }
        return pkg;
	}
	/**
	 * 获取适配器中产品列表的个数
	 */
	@Override
	public int getCount() {
		// Counts the cells for the current page, capped at pageSize and measured from the page
		// offset, which is also written to the inherited cursor.
		int count = 0;
        if (list != null && list.size() > 0) {
            if (autoPaging) {
                cursor = (currentPage - 1) * pageSize;
                int listSize = list.size();
                // Example with pageSize 8 and totalCount -1: 14 items on page 2 count as 16, the
                // cursor is 8, the distance is 8, so 8 cells are shown.
                if(totalCount==-1&&currentPage!=1){//总数为-1时分页总数目有补齐逻辑，总数较getCount多2个
                	listSize+=2;
                }
    			if (listSize > cursor) {
    				int distance = listSize - cursor;
                    if (distance < pageSize) {
                        count = distance;
                    } else {
                        count = pageSize;
                    }
                }else if(currentPage != 1){
                	setCurrentPage(currentPage);
                	count = getCount();
                }
               
            } else {
                count = list.size();
            }
        }
		return count;
	}
	
	/**
	 * 获取适配器中的产品数据列表的页数
	 * @return
	 * pageCount 
	 */
	@Override
	public int getPageCount() {
		int pageCount = 0;
        if (list != null && list.size() > 0) {
        	int listSize = list.size();
        	if(totalCount==-1){//总数为-1时分页总数目有补齐逻辑，总数较getCount多2个
        		listSize+=2;
        	}
            // A ceiling over the padded size: 14 items with totalCount -1 and pageSize 8 count as
            // 16, giving 2 pages.
            pageCount = listSize % pageSize == 0 ? listSize / pageSize : listSize / pageSize + 1;
        }
        return pageCount;
	}
}
