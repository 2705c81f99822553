// Stand-in: a small replacement of the app's content server, listening on this machine only (127.0.0.1, port of ConstantUtil.SERVER), answering from stubs/server/data.json; also the payment plug-in's update check (payment.update), with its file in stubs/server/update/.
package com.lorvirel.edu.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * 缺少参数时回含“访问出错”的 JSON。分类的包按 kinds 字母循环生成：m=movie a=audio p=picture
 * s=merchandise x=app。订单只有测试调用 markPaid 才算已支付。Robolectric 每个沙箱各加载一次本类，
 * 所以收藏、播放记录和订单放在 System 属性里的一个 Map 中（只用 JDK 类型），端口只绑定一次。
 */
public class ContentServer implements HttpHandler {
	private static final String STATE_KEY = "lexue.server.state";
	private static final String KINDS = "mapsx";
	private static final String[] MEDIA = { "movie", "audio", "picture", "merchandise", "app" };
	private static ContentServer running;

	private final JSONObject data;
	// 分类按 keyid
	private final Map<String, JSONObject> classes = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> packagesByClass = new HashMap<String, List<JSONObject>>();
	private final Map<String, JSONObject> packages = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> classOfPid = new HashMap<String, JSONObject>();
	private final List<JSONObject> shop = new ArrayList<JSONObject>();
	// 跨沙箱共享："favourites 用户"、"history 用户"、"order 订单号"（用户|keyid）、"paid 订单号"、"bought 用户|keyid"、"last"、"seq"
	private final Map<String, Object> state;

	@SuppressWarnings("unchecked")
	public static ContentServer start() {
		Properties props = System.getProperties();
		synchronized (props) {
			if (running == null) {
				Object shared = props.get(STATE_KEY);
				try {
					running = new ContentServer(shared == null ? new HashMap<String, Object>() : (Map<String, Object>) shared);
					if (shared == null) {
						URI uri = URI.create(ConstantUtil.SERVER);
						HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort() == -1 ? 80 : uri.getPort()), 0);
						server.createContext("/", running);
						server.setExecutor(Executors.newCachedThreadPool());
						server.start();
						props.put(STATE_KEY, running.state);
					}
				} catch (IOException e) {
					throw new IllegalStateException("content server not started: " + e, e);
				}
			}
			return running;
		}
	}

	private ContentServer(Map<String, Object> state) throws IOException {
		this.state = state;
		data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
		JSONArray merch = data.getJSONArray("merchandise"), apps = data.getJSONArray("apps");
		for (int i = 0; i < merch.size(); i++) {
			shop.add(merchandisePackage(merch.getJSONObject(i).getString("id"), merch.getJSONObject(i)));
		}
		for (int c = 0; c < data.getJSONArray("classes").size(); c++) {
			JSONObject cls = data.getJSONArray("classes").getJSONObject(c);
			String id = cls.getString("id"), kinds = cls.getString("kinds");
			String age = data.getJSONObject("ages").getString(cls.getString("parentId"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			int[] seen = new int[KINDS.length()];
			for (int i = 0; i < cls.getIntValue("count"); i++) {
				int kind = KINDS.indexOf(kinds.charAt(i % kinds.length()));
				int j = seen[kind]++;
				String pid = id + String.format("%03d", i + 1);
				JSONObject p;
				if (kind == 3) {
					p = merchandisePackage(pid, merch.getJSONObject(j % merch.size()));
				} else if (kind == 4) {
					JSONObject app = (JSONObject) apps.getJSONObject(j % apps.size()).clone();
					p = pkg(pid, app.getString("title"), "app", "0");
					p.put("app", app);
				} else {
					JSONArray pool = data.getJSONObject("titles").getJSONArray(MEDIA[kind]);
					String title = pool.getString(j % pool.size()) + (j < pool.size() ? "" : String.valueOf(j / pool.size() + 1));
					p = pkg(pid, title, MEDIA[kind], cls.getBooleanValue("isFree") ? "0" : cls.getString("price"));
				}
				p.put("summary", p.getString("pname") + "，适合" + age + "宝宝。");
				list.add(p);
				packages.put(pid, p);
				classOfPid.put(pid, cls);
			}
			classes.put(cls.getString("keyid"), cls);
			packagesByClass.put(id, list);
		}
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject pkg(String pid, String name, String mediaProperty, String price) {
		return obj("pid", pid, "pname", name, "mediaProperty", mediaProperty, "poster", mediaProperty + ".png",
				"icon", mediaProperty + ".png", "price", price);
	}

	private static JSONObject merchandisePackage(String pid, JSONObject row) {
		JSONObject m = (JSONObject) row.clone();
		m.put("picture", "merchandise.png");
		m.put("url", ConstantUtil.PRE_URL_FOR_ANDROID + "shop_detail.ws?id=" + row.getString("id"));
		JSONObject p = pkg(pid, row.getString("name"), "merchandise", row.getString("price"));
		p.put("merchandise", m);
		return p;
	}

	/** 付费分类的价目表：原价 = 月价 × 月数，售价按折扣取整。 */
	private List<JSONObject> priceList(JSONObject cls) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray plans = data.getJSONArray("plans");
		for (int i = 0; i < plans.size(); i++) {
			JSONArray plan = plans.getJSONArray(i);
			int original = cls.getIntValue("price") * plan.getIntValue(1);
			double rate = plan.getDoubleValue(2);
			rows.add(obj("title", plan.getString(0), "price", String.valueOf(Math.round(original * rate)),
					"favorable", rate < 1 ? "原价" + original + "元" : "", "classKeyId", cls.getString("keyid"),
					"paymode", plan.getString(3)));
		}
		return rows;
	}

	private List<JSONObject> media(JSONObject p) {
		String mp = p.getString("mediaProperty"), pid = p.getString("pid");
		boolean movie = "movie".equals(mp);
		String ext = movie ? "mp4" : "mp3";
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int k = 1; k <= data.getIntValue(movie ? "videos" : "tracks"); k++) {
			list.add(obj("mid", pid + String.format("%02d", k), "name", p.getString("pname") + (movie ? " 第" + k + "集" : " 第" + k + "首"),
					"poster", p.getString("poster"), "format", ext, "cdnAddress", mp + "/" + pid + "/" + k + "." + ext));
		}
		return list;
	}

	/** 图文包的页（音频包取第一页作背景），最后一页没有说明。 */
	private List<JSONObject> pictures(JSONObject p) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		int n = data.getIntValue("pages");
		for (int k = 1; k <= n; k++) {
			list.add(obj("poster", "page" + ((k - 1) % 3 + 1) + ".png", "summary", k < n ? p.getString("pname") + "，第" + k + "页。" : ""));
		}
		return list;
	}

	/** 相关推荐：同分类中排在它后面的包（循环），不含它自己。 */
	private List<JSONObject> related(JSONObject p) {
		List<JSONObject> all = packagesByClass.get(classOfPid.get(p.getString("pid")).getString("id"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		int at = all.indexOf(p);
		for (int k = 1; k < all.size() && list.size() < data.getIntValue("related"); k++) {
			list.add(all.get((at + k) % all.size()));
		}
		return list;
	}

	private static JSONObject error(String why) {
		return obj("code", "-1", "msg", "访问出错：" + why);
	}

	private static JSONObject page(List<JSONObject> all, Map<String, String> q) {
		int size = Integer.parseInt(q.get("pageSize"));
		int from = Math.min(all.size(), Math.max(0, (Integer.parseInt(q.get("pageNo")) - 1) * size));
		return obj("info", new ArrayList<JSONObject>(all.subList(from, Math.min(all.size(), from + size))), "count", all.size());
	}

	private static JSONObject typed(JSONObject p, String type) {
		JSONObject copy = (JSONObject) p.clone();
		copy.put("type", type);
		return copy;
	}

	@SuppressWarnings("unchecked")
	private <T> T shared(String key, T empty) {
		if (!state.containsKey(key)) {
			state.put(key, empty);
		}
		return (T) state.get(key);
	}

	private Set<String> favs(String huanId) {
		return shared("favourites " + huanId, new LinkedHashSet<String>());
	}

	/** 缺少参数或没有这个产品包时抛出，应答“访问出错”。 */
	private void need(Map<String, String> q, String... names) {
		for (String n : names) {
			if (q.get(n) == null || q.get(n).isEmpty()) {
				throw new IllegalArgumentException("缺少参数 " + n);
			} else if (n.equals("pid") && !packages.containsKey(q.get(n))) {
				throw new IllegalArgumentException("没有产品包 " + q.get(n));
			}
		}
	}

	/** 算出一个接口的应答：String 原样发出，其余按 JSON 发出，null 表示没有这个接口或商品。 */
	private Object answer(String name, Map<String, String> q) {
		String huanId = q.get("huanId"), pid = q.get("pid");
		JSONObject p = pid == null ? null : packages.get(pid);
		switch (name) {
		case "ottchild_queryClassification.ws":
			need(q, "parentId");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : classes.values()) {
				if (c.getString("parentId").equals(q.get("parentId"))) {
					list.add(obj("id", c.get("id"), "name", c.get("name"), "keyid", c.get("keyid"), "isFree", c.get("isFree")));
				}
			}
			return list;
		case "ottchild_queryPackageByClassId.ws":
			need(q, "classId", "pageNo", "pageSize");
			return page(packagesByClass.get(q.get("classId")), q);
		case "ottchild_queryBabyPackageByClassId.ws":
			// 宝宝专区：用户的收藏；没有收藏时是本分类的推荐
			need(q, "classId");
			List<JSONObject> baby = new ArrayList<JSONObject>();
			for (String fav : favs(huanId)) {
				baby.add(typed(packages.get(fav), "enshrine"));
			}
			if (baby.isEmpty()) {
				for (JSONObject rec : packagesByClass.get(q.get("classId"))) {
					baby.add(typed(rec, "recommend"));
				}
			}
			return obj("info", baby);
		case "ottchild_queryBoundByPid.ws":
			need(q, "pid", "pageNo", "pageSize");
			return page(media(p), q);
		case "ottchild_queryPackageByPid.ws":
			need(q, "pid", "mediaProperty");
			String mp = q.get("mediaProperty"), keyid = classOfPid.get(pid).getString("keyid");
			if (!mp.equals(p.getString("mediaProperty"))) {
				return error("没有" + mp + "产品包 " + pid);
			}
			JSONObject r = obj("enshrine", favs(huanId).contains(pid) ? "0" : "-1",
					"deal", state.containsKey("bought " + huanId + "|" + keyid) ? "0" : "-1");
			if ("movie".equals(mp)) {
				r.put("boundPackageInfo", related(p));
			} else if ("audio".equals(mp)) {
				r.put("pictureInfo", pictures(p).subList(0, 1));
				r.put("info", media(p));
			} else if ("picture".equals(mp)) {
				r.put("info", pictures(p));
			}
			return r;
		case "ottchild_saveEnshrine.ws":
			need(q, "huanId", "pid");
			return favs(huanId).add(pid) ? "0" : "-1";
		case "ottchild_deleteEnshrine.ws":
			need(q, "huanId", "pid");
			return favs(huanId).remove(pid) ? "0" : "-1";
		case "ottchild_savePlayHistory.ws":
			need(q, "huanId", "pid");
			shared("history " + huanId, new ArrayList<String>()).add(pid);
			return "0";
		case "ottchild_queryShopPackageBySign.ws":
			need(q, "sign", "pageNo", "pageSize");
			return page(shop, q);
		case "ottchild_queryPosterByPid.ws":
			return obj("poster", ConstantUtil.PRE_URL_FOR_IMAGE + data.getString("poster"));
		case "ottchild_queryChannelOrder.ws":
			need(q, "classKeyId");
			return priceList(classes.get(q.get("classKeyId")));
		case "wxp_initHuanQRcode.ws":
			need(q, "huanId", "entityId", "price", "paymode");
			int seq = shared("seq", 0) + 1;
			String num = "HQ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", seq);
			state.put("seq", seq);
			state.put("order " + num, huanId + "|" + q.get("entityId"));
			state.put("last", num);
			return obj("status", "WAIT_SCAN_CODE", "orderNum", num, "qrcode", ConstantUtil.PRE_URL_FOR_IMAGE + "qrcode.png");
		case "wxp_queryHuanQRorder.ws":
			// 未支付：等待扫码；已支付：开通；没有这个订单：已关闭（超时）
			need(q, "orderNum");
			boolean open = state.containsKey("order " + q.get("orderNum")), paid = state.containsKey("paid " + q.get("orderNum"));
			return obj("orderStatus", paid ? "open" : "close", "payStatus", !open ? "03" : paid ? "00" : "02",
					"qrcodeStatus", !open ? "TRADE_CLOSED" : paid ? "TRADE_SUCCESS" : "WAIT_SCAN_CODE");
		case "sdk/isupdate":
			// 支付插件的更新检查：应答 update/ 下的插件文件及其 MD5
			need(q, "channelCode", "versionCode");
			try {
				File dex = new File("stubs/server/update/PaymentRealDex.jar");
				String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(dex.toPath()))));
				return obj("ret", "0001", "sdkVersions", Collections.singletonList(obj("filePath", ConstantUtil.DOWNLOAD_APK_URL_HOST + dex.getName(), "md5Str", md5)));
			} catch (IOException | NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		case "checkUpdate.ws":
			need(q, "versions");
			JSONObject u = (JSONObject) data.getJSONObject("update").clone();
			u.put("cdnaddress", ConstantUtil.DOWNLOAD_APK_URL_HOST + u.remove("file"));
			return u;
		case "shop_detail.ws":
			need(q, "id");
			for (JSONObject s : shop) {
				JSONObject m = s.getJSONObject("merchandise");
				if (m.getString("id").equals(q.get("id"))) {
					return "<html><head><meta charset=\"utf-8\"><title>" + m.getString("name") + "</title></head><body><h1>"
							+ m.getString("name") + "</h1><p>￥" + m.getString("price") + "</p></body></html>";
				}
			}
		}
		return null;
	}

	/** 最近开出的订单号，没有时为 null。 */
	public String lastOrderNum() {
		synchronized (state) {
			return (String) state.get("last");
		}
	}

	/** 测试自己把订单标为已支付，该用户随即买下订单的分类；没有这个订单时返回 false。 */
	public boolean markPaid(String orderNum) {
		synchronized (state) {
			Object bought = state.get("order " + orderNum);
			if (bought != null) {
				state.put("paid " + orderNum, true);
				state.put("bought " + bought, true);
			}
			return bought != null;
		}
	}

	/** 该用户上报过的播放记录（产品包号，按上报顺序）。 */
	public List<String> playHistory(String huanId) {
		synchronized (state) {
			return new ArrayList<String>(shared("history " + huanId, new ArrayList<String>()));
		}
	}

	/** 该用户当前的收藏（产品包号，按收藏顺序）。 */
	public List<String> favourites(String huanId) {
		synchronized (state) {
			return new ArrayList<String>(favs(huanId));
		}
	}

	/** 清空收藏、播放记录、订单和购买；订单号照旧往后排。 */
	public void reset() {
		synchronized (state) {
			state.keySet().retainAll(Collections.singleton("seq"));
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String rel = ex.getRequestURI().getPath().substring(1);
			Object a = null;
			if (rel.startsWith("ott/") || rel.equals("update/checkUpdate.ws") || rel.equals("api/sdk/isupdate")) {
				try {
					Map<String, String> q = params(ex);
					synchronized (state) {
						a = answer(rel.substring(rel.indexOf('/') + 1), q);
					}
				} catch (RuntimeException e) {
					a = error(e instanceof IllegalArgumentException ? e.getMessage() : "参数有误 " + e);
				}
			} else if (!rel.contains("..") && rel.matches("(images|update)/.+") && new File("stubs/server", rel).isFile()) {
				serveFile(ex, Files.readAllBytes(new File("stubs/server", rel).toPath()), rel);
				return;
			}
			if (a == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (a instanceof String) {
				String s = (String) a;
				send(ex, 200, (s.startsWith("<") ? "text/html" : "text/plain") + ";charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(a).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** 查询串和 urlencoded 表单体里的参数，后出现的同名参数覆盖前面的。 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	/** images/、update/ 下的文件，支持 "Range: bytes=N-" 续传。 */
	private static void serveFile(HttpExchange ex, byte[] b, String rel) throws IOException {
		String type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range != null && range.matches("bytes=\\d+-\\d*") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : -1;
		if (from >= b.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			send(ex, 416, type, new byte[0]);
		} else if (from >= 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			send(ex, 206, type, Arrays.copyOfRange(b, from, b.length));
		} else {
			send(ex, 200, type, b);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
