/*
 * Grid whose items rotate in place: next moves the adapter's first item to the end, prev moves the
 * last item to the front, and the adapter is then told to redraw.
 */
package com.lorvirel.edu.ott.child.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.lorvirel.edu.ott.child.adapter.CommonAdapter;

import java.util.List;

public class ScrollGridView extends GridView implements ScrollerBox.Scroller{
	 public boolean falg = true;
	 private CommonAdapter<Object> adapter;
	public ScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void next() {
		// falg is cleared by both next and prev; nothing here sets it back to true.
		falg = false;
		if (adapter == null)
			adapter = (CommonAdapter<Object>) getAdapter();
		List<Object> list = adapter.getData();
		// Example: [A, B, C] becomes [B, C, A]; an empty list is left as is, but the adapter is
		// still notified.
		if (list.size() > 0) {
			Object obj = list.remove(0);
			list.add(obj);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void prev() {
		falg = false;
		if (adapter == null)
			adapter = (CommonAdapter<Object>) getAdapter();
		List<Object> list = adapter.getData();
		if (list.size() > 0) {
			Object obj = list.remove(list.size() - 1);
			list.add(0, obj);
		}
		adapter.notifyDataSetChanged();
	}
}
