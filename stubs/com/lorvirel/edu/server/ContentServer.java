// Stand-in: a small replacement of the app's content server, listening on this machine only (127.0.0.1, port of ConstantUtil.SERVER), answering from stubs/server/data.json.
package com.lorvirel.edu.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 内容服务器的小型替代：每个应答都由数据文件和请求参数（查询串与表单体）算出，
 * 缺少应答所需的参数时回一个含“访问出错”的 JSON。分类的包按 kinds 字母循环生成：
 * m=movie a=audio p=picture s=merchandise x=app。收藏、播放记录、订单和购买只存在内存里。
 * 二维码支付是计费替身：订单总是未支付，只有测试调用 markPaid 才会变成已支付。
 * Robolectric 每个沙箱各加载一次本类，所以这些状态（只用 JDK 类型）放在 System 属性里，
 * 整个 JVM 只绑定一次端口。
 */
public class ContentServer implements HttpHandler {
	private static final String STATE_KEY = "lexue.server.state";
	private static final String KINDS = "mapsx";
	private static final String[] MEDIA = { "movie", "audio", "picture", "merchandise", "app" };
	// 每个接口和它的应答必需的参数
	private static final String[] NEEDS = { "ottchild_queryClassification.ws parentId",
			"ottchild_queryPackageByClassId.ws classId pageNo pageSize", "ottchild_queryBabyPackageByClassId.ws classId",
			"ottchild_queryBoundByPid.ws pid pageNo pageSize", "ottchild_queryPackageByPid.ws pid mediaProperty",
			"ottchild_saveEnshrine.ws huanId pid", "ottchild_deleteEnshrine.ws huanId pid",
			"ottchild_savePlayHistory.ws huanId pid", "ottchild_queryShopPackageBySign.ws sign pageNo pageSize",
			"ottchild_queryPosterByPid.ws", "ottchild_queryChannelOrder.ws classKeyId",
			"wxp_initHuanQRcode.ws huanId entityId price paymode", "wxp_queryHuanQRorder.ws orderNum",
			"checkUpdate.ws versions", "shop_detail.ws id" };
	private static ContentServer running;

	private final JSONObject data;
	private final File dataDir;
	private final String base;
	private final Map<String, JSONObject> classes = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> packagesByClass = new HashMap<String, List<JSONObject>>();
	private final Map<String, JSONObject> packages = new HashMap<String, JSONObject>();
	private final Map<String, String> classOfPid = new HashMap<String, String>();
	private final List<JSONObject> shop = new ArrayList<JSONObject>();
	// 跨沙箱共享的状态
	private final Map<String, Object> state;
	private final Map<String, Set<String>> favourites;
	private final Map<String, List<String>> history;
	private final Map<String, Map<String, String>> orders;
	private final Set<String> bought;
	private final AtomicInteger seq;

	/** 启动服务器（每个 JVM 只绑定一次），返回运行中的实例。 */
	public static ContentServer start() {
		Properties props = System.getProperties();
		synchronized (props) {
			if (running == null) {
				try {
					running = new ContentServer(props);
				} catch (IOException e) {
					throw new IllegalStateException("content server not started: " + e, e);
				}
			}
			return running;
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("content server listening at " + ConstantUtil.SERVER);
	}

	@SuppressWarnings("unchecked")
	private ContentServer(Properties props) throws IOException {
		URI uri = URI.create(ConstantUtil.SERVER);
		base = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		dataDir = new File(System.getProperty("lexue.data", "stubs/server"));
		data = JSON.parseObject(new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()), StandardCharsets.UTF_8));
		build();
		Map<String, Object> shared = (Map<String, Object>) props.get(STATE_KEY);
		if (shared == null) {
			shared = new HashMap<String, Object>();
			shared.put("favourites", new HashMap<String, Set<String>>());
			shared.put("history", new HashMap<String, List<String>>());
			shared.put("orders", new HashMap<String, Map<String, String>>());
			shared.put("bought", new HashSet<String>());
			shared.put("seq", new AtomicInteger());
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort() == -1 ? 80 : uri.getPort()), 0);
			server.createContext("/", this);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			shared.put("server", server);
			props.put(STATE_KEY, shared);
		}
		state = shared;
		favourites = (Map<String, Set<String>>) state.get("favourites");
		history = (Map<String, List<String>>) state.get("history");
		orders = (Map<String, Map<String, String>>) state.get("orders");
		bought = (Set<String>) state.get("bought");
		seq = (AtomicInteger) state.get("seq");
	}

	private void build() {
		JSONArray merch = data.getJSONArray("merchandise"), apps = data.getJSONArray("apps");
		JSONObject titles = data.getJSONObject("titles");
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
					app.put("poster", "app.png");
					app.put("icon", "app.png");
					p = pkg(pid, app.getString("title"), "app", "0");
					p.put("app", app);
				} else {
					JSONArray pool = titles.getJSONArray(MEDIA[kind]);
					String title = pool.getString(j % pool.size()) + (j < pool.size() ? "" : String.valueOf(j / pool.size() + 1));
					p = pkg(pid, title, MEDIA[kind], cls.getBooleanValue("isFree") ? "0" : cls.getString("price"));
				}
				p.put("summary", p.getString("pname") + "，适合" + age + "宝宝。");
				list.add(p);
				packages.put(pid, p);
				classOfPid.put(pid, id);
			}
			classes.put(id, cls);
			packagesByClass.put(id, list);
		}
	}

	/** 按键值对依次建一个 JSON 对象。 */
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

	private JSONObject classByKey(String keyid) {
		for (JSONObject c : classes.values()) {
			if (c.getString("keyid").equals(keyid)) {
				return c;
			}
		}
		return null;
	}

	/** 付费分类的价目表：原价 = 月价 × 月数，售价按折扣取整；免费分类没有价目。 */
	private List<JSONObject> priceList(JSONObject cls) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (cls.getBooleanValue("isFree")) {
			return rows;
		}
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

	/** 影片包的视频或音频包的曲目，按包号确定地生成。 */
	private List<JSONObject> media(JSONObject p) {
		String mp = p.getString("mediaProperty"), pid = p.getString("pid");
		boolean movie = "movie".equals(mp);
		int n = movie ? data.getIntValue("videos") : "audio".equals(mp) ? data.getIntValue("tracks") : 0;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int k = 1; k <= n; k++) {
			String ext = movie ? "mp4" : "mp3";
			list.add(obj("id", pid + "-" + k, "mid", pid + String.format("%02d", k), "pid", pid,
					"name", p.getString("pname") + (movie ? " 第" + k + "集" : " 第" + k + "首"), "poster", p.getString("poster"),
					"format", ext, "cdnAddress", mp + "/" + pid + "/" + k + "." + ext, "tpsId", pid + "-" + k, "ordernum", String.valueOf(k)));
		}
		return list;
	}

	/** 图文包的图片（音频包取第一张作背景），最后一页没有说明。 */
	private List<JSONObject> pictures(JSONObject p) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		int n = data.getIntValue("pages");
		for (int k = 1; k <= n; k++) {
			JSONObject pic = pkg(p.getString("pid") + "-" + k, p.getString("pname") + " " + k, "picture", "0");
			pic.put("poster", "page" + ((k - 1) % 3 + 1) + ".png");
			pic.put("summary", k < n ? p.getString("pname") + "，第" + k + "页。" : "");
			list.add(pic);
		}
		return list;
	}

	/** 相关推荐：同分类中排在它后面的包（循环），不含它自己。 */
	private List<JSONObject> related(JSONObject p) {
		List<JSONObject> all = packagesByClass.get(classOfPid.get(p.getString("pid")));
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

	private Set<String> favs(String huanId) {
		if (!favourites.containsKey(huanId)) {
			favourites.put(huanId, new LinkedHashSet<String>());
		}
		return favourites.get(huanId);
	}

	/** 算出一个接口的应答：String 原样发出，其余按 JSON 发出，null 表示没有这个接口。 */
	private Object answer(String name, Map<String, String> q) {
		String[] needs = null;
		for (String n : NEEDS) {
			if (n.split(" ")[0].equals(name)) {
				needs = n.split(" ");
			}
		}
		for (int i = 1; needs != null && i < needs.length; i++) {
			if (q.get(needs[i]) == null || q.get(needs[i]).isEmpty()) {
				return error("缺少参数 " + needs[i]);
			}
		}
		String huanId = q.get("huanId"), pid = q.get("pid");
		JSONObject p = pid == null ? null : packages.get(pid);
		if (needs == null) {
			return null;
		} else if (name.equals("ottchild_queryClassification.ws")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : classes.values()) {
				if (c.getString("parentId").equals(q.get("parentId"))) {
					list.add(obj("id", c.get("id"), "name", c.get("name"), "keyid", c.get("keyid"), "isFree", c.get("isFree"),
							"parentId", c.get("parentId")));
				}
			}
			int n = q.containsKey("pageSize") ? Integer.parseInt(q.get("pageSize")) : list.size();
			return list.subList(0, Math.min(n, list.size()));
		} else if (name.equals("ottchild_queryPackageByClassId.ws")) {
			List<JSONObject> list = packagesByClass.get(q.get("classId"));
			return list == null ? error("没有分类 " + q.get("classId")) : page(list, q);
		} else if (name.equals("ottchild_queryBabyPackageByClassId.ws")) {
			// 宝宝专区：用户的收藏；没有收藏时是本分类的推荐
			List<JSONObject> recommend = packagesByClass.get(q.get("classId"));
			if (recommend == null) {
				return error("没有分类 " + q.get("classId"));
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String fav : favs(huanId)) {
				list.add(typed(packages.get(fav), "enshrine"));
			}
			if (list.isEmpty()) {
				for (JSONObject rec : recommend) {
					list.add(typed(rec, "recommend"));
				}
			}
			return obj("info", list, "count", list.size());
		} else if (name.equals("ottchild_queryBoundByPid.ws")) {
			return p == null ? error("没有产品包 " + pid) : page(media(p), q);
		} else if (name.equals("ottchild_queryPackageByPid.ws")) {
			String mp = q.get("mediaProperty");
			if (p == null || !mp.equals(p.getString("mediaProperty"))) {
				return error("没有" + mp + "产品包 " + pid);
			}
			JSONObject r = obj("packageInfo", p, "enshrine", favs(huanId).contains(pid) ? "0" : "-1",
					"deal", bought.contains(huanId + "|" + classes.get(classOfPid.get(pid)).getString("keyid")) ? "0" : "-1");
			if ("movie".equals(mp)) {
				r.put("boundPackageInfo", related(p));
			} else if ("audio".equals(mp)) {
				r.put("pictureInfo", pictures(p).subList(0, 1));
				r.put("info", media(p));
				r.put("count", media(p).size());
			} else if ("picture".equals(mp)) {
				r.put("info", pictures(p));
			}
			return r;
		} else if (name.equals("ottchild_saveEnshrine.ws") || name.equals("ottchild_deleteEnshrine.ws")) {
			if (p == null) {
				return error("没有产品包 " + pid);
			}
			return (name.equals("ottchild_saveEnshrine.ws") ? favs(huanId).add(pid) : favs(huanId).remove(pid)) ? "0" : "-1";
		} else if (name.equals("ottchild_savePlayHistory.ws")) {
			if (p == null) {
				return "-1";
			}
			if (!history.containsKey(huanId)) {
				history.put(huanId, new ArrayList<String>());
			}
			history.get(huanId).add(pid);
			return "0";
		} else if (name.equals("ottchild_queryShopPackageBySign.ws")) {
			return page("store".equals(q.get("sign")) ? shop : new ArrayList<JSONObject>(), q);
		} else if (name.equals("ottchild_queryPosterByPid.ws")) {
			return obj("poster", ConstantUtil.PRE_URL_FOR_IMAGE + data.getString("poster"));
		} else if (name.equals("ottchild_queryChannelOrder.ws")) {
			JSONObject cls = classByKey(q.get("classKeyId"));
			return cls == null ? error("没有分类 " + q.get("classKeyId")) : priceList(cls);
		} else if (name.equals("wxp_initHuanQRcode.ws")) {
			return openOrder(q);
		} else if (name.equals("wxp_queryHuanQRorder.ws")) {
			// 未支付：等待扫码；已支付：开通；没有这个订单：已关闭（超时）
			Map<String, String> order = orders.get(q.get("orderNum"));
			boolean paid = order != null && "1".equals(order.get("paid"));
			return obj("orderNum", q.get("orderNum"), "orderStatus", paid ? "open" : "close",
					"payStatus", order == null ? "03" : paid ? "00" : "02",
					"qrcodeStatus", order == null ? "TRADE_CLOSED" : paid ? "TRADE_SUCCESS" : "WAIT_SCAN_CODE");
		} else if (name.equals("checkUpdate.ws")) {
			JSONObject u = (JSONObject) data.getJSONObject("update").clone();
			u.put("cdnaddress", ConstantUtil.DOWNLOAD_APK_URL_HOST + u.remove("file"));
			return u;
		}
		for (JSONObject s : shop) {
			JSONObject m = s.getJSONObject("merchandise");
			if (m.getString("id").equals(q.get("id"))) {
				return "<html><head><meta charset=\"utf-8\"><title>" + m.getString("name") + "</title></head><body><h1>"
						+ m.getString("name") + "</h1><p>￥" + m.getString("price") + "</p></body></html>";
			}
		}
		return error("没有商品 " + q.get("id"));
	}

	/** 二维码订单：核对分类和价目后开一个新订单，状态为等待扫码。 */
	private Object openOrder(Map<String, String> q) {
		JSONObject cls = classByKey(q.get("entityId"));
		boolean priced = false;
		for (JSONObject row : cls == null ? new ArrayList<JSONObject>() : priceList(cls)) {
			priced |= row.getString("paymode").equals(q.get("paymode")) && row.getString("price").equals(q.get("price"));
		}
		if (!priced) {
			return error("没有这个价格 " + q.get("entityId") + " " + q.get("paymode") + " " + q.get("price"));
		}
		String num = "HQ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", seq.incrementAndGet());
		Map<String, String> order = new HashMap<String, String>(q);
		order.put("paid", "0");
		orders.put(num, order);
		state.put("last", num);
		return obj("code", "01", "status", "WAIT_SCAN_CODE", "orderNum", num, "qrcode", ConstantUtil.PRE_URL_FOR_IMAGE + "qrcode.png");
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
			Map<String, String> order = orders.get(orderNum);
			if (order != null) {
				order.put("paid", "1");
				bought.add(order.get("huanId") + "|" + order.get("entityId"));
			}
			return order != null;
		}
	}

	/** 该用户上报过的播放记录（产品包号，按上报顺序）。 */
	public List<String> playHistory(String huanId) {
		synchronized (state) {
			return history.containsKey(huanId) ? new ArrayList<String>(history.get(huanId)) : new ArrayList<String>();
		}
	}

	/** 该用户当前的收藏（产品包号，按收藏顺序）。 */
	public List<String> favourites(String huanId) {
		synchronized (state) {
			return new ArrayList<String>(favs(huanId));
		}
	}

	/** 清空收藏、播放记录、订单和购买。 */
	public void reset() {
		synchronized (state) {
			favourites.clear();
			history.clear();
			orders.clear();
			bought.clear();
			state.remove("last");
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String rel = path.startsWith(base) ? path.substring(base.length()) : path;
			if (rel.startsWith("ott/") || rel.equals("update/checkUpdate.ws")) {
				Object a;
				try {
					Map<String, String> q = params(ex);
					synchronized (state) {
						a = answer(rel.substring(rel.indexOf('/') + 1), q);
					}
				} catch (RuntimeException e) {
					a = error("参数格式错误 " + e.getMessage());
				}
				if (a == null) {
					send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
				} else if (a instanceof String) {
					String s = (String) a;
					send(ex, 200, (s.startsWith("<") ? "text/html" : "text/plain") + ";charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(a).getBytes(StandardCharsets.UTF_8));
				}
			} else {
				serveFile(ex, rel);
			}
		} finally {
			ex.close();
		}
	}

	/** 查询串和 urlencoded 表单体里的参数，后出现的同名参数覆盖前面的。 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery() + "&" + new String(body.toByteArray(), StandardCharsets.UTF_8);
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	/** images/、update/、cdn/ 下的文件，支持 "Range: bytes=N-" 续传。 */
	private void serveFile(HttpExchange ex, String rel) throws IOException {
		File f = new File(dataDir, rel);
		if (rel.contains("..") || !rel.matches("(images|update|cdn)/.+") || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] b = Files.readAllBytes(f.toPath());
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
