/*
 * Stand-in for the app's backend (www.stockapp.example, plus the update file on dev.app-updates.example),
 * for tests and for trying the app by hand. Plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443;
 * the app's host names reach it through stubs/hosts. State is kept in memory, starting from
 * stubs/data/seed.json, and every answer is computed from that state.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
	static final String HOST = "http://www.stockapp.example";
	static final String COOKIE = "SID";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Pattern ID_PATH = Pattern.compile("(/.+/)(\\d{1,9})");
	static final Random RANDOM = new Random();

	private static boolean started;
	private static Set<String> failing = new HashSet<>();	// 模拟故障：这些路径开头的请求都答 500
	private static List<String> cleartext = new ArrayList<>();	// 走明文 HTTP 的接口请求（图片除外）
	private static int uploadSeq;	// 上传头像的编号，重置后也不回头，每次上传一个新地址
	private static Db db;
	private static int n;			// 交易日数，最后一天是今天
	private static LocalDate[] days;
	private static Map<Integer, St> st;

	// ---- 数据，字段名即 seed.json 的键 ----
	static class Db {
		List<Stk> stocks;
		List<Plate> plates;
		LinkedHashMap<String, double[]> indexes;
		List<User> users;
		List<Motif> motifs;
		List<int[]> follows;		// [userId, motifId]，越靠后越新
		List<int[]> likes;			// [userId, motifId, daysAgo]
		List<Comment> comments;		// 按时间先后
		List<Map<String, String>> notices;
		List<Msg> messages;
		List<String> slides;
		Ver version;
		List<Map<String, String>> shares = new ArrayList<>();
		Map<String, byte[]> uploads = new HashMap<>();
	}

	static class Stk {
		int stockId, transStatus;
		String code, name, securityType;
		double[] closes;						// 每个交易日的收盘价
		LinkedHashMap<String, Double> ticks;	// 今天的分时价 "HH:mm" -> 价格
	}

	static class Plate {
		int id;
		String plateName, plateSimpleName, plateProperty, label;
		List<Integer> stocks;
	}

	static class User {
		int id;
		String name, password, picture, shenhua = "-1";
		boolean wxBound;
	}

	static class Comp {
		int daysAgo;
		String time;
		LinkedHashMap<Integer, Integer> stocks;	// stockId -> 权重(%)
	}

	static class Motif {
		int id, owner, daysAgo;
		String title, time, photo = "";
		List<String> labels = new ArrayList<>();
		boolean withdrawn;
		List<Comp> history;		// 调仓历史，第一条是创建时的组合
		Comp pending;			// 尚未生效的调仓
		Map<Integer, String> dayComments = new HashMap<>();	// daysAgo -> 当日评论
	}

	static class Comment {
		int motif, user, daysAgo;
		String time, content;
	}

	static class Msg {
		int id, user, daysAgo;
		String time, content;
		boolean read;
	}

	static class Ver {
		int versionCode;
		String versionName, downloadUrl, updateLog;
	}

	static class St {
		double y, five, cur, vol;
		int rank, fiveRank;
		List<Double> cum = new ArrayList<>();	// 创建后每个交易日收盘时的累计收益(%)
	}

	record Raw(byte[] bytes, String type) {
	}

	// ---- 启动与控制 ----

	/**
	 * 启动服务（每个 JVM 一次），HTTP 127.0.0.1:80，HTTPS 127.0.0.1:443
	 */
	public static synchronized void start() {
		if (started)
			return;
		reset();
		Exception[] err = new Exception[1];
		// 在守护线程里创建服务，HttpServer 的分发线程随之是守护线程，JVM 可以退出
		Thread t = new Thread(() -> {
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				for (HttpServer s : new HttpServer[] { http, https }) {
					s.createContext("/", Backend::handle);
					s.setExecutor(Executors.newFixedThreadPool(4, r -> {
						Thread d = new Thread(r, "backend");
						d.setDaemon(true);
						return d;
					}));
					s.start();
				}
			} catch (Exception e) {
				err[0] = e;
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (err[0] != null)
			throw new IllegalStateException("backend did not start", err[0]);
		started = true;
	}

	/**
	 * 回到种子数据的状态
	 */
	public static synchronized void reset() {
		try (Reader r = Files.newBufferedReader(Paths.get("stubs/data/seed.json"), UTF_8)) {
			db = GSON.fromJson(r, Db.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		failing.clear();
		cleartext.clear();
		n = db.stocks.get(0).closes.length;
		// 今天的收盘价就是最后一笔分时价
		for (Stk s : db.stocks)
			if (s.ticks != null && !s.ticks.isEmpty())
				s.closes[n - 1] = new ArrayList<>(s.ticks.values()).get(s.ticks.size() - 1);
	}

	/**
	 * 修改更新文件里发布的版本号
	 */
	public static synchronized void setPublishedVersion(int versionCode) {
		db.version.versionCode = versionCode;
		db.version.versionName = "1." + (versionCode - 1);
	}

	/**
	 * 之后以这些前缀开头的路径都答 500，如同网络或服务出错（"/" 即全部）；reset 后恢复
	 */
	public static synchronized void fail(String... pathPrefixes) {
		failing.addAll(List.of(pathPrefixes));
	}

	/**
	 * 重置以来走明文 HTTP 的接口路径
	 */
	public static synchronized List<String> cleartext() {
		return new ArrayList<>(cleartext);
	}

	/**
	 * 记下的分享
	 */
	public static synchronized List<Map<String, String>> shares() {
		return new ArrayList<>(db.shares);
	}

	public static void main(String[] a) throws InterruptedException {
		start();
		System.out.println("backend on http://127.0.0.1:80 and https://127.0.0.1:443");
		Thread.currentThread().join();
	}

	private static SSLContext sslContext() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/tls/keystore.p12")) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---- HTTP ----

	static void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Object out;
			synchronized (Backend.class) {
				out = serve(ex, body);
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] b;
			String type;
			if (out instanceof Raw) {
				b = ((Raw) out).bytes();
				type = ((Raw) out).type();
			} else if (out instanceof String) {
				b = ((String) out).getBytes(UTF_8);
				type = "text/plain; charset=UTF-8";
			} else {
				b = GSON.toJson(out).getBytes(UTF_8);
				type = "application/json; charset=UTF-8";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static Object serve(HttpExchange ex, byte[] body) throws IOException {
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> parts = new HashMap<>();
		decode(ex.getRequestURI().getRawQuery(), p);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
			multipart(body, ct, parts);
		else
			decode(new String(body, UTF_8), p);
		User me = session(ex);
		String path = ex.getRequestURI().getPath();
		if (failing.stream().anyMatch(path::startsWith))
			throw new IOException("failing on purpose: " + path);
		if (path.startsWith("/static/"))
			return file(path);
		// 交易日与收益由当前数据算出，图片之外的每个请求重新计算
		days = tradingDays();
		st = stats();
		if (!(ex instanceof HttpsExchange))
			cleartext.add(path);
		String route = path;
		int id = 0;
		Matcher mt = ID_PATH.matcher(path);
		if (mt.matches()) {
			route = mt.group(1);
			id = Integer.parseInt(mt.group(2));
		}
		Motif m = motif(id);
		switch (route) {
		// ---- 账户 ----
		case "/user/exists":
			return String.valueOf(user(p.get("userName")) != null);
		case "/user/registUser": {
			String name = p.getOrDefault("userName", ""), pwd = p.getOrDefault("password", "");
			if (name.length() < 3 || user(name) != null)
				return "-2";
			if (pwd.length() < 8)
				return "-3";
			User u = new User();
			u.id = db.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
			u.name = name;
			u.password = pwd;
			db.users.add(u);
			return "0";
		}
		case "/user/loginEmail": {
			User u = user(p.get("userName"));
			if (u == null || !u.password.equals(p.get("password")))
				return "-2";
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token(u) + "; Path=/");
			return "0";
		}
		case "/user/promotion":
			return "0";
		case "/wx/isBind": {
			User u = user(p.get("userName"));
			return u != null && u.wxBound ? "0" : "1";
		}
		case "/active/isShenhua":
			if (me == null)
				return map("status", "0");
			if ("1".equals(p.get("shenhua")) || "-1".equals(p.get("shenhua")))
				me.shenhua = p.get("shenhua");
			return map("status", me.shenhua);
		case "/active/imgs":
			return db.slides.stream().map(Backend::abs).collect(Collectors.joining(","));
		case "/user/getUserPicture": {
			User u = user(p.get("userName"));
			return map("pictureUrl", u == null ? "" : abs(u.picture));
		}
		case "/user/setUserPicture": {
			if (me == null)
				return "-1";
			byte[] pic = parts.get("userPic");
			if (pic == null || pic.length == 0)
				return "-2";
			String fn = new String(parts.getOrDefault("userFileName", new byte[0]), UTF_8).toLowerCase();
			String path2 = "/static/upload/" + (++uploadSeq) + (fn.endsWith(".jpg") || fn.endsWith(".jpeg") ? ".jpg" : ".png");
			db.uploads.put(path2, pic);
			me.picture = path2;
			return "0";
		}
		case "/user/recordShare":
			db.shares.add(new HashMap<>(p));
			return "0";

		// ---- 牛栏列表 ----
		case "/motif/getSimpleMotifList": {
			if ("2".equals(p.get("range"))) {
				if (me == null)
					return "-1";
				User u = p.getOrDefault("userName", "").isEmpty() ? me : user(p.get("userName"));
				List<Motif> own = active().stream().filter(x -> u != null && x.owner == u.id).collect(Collectors.toList());
				List<Motif> fol = followed(u);
				return map("count", own.size(), "maxYield", r2(fol.stream().mapToDouble(x -> st.get(x.id).y).max().orElse(0)),
						"maxFiveYield", r2(fol.stream().mapToDouble(x -> st.get(x.id).five).max().orElse(0)), "motifs", rows(own, me));
			}
			String o = p.getOrDefault("orderType", "0");
			List<Motif> all = sorted(active(), "4".equals(o) ? s -> s.five : "3".equals(o) ? s -> s.cur : s -> s.y);
			return map("count", all.size(), "motifs", rows(page(all, p), me));
		}
		case "/motif/getMyFollowMotifList": {
			if (me == null)
				return "-1";
			List<Motif> fol = followed(me);
			return map("count", fol.size(), "motifs", rows(page(fol, p), me));
		}
		case "/search/nmlist": {
			int uid = num(p.get("userId"), 0);
			List<Motif> l = active().stream().filter(x -> x.owner == uid).collect(Collectors.toList());
			return map("count", l.size(), "motifs", rows(l, me));
		}
		case "/motif/random": {
			List<Motif> l = active();
			if (l.isEmpty())
				return "0";
			Motif r = l.get(RANDOM.nextInt(l.size()));
			Map<String, Object> row = row(r, me);
			row.put("stocks", holdings(current(r), null));
			return row;
		}

		// ---- 牛栏详情 ----
		case "/motif/getModifStockWeight/": {
			if (m == null)
				return "-2";
			boolean mine = me != null && me.id == m.owner && m.pending != null;
			Map<String, Object> row = row(m, me);
			row.put("stocks", mine ? holdings(m.pending, current(m)) : holdings(current(m), null));
			return row;
		}
		case "/motif/getGraph/": {
			if (m == null)
				return "-2";
			if ("2".equals(p.get("type"))) {
				List<Object> l = new ArrayList<>();
				// 到昨天收盘为止：客户端把最后一点当作昨日收益率
				List<Double> cum = st.get(m.id).cum;
				for (int i = 0; i < cum.size() - 1; i++)
					l.add(map("rate", String.valueOf(r2(cum.get(i))), "date", days[day(m.daysAgo) + 1 + i].toString()));
				return l;
			}
			return map("realRate", realRate(m));
		}
		case "/motif/commonMotif": {
			String from = p.getOrDefault("startDate", "");
			int d0 = 0;
			while (d0 < n && days[d0].toString().compareTo(from) < 0)
				d0++;
			Map<String, Object> r = new LinkedHashMap<>();
			for (Map.Entry<String, double[]> e : db.indexes.entrySet()) {
				List<Object> l = new ArrayList<>();
				double[] c = e.getValue();
				for (int d = d0; d < n; d++)
					l.add(map("Yield", r2((c[d] / c[d0] - 1) * 100), "publishTime", days[d].toString()));
				r.put(e.getKey(), l);
			}
			return r;
		}
		case "/motif/changeHis/": {
			if (m == null)
				return "-2";
			List<Object> l = new ArrayList<>();
			for (int i = m.history.size() - 1; i >= 0; i--) {
				Comp c = m.history.get(i);
				for (Map.Entry<Integer, Integer> e : c.stocks.entrySet()) {
					Stk s = stock(e.getKey());
					l.add(map("stockId", s.stockId, "code", s.code, "name", s.name, "weight", e.getValue(),
							"securityType", s.securityType, "updateTime", date(c.daysAgo) + " " + c.time));
				}
			}
			return l;
		}
		case "/motif/getModifyMotifInfo": {
			if (me == null)
				return "-1";
			Motif x = motif(num(p.get("motifId"), 0));
			if (x == null || x.owner != me.id || x.pending == null)
				return "0";
			List<Object> l = new ArrayList<>();
			for (Map.Entry<Integer, Integer> e : x.pending.stocks.entrySet()) {
				Stk s = stock(e.getKey());
				l.add(map("motifId", String.valueOf(x.id), "securityId", s.code, "securityName", s.name,
						"rises", String.valueOf(r2(rise(s, n - 1) * 100)), "tradePrice", String.valueOf(s.closes[n - 1]),
						"productProportion", String.valueOf(e.getValue())));
			}
			return l;
		}
		case "/motif/getDayComment/":
			return map("Content", m == null ? "" : m.dayComments.getOrDefault(0, ""));
		case "/motif/createDayComment/": {
			if (me == null)
				return "-1";
			String c = p.getOrDefault("content", "").trim();
			if (m == null || m.owner != me.id || c.isEmpty())
				return "-2";
			m.dayComments.put(0, c);
			return "0";
		}
		case "/motif/getModifCommentList/": {
			List<Comment> all = new ArrayList<>();
			for (Comment c : db.comments)
				if (m != null && c.motif == m.id)
					all.add(c);
			// 第 k 页取自由新到旧的顺序，页内由旧到新
			List<Comment> rev = new ArrayList<>(all);
			Collections.reverse(rev);
			List<Comment> pg = page(rev, p);
			Collections.reverse(pg);
			List<Object> l = new ArrayList<>();
			for (Comment c : pg)
				l.add(map("userName", userById(c.user).name, "content", c.content, "createTime", date(c.daysAgo) + " " + c.time));
			return map("comments", l, "count", all.size());
		}
		case "/motif/createModifComment/": {
			if (me == null)
				return "-1";
			String text = p.getOrDefault("content", "").trim();
			if (m == null || text.isEmpty())
				return "-2";
			Comment c = new Comment();
			c.motif = m.id;
			c.user = me.id;
			c.time = now();
			c.content = text;
			db.comments.add(c);
			return "0";
		}
		case "/share/motif/": {
			if (m == null)
				return "-2";
			Map<String, String> rec = new HashMap<>(p);
			rec.put("userName", me == null ? "" : me.name);
			db.shares.add(rec);
			return "\"" + HOST + "/share/m/" + m.id + "\"";
		}
		case "/share/m/": {
			if (m == null)
				return null;
			String t = xml(m.title);
			String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + t + "</title></head>\n<body><h1>" + t
					+ "</h1>\n<p>" + xml(userById(m.owner).name) + "</p>\n<p>" + r2(st.get(m.id).y) + "%</p></body></html>\n";
			return new Raw(html.getBytes(UTF_8), "text/html; charset=UTF-8");
		}

		// ---- 创建、调仓、撤回、关注、点赞 ----
		case "/motif/exists":
			return taken(p.getOrDefault("motifName", "").replaceAll("\\s", "")) ? "1" : "0";
		case "/motif/createModif": {
			if (me == null)
				return "-1";
			JsonObject j = json(p.get("json"));
			if (j == null)
				return "-2";
			String title = (str(j, "title").isEmpty() ? str(j, "motifName") : str(j, "title")).replaceAll("\\s", "");
			if (title.isEmpty())
				return "-2";
			if (taken(title))
				return "1";
			LinkedHashMap<Integer, Integer> w = weights(j);
			if (w == null || w.keySet().stream().anyMatch(k -> blocked(stock(k))))
				return "-2";
			if (active().stream().filter(x -> x.owner == me.id).count() >= 10)
				return "-3";
			Motif x = new Motif();
			x.id = Math.max(2, db.motifs.stream().mapToInt(y -> y.id).max().orElse(1) + 1);
			x.owner = me.id;
			x.title = title;
			x.time = now();
			x.history = new ArrayList<>(List.of(comp(w)));
			x.labels = labels(w);
			String dc = str(j, "dailyComment").trim();
			if (!dc.isEmpty())
				x.dayComments.put(0, dc);
			db.motifs.add(x);
			return String.valueOf(x.id);
		}
		case "/motif/updateModif": {
			if (me == null)
				return "-1";
			JsonObject j = json(p.get("json"));
			Motif x = j == null ? null : motif(num(str(j, "id"), 0));
			if (x == null || x.owner != me.id)
				return "-2";
			LinkedHashMap<Integer, Integer> w = weights(j);
			if (w == null)
				return "-2";
			Comp cur = current(x);
			// 新加的股票不能涨停、停牌、退市；原有的跌停、停牌股不能卖出
			for (int k : w.keySet())
				if (!cur.stocks.containsKey(k) && blocked(stock(k)))
					return "-2";
			for (int k : cur.stocks.keySet())
				if (!w.containsKey(k) && (stock(k).transStatus == 3 || stock(k).transStatus == 4))
					return "-2";
			x.pending = comp(w);
			return "0";
		}
		case "/api/motif/handleMotif/":
			if (me == null)
				return "-1";
			if (m == null || m.owner != me.id || !"1".equals(p.get("type")))
				return "-2";
			m.withdrawn = true;
			return "0";
		case "/motif/followMotif/":
			if (me == null)
				return "-1";
			if (m == null)
				return "-2";
			if (m.owner == me.id || follows(me, m))
				return "-5";
			db.follows.add(new int[] { me.id, m.id });
			return "0";
		case "/motif/cancelFollowMotif/":
			if (me == null)
				return "-1";
			if (m == null)
				return "-2";
			if (!follows(me, m))
				return "-5";
			db.follows.removeIf(f -> f[0] == me.id && f[1] == m.id);
			return "0";
		case "/motif/supportMotif/":
			if (me == null)
				return "-1";
			if (m == null)
				return "-2";
			if (likedToday(me, m))
				return "-3";
			db.likes.add(new int[] { me.id, m.id, 0 });
			return "0";

		// ---- 搜索 ----
		case "/search/index":
			return map("user", persons(page(matchUsers(p), 0, 10)), "motif", rows(page(matchMotifs(p), 0, 10), me));
		case "/search/nlist":
			return persons(page(matchUsers(p), p));
		case "/search/mlist":
			return rows(page(matchMotifs(p), p), me);
		case "/search/motif/label": {
			List<Object> l = new ArrayList<>();
			Set<String> seen = new HashSet<>();
			for (Plate pl : db.plates)
				if (seen.add(pl.label))
					l.add(plate(pl));
			return l;
		}
		case "/motif/label2motif": {
			String label = p.getOrDefault("label", "");
			List<Motif> l = active().stream().filter(x -> x.labels.contains(label)).collect(Collectors.toList());
			return rows(page(sorted(l, s -> s.y), p), me);
		}
		case "/search/motif/toplabel": {
			// 1 关注最多，2 点赞最多，3 评论最多
			int type = num(p.get("type"), 1);
			List<Motif> l = active();
			l.sort(Comparator.comparingInt((Motif x) -> -(type == 2 ? likes(x) : type == 3 ? comments(x) : fans(x)))
					.thenComparingDouble(x -> -st.get(x.id).y).thenComparingInt(x -> x.id));
			return rows(page(l, p), me);
		}
		case "/search/motif/wave": {
			// 波动率分档：1 低 (<0.75)，2 中 (0.75~1.4)，3 高 (>=1.4)
			int type = num(p.get("type"), 1);
			List<Motif> l = active().stream().filter(x -> {
				double v = st.get(x.id).vol;
				return type == 1 ? v < 0.75 : type == 2 ? v >= 0.75 && v < 1.4 : v >= 1.4;
			}).collect(Collectors.toList());
			return rows(page(sorted(l, s -> s.y), p), me);
		}
		case "/search/motif/status": {
			// 1 总收益与五日收益都不为负，2 总收益不为负五日为负，3 总收益为负五日不为负，4 都为负
			int type = num(p.get("type"), 1);
			List<Motif> l = active().stream().filter(x -> {
				St s = st.get(x.id);
				return (s.y >= 0) == (type <= 2) && (s.five >= 0) == (type % 2 == 1);
			}).collect(Collectors.toList());
			return rows(page(sorted(l, s -> s.y), p), me);
		}

		// ---- 股票与板块 ----
		case "/api/plate/allplates":
			return db.plates.stream().map(Backend::plate).collect(Collectors.toList());
		case "/api/plate/stocks": {
			List<Object> l = new ArrayList<>();
			for (Plate pl : db.plates)
				if (pl.plateName.equals(p.get("plateName")))
					for (int sid : pl.stocks) {
						Stk s = stock(sid);
						l.add(map("id", pl.id * 1000 + sid, "stockId", sid, "stockCode", s.code, "stockName", s.name,
								"transStatus", s.transStatus, "plateName", pl.plateName, "plateSimpleName", pl.plateSimpleName));
					}
			return l;
		}
		case "/stock/getStockByKeyword": {
			String k = p.getOrDefault("keyword", "").replaceAll("\\s", "").toLowerCase();
			return db.stocks.stream().filter(s -> !k.isEmpty() && (s.code.startsWith(k) || s.name.toLowerCase().contains(k)))
					.map(Backend::stockRow).collect(Collectors.toList());
		}

		// ---- 消息 ----
		case "/message/sysMsg":
			return db.notices.isEmpty() ? "0" : map("comments", db.notices);
		case "/message/getMessageList": {
			if (me == null)
				return "-1";
			List<Msg> l = db.messages.stream().filter(x -> x.user == me.id)
					.sorted(Comparator.comparingInt((Msg x) -> x.daysAgo).thenComparing(x -> x.time, Comparator.reverseOrder()))
					.collect(Collectors.toList());
			if (l.isEmpty())
				return "0";
			List<Object> rows = new ArrayList<>();
			for (Msg x : l)
				rows.add(map("messagetId", String.valueOf(x.id), "content", x.content, "sendTime", date(x.daysAgo) + " " + x.time));
			return map("totalNum", l.size(), "unReadNum", l.stream().filter(x -> !x.read).count(), "messageList", rows);
		}

		// ---- 更新文件（HTTPS 主机） ----
		case "/versions/TaurusAppVersion.xml": {
			Ver v = db.version;
			String x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n\t<android>\n\t\t<versionCode>" + v.versionCode
					+ "</versionCode>\n\t\t<versionName>" + xml(v.versionName) + "</versionName>\n\t\t<downloadUrl>"
					+ xml(v.downloadUrl) + "</downloadUrl>\n\t\t<updateLog>" + xml(v.updateLog) + "</updateLog>\n\t</android>\n</update>\n";
			return new Raw(x.getBytes(UTF_8), "application/xml; charset=UTF-8");
		}
		default:
			return null;
		}
	}

	// ---- 请求解析 ----

	static void decode(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			p.put(url(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : url(kv.substring(i + 1)));
		}
	}

	static String url(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static void multipart(byte[] body, String ct, Map<String, byte[]> parts) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!b.find())
			return;
		String s = new String(body, ISO_8859_1);
		for (String part : s.split(Pattern.quote("--" + b.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part.substring(0, h));
			if (!name.find())
				continue;
			String data = part.substring(h + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			parts.put(name.group(1), data.getBytes(ISO_8859_1));
		}
	}

	static User session(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE))
					for (User u : db.users)
						if (token(u).equals(url(kv[1])))
							return u;
			}
		return null;
	}

	// 会话不过期：令牌由用户 id 与名字算出，重置、重启后依然有效
	static String token(User u) {
		return "U" + u.id + "K" + Integer.toHexString((u.id + ":" + u.name).hashCode());
	}

	static JsonObject json(String s) {
		try {
			JsonElement e = JsonParser.parseString(s == null ? "" : s);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String str(JsonObject j, String k) {
		JsonElement e = j.get(k);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	// 校验组合：2~10 只股票，每只 1~50 的整数权重，合计 70~100；不合格时为 null
	static LinkedHashMap<Integer, Integer> weights(JsonObject j) {
		LinkedHashMap<Integer, Integer> w = new LinkedHashMap<>();
		JsonElement a = j.get("stocks");
		if (a == null || !a.isJsonArray())
			return null;
		int sum = 0;
		try {
			for (JsonElement e : (JsonArray) a) {
				JsonObject o = e.getAsJsonObject();
				int sid = num(str(o, "stockId"), 0);
				Stk s = sid > 0 ? stock(sid) : db.stocks.stream().filter(x -> x.code.equals(str(o, "code"))).findFirst().orElse(null);
				double x = Double.parseDouble(str(o, "weight").isEmpty() ? "0" : str(o, "weight"));
				if (s == null || x != Math.rint(x) || x < 1 || x > 50 || w.containsKey(s.stockId))
					return null;
				w.put(s.stockId, (int) x);
				sum += (int) x;
			}
		} catch (RuntimeException e) {
			return null;
		}
		return w.size() < 2 || w.size() > 10 || sum < 70 || sum > 100 ? null : w;
	}

	// 涨停、停牌、退市的股票不能买入
	static boolean blocked(Stk s) {
		return s.transStatus == 2 || s.transStatus == 4 || s.transStatus == 5;
	}

	// ---- 查找 ----

	static User user(String name) {
		return db.users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
	}

	static User userById(int id) {
		return db.users.stream().filter(u -> u.id == id).findFirst().orElse(null);
	}

	static Stk stock(int id) {
		return db.stocks.stream().filter(s -> s.stockId == id).findFirst().orElse(null);
	}

	// 未撤回的牛栏
	static Motif motif(int id) {
		return db.motifs.stream().filter(m -> m.id == id && !m.withdrawn).findFirst().orElse(null);
	}

	static List<Motif> active() {
		return db.motifs.stream().filter(m -> !m.withdrawn).collect(Collectors.toList());
	}

	static boolean taken(String title) {
		return active().stream().anyMatch(m -> m.title.equals(title));
	}

	static boolean follows(User u, Motif m) {
		return u != null && db.follows.stream().anyMatch(f -> f[0] == u.id && f[1] == m.id);
	}

	// 用户关注的牛栏，最近关注的在前
	static List<Motif> followed(User u) {
		List<Motif> l = new ArrayList<>();
		for (int i = db.follows.size() - 1; u != null && i >= 0; i--) {
			Motif m = db.follows.get(i)[0] == u.id ? motif(db.follows.get(i)[1]) : null;
			if (m != null)
				l.add(m);
		}
		return l;
	}

	static boolean likedToday(User u, Motif m) {
		return u != null && db.likes.stream().anyMatch(k -> k[0] == u.id && k[1] == m.id && k[2] == 0);
	}

	static int fans(Motif m) {
		return (int) db.follows.stream().filter(f -> f[1] == m.id).count();
	}

	static int likes(Motif m) {
		return (int) db.likes.stream().filter(k -> k[1] == m.id).count();
	}

	static int comments(Motif m) {
		return (int) db.comments.stream().filter(c -> c.motif == m.id).count();
	}

	static List<User> matchUsers(Map<String, String> p) {
		String q = p.getOrDefault("qName", "").replaceAll("\\s", "").toLowerCase();
		return db.users.stream().filter(u -> u.name.toLowerCase().contains(q)).collect(Collectors.toList());
	}

	static List<Motif> matchMotifs(Map<String, String> p) {
		String q = p.getOrDefault("qName", "").replaceAll("\\s", "").toLowerCase();
		// 按标题或作者名匹配
		return active().stream().filter(m -> m.title.toLowerCase().contains(q) || userById(m.owner).name.toLowerCase().contains(q))
				.collect(Collectors.toList());
	}

	static Comp current(Motif m) {
		return m.history.get(m.history.size() - 1);
	}

	static Comp comp(LinkedHashMap<Integer, Integer> w) {
		Comp c = new Comp();
		c.time = now();
		c.stocks = w;
		return c;
	}

	// 标签：按权重从大到小取持仓所属板块的行业标签，最多 3 个
	static List<String> labels(Map<Integer, Integer> w) {
		List<String> l = new ArrayList<>();
		w.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
			for (Plate pl : db.plates)
				if (pl.stocks.contains(e.getKey()) && !l.contains(pl.label) && l.size() < 3)
					l.add(pl.label);
		});
		return l;
	}

	// ---- 日期与收益 ----

	// 最后一个交易日是今天，之前的依次是前面的工作日
	static LocalDate[] tradingDays() {
		LocalDate[] d = new LocalDate[n];
		LocalDate x = LocalDate.now();
		for (int i = n - 1; i >= 0; i--) {
			d[i] = x;
			do
				x = x.minusDays(1);
			while (x.getDayOfWeek().getValue() > 5);
		}
		return d;
	}

	static int day(int daysAgo) {
		return n - 1 - daysAgo;
	}

	static String date(int daysAgo) {
		return days[day(daysAgo)].toString();
	}

	static String now() {
		return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
	}

	// 股票第 d 天的涨跌（小数）
	static double rise(Stk s, int d) {
		return d == 0 ? 0 : s.closes[d] / s.closes[d - 1] - 1;
	}

	// 第 d 天生效的持仓：在 d 之前的最后一次调仓
	static Comp held(Motif m, int d) {
		Comp c = null;
		for (Comp h : m.history)
			if (day(h.daysAgo) < d)
				c = h;
		return c;
	}

	// 牛栏第 d 天的收益（小数），现金不计收益
	static double ret(Motif m, int d) {
		Comp c = held(m, d);
		double r = 0;
		if (c != null)
			for (Map.Entry<Integer, Integer> e : c.stocks.entrySet())
				r += e.getValue() / 100.0 * rise(stock(e.getKey()), d);
		return r;
	}

	static Map<Integer, St> stats() {
		Map<Integer, St> r = new HashMap<>();
		for (Motif m : db.motifs) {
			St s = new St();
			double p = 1, p5 = 1;
			List<Double> rs = new ArrayList<>();
			for (int d = day(m.daysAgo) + 1; d < n; d++) {
				double x = ret(m, d);
				p *= 1 + x;
				if (d >= n - 5)
					p5 *= 1 + x;
				rs.add(x * 100);
				s.cum.add((p - 1) * 100);
			}
			s.y = (p - 1) * 100;
			s.five = (p5 - 1) * 100;
			s.cur = rs.isEmpty() ? 0 : rs.get(rs.size() - 1);
			if (rs.size() > 1) {
				double mean = rs.stream().mapToDouble(v -> v).average().orElse(0), sq = 0;
				for (double v : rs)
					sq += (v - mean) * (v - mean);
				s.vol = Math.sqrt(sq / (rs.size() - 1));
			}
			r.put(m.id, s);
		}
		st = r;
		List<Motif> l = sorted(active(), s -> s.y);
		for (int i = 0; i < l.size(); i++)
			r.get(l.get(i).id).rank = i + 1;
		l = sorted(active(), s -> s.five);
		for (int i = 0; i < l.size(); i++)
			r.get(l.get(i).id).fiveRank = i + 1;
		return r;
	}

	// 由高到低
	static List<Motif> sorted(List<Motif> l, ToDoubleFunction<St> f) {
		List<Motif> r = new ArrayList<>(l);
		r.sort(Comparator.comparingDouble((Motif m) -> -f.applyAsDouble(st.get(m.id))).thenComparingInt(m -> m.id));
		return r;
	}

	// 今天分钟 min 时的价格：在分时价之间线性插值
	static double price(Stk s, int min) {
		if (s.ticks == null || s.ticks.isEmpty())
			return s.closes[n - 1];
		double lastP = 0;
		int lastM = -1;
		for (Map.Entry<String, Double> e : s.ticks.entrySet()) {
			int t = Integer.parseInt(e.getKey().substring(0, 2)) * 60 + Integer.parseInt(e.getKey().substring(3, 5));
			if (min <= t)
				return lastM < 0 ? e.getValue() : lastP + (e.getValue() - lastP) * (min - lastM) / (t - lastM);
			lastM = t;
			lastP = e.getValue();
		}
		return lastP;
	}

	// 今天每个交易分钟的累计收益，总是整天；今天才建的牛栏没有。
	// 每分钟一点、记在分钟末，如客户端 CURVE_X_COUNT：9:31–11:30、13:01–15:00 共 240 点（有港股时到 16:00）
	static List<Object> realRate(Motif m) {
		List<Object> l = new ArrayList<>();
		if (m.daysAgo == 0)
			return l;
		List<Double> cum = st.get(m.id).cum;
		double yest = cum.size() > 1 ? cum.get(cum.size() - 2) : 0;
		Comp c = held(m, n - 1);
		boolean hk = c.stocks.keySet().stream().anyMatch(k -> "3".equals(stock(k).securityType));
		for (int t = 9 * 60 + 31; t <= (hk ? 16 : 15) * 60; t++) {
			if (t > 11 * 60 + 30 && t <= 13 * 60)
				continue;
			double r = 0;
			for (Map.Entry<Integer, Integer> e : c.stocks.entrySet()) {
				Stk s = stock(e.getKey());
				r += e.getValue() / 100.0 * (price(s, t) / s.closes[n - 2] - 1);
			}
			l.add(map("rate", String.valueOf(r2(((1 + yest / 100) * (1 + r) - 1) * 100)),
					"date", days[n - 1] + String.format(Locale.ROOT, " %02d:%02d:00", t / 60, t % 60)));
		}
		return l;
	}

	// ---- 输出 ----

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static double r2(double x) {
		return Math.round(x * 100) / 100.0 + 0.0;
	}

	static String abs(String path) {
		return path == null || path.isEmpty() ? "" : HOST + path;
	}

	static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static <T> List<T> page(List<T> l, Map<String, String> p) {
		return page(l, num(p.get("start"), 0), num(p.get("end"), l.size()));
	}

	static <T> List<T> page(List<T> l, int start, int end) {
		int a = Math.max(0, start), b = Math.min(l.size(), end);
		return a >= b ? new ArrayList<>() : new ArrayList<>(l.subList(a, b));
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static Map<String, Object> row(Motif m, User me) {
		St s = st.get(m.id);
		User o = userById(m.owner);
		return map("id", m.id, "title", m.title, "motifName", m.title, "userId", m.owner, "userName", o.name,
				"createTime", date(m.daysAgo) + " " + m.time, "Yield", r2(s.y), "fiveYield", r2(s.five),
				"currentYield", r2(s.cur), "Volatility", r2(s.vol), "rank", s.rank, "fiveRank", s.fiveRank,
				"feeFansNum", fans(m), "freeFansNum", 0, "supportNum", likes(m), "commentNum", comments(m),
				"isFollow", follows(me, m) ? 1 : 0, "isSupport", likedToday(me, m) ? 1 : 0,
				"label", m.labels.isEmpty() ? null : String.join(",", m.labels.subList(0, Math.min(3, m.labels.size()))),
				"motifPhoto", abs(m.photo), "userPhoto", abs(o.picture), "composeNum", current(m).stocks.size(),
				"motifType", 0, "status", 0, "isHavePortfolio", m.pending != null);
	}

	static List<Object> rows(List<Motif> l, User me) {
		return l.stream().map(m -> row(m, me)).collect(Collectors.toList());
	}

	static List<Object> persons(List<User> l) {
		return l.stream().map(u -> map("Id", u.id, "User_Name", u.name)).collect(Collectors.toList());
	}

	static Map<String, Object> stockRow(Stk s) {
		return map("stockId", s.stockId, "code", s.code, "name", s.name, "securityType", s.securityType,
				"transStatus", s.transStatus, "nowPrice", s.closes[n - 1], "yesterdayClose", s.closes[n - 2],
				"rises", r2(rise(s, n - 1) * 100));
	}

	// 持仓行；给出 old 时，不在 old 里的股票是新加的
	static List<Object> holdings(Comp c, Comp old) {
		List<Object> l = new ArrayList<>();
		for (Map.Entry<Integer, Integer> e : c.stocks.entrySet()) {
			Map<String, Object> r = stockRow(stock(e.getKey()));
			r.put("weight", e.getValue());
			r.put("isNew", old != null && !old.stocks.containsKey(e.getKey()) ? 1 : 0);
			l.add(r);
		}
		return l;
	}

	static Map<String, Object> plate(Plate pl) {
		// 热度：持有该板块股票的牛栏数
		long hots = active().stream().filter(m -> current(m).stocks.keySet().stream().anyMatch(pl.stocks::contains)).count();
		return map("id", pl.id, "plateName", pl.plateName, "plateSimpleName", pl.plateSimpleName,
				"plateProperty", pl.plateProperty, "hots", hots, "label", pl.label);
	}

	static Object file(String path) throws IOException {
		byte[] b = db.uploads.get(path);
		if (b != null)
			return new Raw(b, path.endsWith(".png") ? "image/png" : "image/jpeg");
		String name = path.substring("/static/".length());
		Path f = Paths.get("stubs/data/img", name);
		if (!name.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(f))
			return null;
		return new Raw(Files.readAllBytes(f), "image/png");
	}
}
