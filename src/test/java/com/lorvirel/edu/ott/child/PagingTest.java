/*
 * Unit tests of the page arithmetic in CommonAdapter and PackageAdapter: page counts, the slice a
 * page shows, page-relative item access, and clamping a current page that is out of range. A
 * single listener appends F or L to clamps for each callback, so the order of first-page and
 * last-page reports is checked as one string.
 */
package com.lorvirel.edu.ott.child;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorvirel.edu.ott.child.adapter.CommonAdapter;
import com.lorvirel.edu.ott.child.adapter.PackageAdapter;
import com.lorvirel.edu.ott.child.bean.Package;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The paging rules of CommonAdapter and of PackageAdapter, the home grid's adapter. */
public class PagingTest extends Host {
	/** Which clamps the adapter reported, in order: F for first page, L for last. */
	private final StringBuilder clamps = new StringBuilder();
	private final CommonAdapter.PageListener listener = new CommonAdapter.PageListener() {
		@Override
		public void isFirstPage() {
			clamps.append('F');
		}

		@Override
		public void isLastPage() {
			clamps.append('L');
		}
	};

	private CommonAdapter<Integer> common(int size) {
		// Only the paging logic is tested, so getView returns null.
		CommonAdapter<Integer> adapter = new CommonAdapter<Integer>(context) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < size; i++) {
			list.add(i);
		}
		adapter.setData(list);
		// At 5 a page, 12 items give pages of 5, 5 and 2.
		adapter.setPageSize(5);
		adapter.setPageListener(listener);
		return adapter;
	}

	/** A home grid adapter as MainActivity sets it up: 8 a page, a total count, the list. */
	private PackageAdapter packages(int size, int totalCount) {
		PackageAdapter adapter = new PackageAdapter(context);
		adapter.setPageListener(listener);
		adapter.setPageSize(8);
		List<Package> list = new ArrayList<Package>();
		for (int i = 0; i < size; i++) {
			Package p = new Package();
			p.setPid(String.valueOf(i));
			list.add(p);
		}
		adapter.setTotalCount(totalCount);
		adapter.setData(list);
		return adapter;
	}

	@Test
	public void commonAdapterShowsOnePageAndClampsThePage() {
		CommonAdapter<Integer> a = common(12);
		// ceil(12 / 5) = 3.
		assertEquals(3, a.getPageCount());
		a.setCurrentPage(3);
		// Page 3 holds items 10 and 11.
		assertEquals(2, a.getCount());
		// Position 2 is past the page's two items, so it gives null.
		assertNull(a.getItem(2));
		a.remove(0); // page-relative: item 10 goes
		assertEquals(Integer.valueOf(11), a.getItem(0));
		// Above the last page steps back one page, below the first goes to page 1.
		a.setCurrentPage(4);
		assertEquals(3, a.getCurrentPage());
		a.setCurrentPage(0);
		assertEquals(1, a.getCurrentPage());
		assertEquals("LF", clamps.toString());
		// A page emptied under the adapter is stepped back a page at a time.
		a.setCurrentPage(3);
		// Keeps items 0 to 3. Four items fit on one page, so page 3 is empty, and getCount steps
		// back through page 2 to page 1.
		a.getData().subList(4, a.getData().size()).clear();
		assertEquals(4, a.getCount());
		assertEquals(1, a.getCurrentPage());
		// An empty list has no pages and stays on page 1; without paging the page is kept as given.
		a.setData(new ArrayList<Integer>());
		// An empty list has no pages.
		assertEquals(0, a.getPageCount());
		a.setCurrentPage(5);
		assertEquals(1, a.getCurrentPage());
		a.setAutoPaging(false);
		a.setCurrentPage(5);
		// With auto paging off, the page is not clamped.
		assertEquals(5, a.getCurrentPage());
		assertEquals("LFLL", clamps.toString());
	}

	@Test
	public void packageAdapterCountsPagesByTotalAndByList() {
		PackageAdapter a = packages(45, 45);
		// The total page count comes from the server's count, 8 a page.
		for (int[] t : new int[][] { { 16, 2 }, { 17, 3 }, { 0, 0 }, { -1, 1 } }) {
			a.setTotalCount(t[0]);
			assertEquals(t[1], a.getTotalPage());
		}
		a.setTotalCount(45);
		// 45 items at 8 a page give 6 pages.
		assertEquals(6, a.getPageCount());
		a.setCurrentPage(6);
		// Page 6 holds 45 - 40 = 5 items, starting with pid 40.
		assertEquals(5, a.getCount());
		assertEquals("40", a.getItem(0).getPid());
		// An item without a price still binds.
		assertNotNull(a.getView(0, null, new GridView(context)));
		assertEquals(0, packages(0, 0).getPageCount());
	}

	@Test
	public void paddedModeCountsTwoMoreAfterThePageOne() {
		PackageAdapter a = packages(13, -1);
		assertEquals(2, a.getPageCount()); // 13 + 2 over 8
		// Page one shows a full 8, pids 0 to 7.
		assertEquals(8, a.getCount());
		assertEquals("7", a.getItem(7).getPid());
		a.setCurrentPage(2);
		// Page two shows pids 6 to 12, 7 items: the padding moves its start back from 8 to 6.
		assertEquals(7, a.getCount());
		assertEquals("6", a.getItem(0).getPid());
		// The padding counts on every page: 14 items make 16, still two pages.
		a.getData().add(new Package());
		a.setCurrentPage(3);
		assertEquals(2, a.getCurrentPage());
		assertEquals("L", clamps.toString());
	}
}
