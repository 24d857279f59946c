package de.belrivex.urland.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game server (host side, not part of the client): answers the HTTP form POSTs
 * that the client sends to url + action (communication/*), serves images/&lt;name&gt; and the
 * battle pack rts.dat, and runs the PvP link (PvpServer). The data comes from server/seed.json;
 * changes are kept in memory. See README.md beside this file.
 */
public class GameServer {

	public static final String URL_PROPERTY = "urland.server.url";
	public static final String HOST_PROPERTY = "urland.server.host";

	interface Handler {
		Object handle(Req q) throws Exception;
	}

	/** One request: its form parameters, the logged-in account and its profile on the world asked for. */
	static class Req {
		Map<String, String> p = new HashMap<>();
		JSONObject account;
		JSONObject profile;
		Session session;
		long server;

		String s(String k) throws Exception {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		boolean has(String k) throws Exception {
			return p.containsKey(k) && !p.get(k).isEmpty();
		}

		long l(String k) throws Exception {
			return has(k) ? Long.parseLong(s(k).trim()) : 0;
		}

		int i(String k) throws Exception {
			return (int) l(k);
		}

		long player() throws Exception {
			return account.getLong("id");
		}
	}

	static class Session {
		long player;
		long server;
		int city;
	}

	final GameState state;
	final Map<String, Handler> handlers = new HashMap<>();
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private HttpServer http;
	private PvpServer pvp;
	private byte[] pack;

	public GameServer() throws Exception {
		try (InputStream in = GameServer.class.getResourceAsStream("/server/seed.json")) {
			state = new GameState(in);
		}
		Accounts.register(this);
		Cities.register(this);
		Items.register(this);
		Social.register(this);
		Adventures.register(this);
	}

	/** Starts on a free port and points the client at it (the two system properties). */
	public static GameServer start() throws Exception {
		return start(0);
	}

	public static GameServer start(int port) throws Exception {
		GameServer g = new GameServer();
		g.listen(port);
		System.setProperty(URL_PROPERTY, g.getUrl());
		System.setProperty(HOST_PROPERTY, "127.0.0.1");
		return g;
	}

	void listen(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::exchange);
		// one request at a time keeps the in-memory world consistent
		http.setExecutor(Executors.newSingleThreadExecutor());
		http.start();
	}

	/**
	 * Binds the PvP ports (PvpServer) when a client is about to enter PvP (validatepack.php, the
	 * request before the link), so that a server that never enters PvP leaves the fixed ports free.
	 */
	synchronized void openPvp() throws Exception {
		if (pvp == null) {
			pvp = new PvpServer(this);
			pvp.start();
		}
	}

	public int getPort() throws Exception {
		return http.getAddress().getPort();
	}

	public String getUrl() throws Exception {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** What the server holds for an account (username, password, email, ...), for tests; null if unknown. */
	public JSONObject account(String username) throws Exception {
		synchronized (state) {
			return GameState.findStr(state.list("accounts"), "username", username);
		}
	}

	/** How many of an item an account owns on a world, for tests. */
	public long owns(String username, long world, long item) throws Exception {
		synchronized (state) {
			return state.owns(state.profile(account(username).getLong("id"), world), item);
		}
	}

	/** An account's player on a world as the server holds it (moves, wearables, heroes, ...), for tests; edits take effect. */
	public JSONObject profile(String username, long world) throws Exception {
		synchronized (state) {
			return state.profile(account(username).getLong("id"), world);
		}
	}

	/** A city as the server holds it (houses, resources, actions, ...), for tests; edits take effect. */
	public JSONObject city(long id) throws Exception {
		synchronized (state) {
			return GameState.find(state.list("cities"), "id", id);
		}
	}

	/** One of the seed's top-level lists as the server holds it (cities, arena, ...), for tests; edits take effect. */
	public JSONArray list(String key) throws Exception {
		synchronized (state) {
			return state.list(key);
		}
	}

	public void stop() throws Exception {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
		synchronized (this) {
			if (pvp != null)
				pvp.stop();
			pvp = null;
		}
	}

	void on(String action, Handler h) throws Exception {
		handlers.put(action, h);
	}

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("images/")) {
				String name = path.substring("images/".length());
				type = "application/octet-stream";
				body = name.equals("rts.dat") ? pack() : Assets.png(name);
			} else {
				Req q = new Req();
				String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				for (String pair : form.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						q.p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
								URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
				Object out;
				synchronized (state) {
					out = answer(path, q);
				}
				body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = ("{\"status\":\"error\",\"detail\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	Object answer(String action, Req q) throws Exception {
		Handler h = handlers.get(action);
		if (h == null)
			return status("unknown");
		if (!action.equals("start.php") && !action.equals("register.php") && !action.equals("login.php")) {
			Session s = sessions.get(q.s("sessionkey"));
			if (s == null)
				return action.equals("ping.php") ? new JSONObject().put("action", "relogin") : status("relogin");
			q.session = s;
			q.account = state.account(s.player);
			if (q.has("server"))
				s.server = q.l("server");
			q.server = s.server;
			q.profile = state.profile(s.player, s.server);
			if (q.profile == null && GameState.find(state.list("servers"), "id", s.server) != null) {
				// a world the player has not entered yet: an empty profile without a race
				q.profile = new JSONObject().put("player", s.player).put("server", s.server).put("raceId", 0).put("plombium", 50)
						.put("giftTime", 0).put("moves", state.content.getInt("maxMoves")).put("research", new JSONObject());
				state.list("profiles").put(q.profile);
			}
		}
		Object out = h.handle(q);
		if (Boolean.getBoolean("urland.server.log"))
			System.out.println("server: " + action + " " + q.p.keySet() + " -> " + String.valueOf(out).substring(0, Math.min(160, String.valueOf(out).length())));
		return out;
	}

	synchronized byte[] pack() throws Exception {
		if (pack == null)
			pack = Assets.rtsPack();
		return pack;
	}

	/** For tests: from now on the battle pack is served cut off in its middle, a damaged ZIP. */
	public synchronized void damagePack() throws Exception {
		pack = java.util.Arrays.copyOf(pack(), pack().length / 2);
	}

	String newSession(long player) throws Exception {
		String key = UUID.randomUUID().toString().replace("-", "");
		Session s = new Session();
		s.player = player;
		s.server = state.list("servers").getJSONObject(0).getLong("id");
		sessions.put(key, s);
		return key;
	}

	// ---------------------------------------------------------------- answer helpers

	static JSONObject status(String status) throws Exception {
		return new JSONObject().put("status", status);
	}

	static JSONObject data(Object data) throws Exception {
		return new JSONObject().put("data", data);
	}

	static JSONObject success(Object data) throws Exception {
		return status("success").put("data", data);
	}

	/** The client's login challenge: hex MD5 of the decimal timestamp followed by the password. */
	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	static String b64(String s) throws Exception {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** Troop list of a request: trcount, trtype&lt;i&gt;, trcount&lt;i&gt;; zero amounts dropped. */
	static JSONArray troops(Req q) throws Exception {
		JSONArray r = new JSONArray();
		for (int i = 0; i < q.i("trcount"); i++) {
			int amount = q.i("trcount" + i);
			if (amount > 0) {
				JSONObject e = GameState.find(r, "id", q.l("trtype" + i));
				if (e == null)
					r.put(new JSONObject().put("id", q.l("trtype" + i)).put("amount", amount));
				else
					e.put("amount", e.getInt("amount") + amount);
			}
		}
		return r;
	}

	/** The requesting player's city named by the first of the given parameters present, brought up to now. */
	JSONObject city(Req q, String... keys) throws Exception {
		for (String k : keys)
			if (q.has(k)) {
				JSONObject c = GameState.find(state.list("cities"), "id", q.l(k));
				if (c == null || c.getLong("ownerId") != q.player())
					return null;
				state.update(c);
				return c;
			}
		JSONArray cs = state.citiesOf(q.player(), q.server);
		JSONObject c = GameState.find(cs, "id", q.session.city);
		if (c == null && cs.length() > 0)
			c = cs.getJSONObject(0);
		if (c != null)
			state.update(c);
		return c;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("urland.server.port", 8080);
		GameServer g = start(port);
		System.out.println("Urland game server stand-in on " + g.getUrl() + " (PvP ports " + PvpServer.PORTS[0] + "-"
				+ PvpServer.PORTS[PvpServer.PORTS.length - 1] + " once a client enters PvP); start the client with -D" + URL_PROPERTY + "=" + g.getUrl()
				+ " -D" + HOST_PROPERTY + "=127.0.0.1");
		Thread.currentThread().join();
	}

	static JSONArray jsonArray(Object... o) throws Exception {
		JSONArray a = new JSONArray();
		for (Object x : o)
			a.put(x);
		return a;
	}
}
