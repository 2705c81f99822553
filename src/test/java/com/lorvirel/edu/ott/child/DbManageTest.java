/*
 * Tests of DbManageImpl's favourites and watch history through its singleton: saving, listing,
 * removing, and replacing a row per pid and user. pids() folds a list into "pid name;" pairs, so
 * one string comparison checks both the order and the content.
 */
package com.lorvirel.edu.ott.child;

import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.dbmanage.DbManageImpl;

import java.util.List;

import org.junit.Test;

/** Watch history and favourites kept through the content provider (cached replies: HomeTest). */
public class DbManageTest extends Host {
	/**
	 * The assertions compare whole lists, so the store must hold nothing else when each test
	 * starts.
	 */
	private DbManageImpl db = DbManageImpl.getInstance(context);

	private static Package pkg(String pid, String name, String user) {
		Package p = new Package();
		p.setPid(pid);
		p.setPname(name);
		p.setMediaProperty("movie");
		// The sign holds the user, the age group, that a history row is kept under; favourites
		// pass null.
		p.setSign(user);
		return p;
	}

	private static String pids(List<Package> list) {
		StringBuilder sb = new StringBuilder();
		for (Package p : list) {
			sb.append(p.getPid()).append(' ').append(p.getPname()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void favouritesAreKeptAndRemoved() {
		db.saveFavoriteInfo(pkg("30101002", "摇篮曲", null));
		db.saveFavoriteInfo(pkg("30101003", "认识水果", null));
		assertEquals("30101002 摇篮曲;30101003 认识水果;", pids(db.getAllFavoriteInfos()));
		db.removeFavoriteInfo("30101002");
		assertNull(db.getFavoriteInfo("30101002"));
		assertEquals("认识水果", db.getFavoriteInfo("30101003").getPname());
	}

	@Test
	public void historyIsOneRowPerPidAndUserNewestFirst() throws InterruptedException {
		db.saveHistoryInfo(pkg("30101001", "动物世界", "0-1"));
		Thread.sleep(10); // the view time is the wall clock's
		db.saveHistoryInfo(pkg("30101002", "摇篮曲", "0-1"));
		// The same pid under user 1-3 is a separate row and does not change the 0-1 list.
		db.saveHistoryInfo(pkg("30101001", "动物世界", "1-3"));
		assertEquals("30101002 摇篮曲;30101001 动物世界;", pids(db.getAllHistoryInfos("0-1")));
		Thread.sleep(10);
		// Saving pid 30101001 again for 0-1 replaces its row, with the new name, and moves it to
		// the front because its view time is now the newest.
		db.saveHistoryInfo(pkg("30101001", "动物世界2", "0-1"));
		assertEquals("30101001 动物世界2;30101002 摇篮曲;", pids(db.getAllHistoryInfos("0-1")));
		assertEquals("30101001 动物世界;", pids(db.getAllHistoryInfos("1-3")));
	}
}
