/*
 * Lists video titles with a running number; currentPage, set at construction or through
 * setVideoList, decides how rows are numbered and whether free markers appear. getView creates or
 * reuses a row, resets its padding and free marker, then numbers it and sets the title from the
 * Video at that position.
 */
package com.lorvirel.edu.ott.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.bean.Video;
import com.lorvirel.edu.ott.child.util.GlobalMethod;

import java.util.List;

/**
 * Numbered video list. The numbering assumes 9 videos per page, with currentPage starting at 1.
 */
public class VideoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局  
	private List<Video> videos;
	private int currentPage;
	/**
	 * When false, the first three rows of page 1 carry the free marker.
	 */
	private boolean mIsFree;
        
	/*构造函数*/  
	   public VideoAdapter(Context context,List<Video> videos, int num, boolean isFree) {
	       mInflater = LayoutInflater.from(context); 
	       this.videos = videos;
	       currentPage = num;
	       mIsFree = isFree;
	   }
	   /**
	    * mIsFree is left as it was, and the caller must refresh the adapter for the new list and
	    * numbering to show.
	    */
	   public void setVideoList(List<Video> videos, int num){
		   this.videos = videos;
		   currentPage = num;
	   }
	@Override
	public int getCount() {
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position) {
		// Every row reports a null item and an id of 0, so row data is read only through the video
		// list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;//view中的控件
        if (convertView == null) {//第一次载入view时调用
            holder = new ViewHolder();//创建一个新的ViewHolder
            convertView = mInflater.inflate(R.layout.video_list_item, null);//载入视频列表项布局  
            //控件赋值
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_product_media_title);
            holder.tv_num = (TextView) convertView.findViewById(R.id.list_num);
            holder.tv_free = (ImageView)convertView.findViewById(R.id.video_list_item_free);
            GlobalMethod.setTextBold(holder.tv_title);
            GlobalMethod.setTextBold(holder.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();//取出保存的ViewHolder  
        }
        // Padding and marker visibility are reset on every bind because a recycled row may still
        // hold the widened free-row layout.
        holder.tv_title.setPadding(25, 7, 15, 7);
        holder.tv_free.setVisibility(View.GONE);
        if(currentPage == 1){
    		// On page 1 the number gets a leading zero: position 0 shows "01" and position 8 shows
    		// "09".
    		holder.tv_num.setText("0" + (position + 1));//第一页序号前补0
        	if(position<3&&!mIsFree)
        	{	
        		// The wider right padding leaves room beside the title for the free marker image.
        		holder.tv_title.setPadding(25, 7, 85, 7);
        		holder.tv_free.setVisibility(View.VISIBLE);
        	}
        }else{
    		// Later pages continue from (page - 1) * 9 + 1, so page 3, position 4 shows "23".
    		holder.tv_num.setText((currentPage - 1) * 9 + position + 1 + "");
        }
        holder.tv_title.setText(videos.get(position).getName());//赋值
        return convertView;
	}
	//定义一个ViewHolder类 用来储存控件
	public final class ViewHolder {
        public TextView tv_title;
        public TextView tv_num;
        public ImageView tv_free;
    }
}
