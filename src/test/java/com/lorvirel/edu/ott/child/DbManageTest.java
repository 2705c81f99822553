package com.lorvirel.edu.ott.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvirel.edu.ott.child.bean.HistoryJson;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.dbmanage.DbManageImpl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: watch history, favourites and cached replies kept through the content provider. */
@RunWith(RobolectricTestRunner.class)
public class DbManageTest {
	private DbManageImpl db = DbManageImpl.getInstance(RuntimeEnvironment.getApplication());

	private static Package pkg(String pid, String name, String user) {
		Package p = new Package();
		p.setPid(pid);
		p.setPname(name);
		p.setMediaProperty("movie");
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

	private static HistoryJson reply(String url, String body) {
		HistoryJson hj = new HistoryJson();
		hj.setRequestUrl(url);
		hj.setResultJson(body);
		hj.setUpdateTime("1");
		return hj;
	}

	@Test
	public void keepsHistoryFavouritesAndCachedReplies() {
		db.saveHistoryInfo(pkg("30101001", "动物世界", "0-1"));
		assertEquals("30101001 动物世界;", pids(db.getAllHistoryInfos("0-1")));
		assertEquals("0-1", db.getHistoryInfo("30101001").getSign());

		db.saveFavoriteInfo(pkg("30101002", "摇篮曲", null));
		db.saveFavoriteInfo(pkg("30101003", "认识水果", null));
		assertEquals("30101002 摇篮曲;30101003 认识水果;", pids(db.getAllFavoriteInfos()));
		db.removeFavoriteInfo("30101002");
		assertNull(db.getFavoriteInfo("30101002"));
		assertEquals("认识水果", db.getFavoriteInfo("30101003").getPname());

		db.insertHistoryJson(reply("u/classes", "[{\"id\":\"30101\"}]"));
		assertEquals("[{\"id\":\"30101\"}]", db.getHistoryJsonStrByRequestUrl("u/classes"));
	}

	@Test
	public void historyIsOneRowPerPidAndUserNewestFirst() throws InterruptedException {
		db.saveHistoryInfo(pkg("30101001", "动物世界", "0-1"));
		Thread.sleep(10); // the view time is the wall clock's
		db.saveHistoryInfo(pkg("30101002", "摇篮曲", "0-1"));
		db.saveHistoryInfo(pkg("30101001", "动物世界", "1-3"));
		assertEquals("30101002 摇篮曲;30101001 动物世界;", pids(db.getAllHistoryInfos("0-1")));
		Thread.sleep(10);
		db.saveHistoryInfo(pkg("30101001", "动物世界2", "0-1"));
		assertEquals("30101001 动物世界2;30101002 摇篮曲;", pids(db.getAllHistoryInfos("0-1")));
		assertEquals("30101001 动物世界;", pids(db.getAllHistoryInfos("1-3")));
	}

	@Test
	public void aCachedReplyIsUpdatedInPlaceAndIgnoredWhenItHoldsTheErrorText() {
		assertEquals(0, db.updateHistoryJson(reply("u/p", "{\"count\":1}")));
		db.insertHistoryJson(reply("u/p", "{\"count\":1}"));
		assertEquals(1, db.updateHistoryJson(reply("u/p", "{\"count\":2}")));
		assertEquals("{\"count\":2}", db.getHistoryJsonStrByRequestUrl("u/p"));

		String error = "{\"code\":\"-1\",\"msg\":\"访问出错：缺少参数 pid\"}";
		assertEquals(1, db.updateHistoryJson(reply("u/p", error)));
		assertEquals(error, db.getHistoryJsonByRequestUrl("u/p").getResultJson());
		assertNull(db.getHistoryJsonStrByRequestUrl("u/p"));
	}
}
