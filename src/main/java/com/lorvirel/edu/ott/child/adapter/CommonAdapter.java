/*
 * Base adapter that can show a list one page at a time. With autoPaging on, getCount and getItem
 * expose only the pageSize items that start at (currentPage-1)*pageSize; with it off, they expose
 * the whole list. Subclasses supply only getView. The list is kept by reference and edited in
 * place by remove, removeAll and append. setCurrentPage clamps the page and tells an optional
 * PageListener when a request went past either end.
 */
package com.lorvirel.edu.ott.child.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * 通用控制器
 */
public abstract class CommonAdapter<V> extends BaseAdapter{
	private static final String TAG = CommonAdapter.class.getSimpleName();
	
	protected Context context;
	protected List<V> list=null;
	protected int currentPage=1;//页码(以1开始)
	protected int pageSize=5;//页长度
	/**
	 * Index of the first item on the current page; getCount, setCurrentPage and setPageSize
	 * recompute it.
	 */
	protected int cursor=0;//游标(定位用)
	protected boolean autoPaging=true;//是否自动处理分页
	protected PageListener pageListener;
	protected Object tag;
	
	public CommonAdapter(Context context){
		this.context=context;
	}
	
	public CommonAdapter<V> copyAdapter(){
		// The copy shares the same list and settings, and it draws its rows by delegating to this
		// adapter's getView.
		CommonAdapter<V> adapter=new CommonAdapter<V>(context){
			@Override public View getView(int position, View convertView,ViewGroup parent){
				Log.i("copyAdapter",getData().size()+","+CommonAdapter.this.getData().size());
				return CommonAdapter.this.getView(position, convertView, parent);
			}
		};
		adapter.setData(list);
		adapter.setCurrentPage(currentPage);
		adapter.setPageSize(pageSize);
		adapter.setAutoPaging(autoPaging);
		adapter.setPageListener(pageListener);
		adapter.setTag(tag);
		return adapter;
	}
	
	@Override public int getCount() {
		if(list!=null&&list.size()>0){
			if(autoPaging){
				// Example: with 12 items and pageSize 5, page 3 gives a cursor of 10 and a count
				// of 2, while page 2 gives 5.
				int endPosi=(cursor=(currentPage-1)*pageSize);
				if(list.size()>endPosi){
					int result=list.size()-endPosi;
					return result<pageSize?result:pageSize;
				}else if(currentPage!=1){
					setCurrentPage(currentPage);
					return getCount();
				}else{
					return 0;
				}
			}else{
				return list.size();
			}
		}else{
			return 0;
		}
	}

	@Override public V getItem(int position) {
		int cursor=(currentPage-1)*pageSize;
		// The position is relative to the current page, and an index out of range returns null
		// rather than throwing; for example, page 2 with pageSize 5 and position 1 returns list
		// index 6.
		return autoPaging?(list.size()>(cursor+position)?list.get(cursor+position):null):position<list.size()?list.get(position):null;
	}

	public void setData(List<V> list){
		this.list=list;
		// New data always starts again at page 1.
		this.currentPage=1;
	}
	
	public List<V> getData(){
		return list;
	}
	
	public void remove(int position){
		if(list!=null&&list.size()>0){
			int _position=position;
			if(autoPaging){
				int endPosi=(currentPage-1)*pageSize;
				// With autoPaging, the page-relative position becomes a list index only when it
				// fits; otherwise the raw position is used as the index.
				if(list.size()>endPosi+_position){
					_position+=endPosi;
				}
			}
			list.remove(_position);
		}
	}
	
	public void remove(V v){
		if(list!=null&&list.size()>0){
			list.remove(v);
		}
	}
	
	public void removeAll(){
		if(list!=null){
			this.list.clear();
		}
	}
	
	public void removeAll(Collection<?> c){
		if(list!=null){
			this.list.removeAll(c);
		}
	}
	
	public void append(List<V> list){
		if(list!=null){
			this.list.addAll(list);
		}
	}
	
	@Override public long getItemId(int position) {return 0;}
	
	public int getCurrentPage(){
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		// With autoPaging off, the requested page is stored as given, without clamping.
		if(autoPaging){
			if(list!=null&&list.size()>0){
				int maxPage=getPageCount();
				// Only one step back is taken per call; with 3 pages, a request for 5 leaves page
				// 4, which getCount then corrects by calling again.
				if(currentPage>maxPage){
					currentPage--;
					if(pageListener!=null){
						pageListener.isLastPage();
					}
				}
				// A request below 1 becomes page 1 and triggers isFirstPage.
				if(currentPage<1){
					currentPage=1;
					if(pageListener!=null){
						pageListener.isFirstPage();
					}
				}
				this.currentPage=currentPage;
			}else{
				// With no data, the page resets to 1.
				currentPage=1;
			}
		}
		this.currentPage=currentPage;
		cursor=(currentPage-1)*pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		cursor=(currentPage-1)*pageSize;
	}
	
	public int getPageCount(){
		// This is the ceiling of size over pageSize: 12 items at 5 per page give 3 pages, 10 items
		// give 2, and an empty or null list gives 0.
		return (list!=null&&list.size()>0)?(list.size()%pageSize==0?list.size()/pageSize:list.size()/pageSize+1):0;
	}

	public boolean isAutoPaging() {
		return autoPaging;
	}

	public void setAutoPaging(boolean autoPaging) {
		this.autoPaging = autoPaging;
	}

	public PageListener getPageListener() {
		return pageListener;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag=tag;
	}
	
	/**
	 * setCurrentPage calls this when a requested page falls outside the range.
	 */
	public static interface PageListener{
		void isFirstPage();
		void isLastPage();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored rather than passed to BaseAdapter.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
	
}
