package de.belrivex.urland.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game server's real-time PvP link (host side): raw TCP on the ports the client
 * uses (PvpCommLink), one JSON object per message ended by CR. It answers the login (lg) with the
 * skills (lr) and all units (it), sends heartbeats (hb), moves and fights the units it is sent
 * orders for, lets monsters fight back, removes the dead and settles troops and kills when a
 * player leaves.
 */
class PvpServer {

	static final int[] PORTS = { 9010, 9011, 9012, 9013 };

	final GameServer g;
	final List<ServerSocket> sockets = new ArrayList<>();
	final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "pvp-ticker");
		t.setDaemon(true);
		return t;
	});
	final Map<Integer, Fight> fights = new LinkedHashMap<>();
	private long lastUnit = 1;

	PvpServer(GameServer g) throws Exception {
		this.g = g;
	}

	void start() throws Exception {
		for (int port : PORTS) {
			try {
				ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
				sockets.add(ss);
				Fight f = new Fight(port);
				fights.put(port, f);
				Thread t = new Thread(() -> accept(ss, f), "pvp-accept-" + port);
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				System.err.println("PvP port " + port + " not available: " + e.getMessage());
			}
		}
		ticker.scheduleAtFixedRate(() -> {
			for (Fight f : fights.values())
				try {
					f.tick();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}, 250, 250, TimeUnit.MILLISECONDS);
	}

	void stop() throws Exception {
		ticker.shutdownNow();
		for (ServerSocket ss : sockets)
			try {
				ss.close();
			} catch (IOException e) {
			}
		for (Fight f : fights.values())
			for (Conn c : new ArrayList<>(f.conns))
				c.close();
	}

	private void accept(ServerSocket ss, Fight f) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				Conn c = new Conn(s, f);
				Thread t = new Thread(c::read, "pvp-conn");
				t.setDaemon(true);
				t.start();
			} catch (Exception e) {
				return;
			}
		}
	}

	synchronized long unitId() {
		return ++lastUnit;
	}

	static class Unit {
		long id, owner, alliance, troopId, target;
		int type, amount, h = 100, maxHp;
		double x, y, dx, dy, atk, def, range, speed;
		long as, ae, nextHit, buffUntil;
		double buff = 1;
		String ac = "idle", troopName = "", playerName = "", heroName = "";
		int portrait;
		int kills;

		JSONObject json(String t) throws Exception {
			JSONObject o = new JSONObject().put("x", x).put("y", y).put("as", as).put("ae", ae).put("dx", dx).put("dy", dy).put("p", owner)
					.put("a", alliance).put("id", id).put("h", h).put("tg", target).put("mh", 100).put("tt", type).put("ac", ac)
					.put("tn", troopName).put("pn", playerName).put("hn", heroName).put("po", portrait);
			return t == null ? o : o.put("t", t);
		}

		JSONObject action() throws Exception {
			return new JSONObject().put("t", "ua").put("id", id).put("x", x).put("y", y).put("as", as).put("ae", ae).put("dx", dx).put("dy", dy)
					.put("tg", target).put("ac", ac);
		}

		void place(long now) throws Exception {
			if (ac.equals("walk")) {
				if (now >= ae) {
					x = dx;
					y = dy;
					ac = target > 0 ? "att" : "idle";
				} else {
					double f = (now - as) / (double) Math.max(1, ae - as);
					x += (dx - x) * Math.max(0, Math.min(1, f));
					y += (dy - y) * Math.max(0, Math.min(1, f));
					as = now;
				}
			}
		}
	}

	/** One map (port): its units and the players on it. */
	class Fight {
		final int port;
		final Map<Long, Unit> units = new LinkedHashMap<>();
		final List<Conn> conns = new ArrayList<>();
		final List<long[]> removals = new ArrayList<>();
		long lastBeat, mobsDeadSince = -1;

		Fight(int port) throws Exception {
			this.port = port;
		}

		synchronized void broadcast(JSONObject o) {
			for (Conn c : new ArrayList<>(conns))
				c.send(o);
		}

		synchronized void spawnMobs() throws Exception {
			int[] types = { -100, -101, -102, -104 };
			for (int i = 0; i < types.length; i++) {
				Unit u = new Unit();
				u.id = unitId();
				u.type = types[i];
				u.amount = 10;
				u.atk = 8 + 2 * i;
				u.def = 6 + i;
				u.maxHp = 15 * u.amount * (i + 1);
				u.range = 60;
				u.speed = 60;
				u.x = u.dx = 1300 + 120 * i;
				u.y = u.dy = 1300 + 80 * (i % 2);
				u.troopName = "Monster";
				units.put(u.id, u);
				broadcast(u.json("um"));
			}
		}

		synchronized void tick() throws Exception {
			long now = System.currentTimeMillis();
			if (conns.isEmpty())
				return;
			if (now - lastBeat >= 1000) {
				lastBeat = now;
				broadcast(new JSONObject().put("t", "hb").put("s", now));
			}
			boolean mobs = false;
			for (Unit u : units.values()) {
				if (u.h <= 0)
					continue;
				u.place(now);
				Unit t = target(u);
				if (u.owner == 0) {
					mobs = true;
					// a monster looks for a victim when idle, and follows one that got out of reach
					if (t == null || u.ac.equals("idle") || u.ac.equals("att") && dist(u, t) > u.range + 40)
						aggro(u, now);
					t = target(u);
				}
				if (u.ac.equals("att") && t != null && now >= u.nextHit && dist(u, t) <= u.range + 40)
					hit(u, t, now);
			}
			for (Unit u : new ArrayList<>(units.values()))
				if (u.h <= 0 && !u.ac.equals("die")) {
					u.ac = "die";
					u.as = u.ae = now;
					broadcast(u.action());
					removals.add(new long[] { u.id, now + 1000 });
				}
			for (long[] r : new ArrayList<>(removals))
				if (now >= r[1]) {
					removals.remove(r);
					units.remove(r[0]);
					broadcast(new JSONObject().put("t", "ur").put("id", r[0]));
				}
			if (!mobs && mobsDeadSince < 0)
				mobsDeadSince = now;
			if (!mobs && now - mobsDeadSince > 20000) {
				mobsDeadSince = -1;
				spawnMobs();
			}
		}

		Unit target(Unit u) throws Exception {
			Unit t = u.target > 0 ? units.get(u.target) : null;
			return t == null || t.h <= 0 ? null : t;
		}

		/** A monster goes for the nearest player unit within 400 px. */
		void aggro(Unit u, long now) throws Exception {
			Unit best = null;
			for (Unit o : units.values())
				if (o.owner != 0 && o.h > 0 && dist(u, o) < 400 && (best == null || dist(u, o) < dist(u, best)))
					best = o;
			if (best == null) {
				if (u.ac.equals("att")) {
					u.ac = "idle";
					u.target = 0;
					broadcast(u.action());
				}
				return;
			}
			u.target = best.id;
			if (dist(u, best) <= u.range + 40) {
				u.ac = "att";
				u.dx = best.x + 20;
				u.dy = best.y + 10;
				u.as = u.ae = now;
			} else
				walk(u, best.x + 20, best.y + 10, now);
			broadcast(u.action());
		}

		void walk(Unit u, double x, double y, long now) throws Exception {
			u.dx = x;
			u.dy = y;
			u.as = now;
			u.ae = now + (long) (Math.hypot(x - u.x, y - u.y) / u.speed * 1000);
			u.ac = "walk";
		}

		/** One blow: melee shows a damage label, ranged units shoot (the client applies a shot's damage on arrival). */
		void hit(Unit u, Unit t, long now) throws Exception {
			u.nextHit = now + 1000;
			double str = u.atk * u.amount * 0.25 * (now < u.buffUntil ? u.buff : 1) * (0.8 + 0.4 * Math.random());
			double def = t.def * (now < t.buffUntil ? t.buff : 1);
			int dmg = (int) Math.max(1, Math.round(str * 10 / (10 + def) * 100 / Math.max(1, t.maxHp)));
			t.h -= dmg;
			if (u.range > 100)
				broadcast(new JSONObject().put("t", "sm").put("id", t.id).put("dmg", dmg).put("x", u.x).put("y", u.y).put("sr", u.id));
			else
				broadcast(new JSONObject().put("t", "dl").put("id", t.id).put("dmg", dmg));
			if (t.h <= 0)
				u.kills++;
		}

		double dist(Unit a, Unit b) throws Exception {
			return Math.hypot(a.x - b.x, a.y - b.y);
		}
	}

	/** One client connection. */
	class Conn {
		final Socket socket;
		final Fight fight;
		OutputStream out;
		long player, server, city, hero;
		final List<Unit> own = new ArrayList<>();
		JSONObject pvpAction;

		Conn(Socket socket, Fight fight) throws Exception {
			this.socket = socket;
			this.fight = fight;
			out = socket.getOutputStream();
		}

		synchronized void send(JSONObject o) {
			try {
				out.write((o.toString() + "\r").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void read() {
			try (InputStream in = socket.getInputStream()) {
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				int c;
				while ((c = in.read()) != -1) {
					if (c != 13) {
						line.write(c);
						continue;
					}
					String msg = line.toString(StandardCharsets.UTF_8).trim();
					line.reset();
					if (!msg.isEmpty())
						handle(new JSONObject(msg));
				}
			} catch (Exception e) {
				// connection closed
			}
			close();
		}

		void handle(JSONObject m) throws Exception {
			String t = m.optString("t");
			long now = System.currentTimeMillis();
			if (t.equals("lg")) {
				login(m, now);
				return;
			}
			synchronized (fight) {
				Unit u = fight.units.get(m.optLong(t.equals("us") ? "ti" : "id"));
				if (u == null || u.owner != player || u.h <= 0)
					return;
				if (t.equals("ua")) {
					u.place(now);
					u.x = m.optDouble("x", u.x);
					u.y = m.optDouble("y", u.y);
					u.target = m.optLong("tg");
					switch (m.optString("ac")) {
					case "walk":
						fight.walk(u, m.getDouble("dx"), m.getDouble("dy"), now);
						break;
					case "att":
						u.ac = "att";
						u.dx = m.getDouble("dx");
						u.dy = m.getDouble("dy");
						u.as = u.ae = now;
						break;
					default:
						u.ac = "idle";
						u.dx = u.x;
						u.dy = u.y;
						u.as = u.ae = now;
						u.target = 0;
					}
					fight.broadcast(u.action());
				} else if (t.equals("us")) {
					JSONObject sk = GameState.find(g.state.content.getJSONArray("skills"), "id", m.getLong("si"));
					if (sk == null)
						return;
					int lv = Math.max(1, m.optInt("lv", 1));
					fight.broadcast(new JSONObject().put("t", "ds").put("si", sk.getLong("id")).put("lv", lv).put("ui", u.id).put("s", now));
					int pct = sk.getInt("effectPercent") + (lv - 1) * sk.optInt("upgradeEffect", 0);
					Unit target = fight.units.get(m.optLong("tg") > 0 ? m.optLong("tg") : u.target);
					if (sk.getString("effect").equals("dmg") && target != null && target.h > 0) {
						target.h -= pct;
						fight.broadcast(new JSONObject().put("t", "dl").put("id", target.id).put("dmg", pct));
						if (target.h <= 0)
							u.kills++;
					} else {
						u.buff = 1 + pct / 100.0;
						u.buffUntil = now + sk.optInt("effectDuration", 10) * 1000L;
					}
				}
			}
		}

		void login(JSONObject m, long now) throws Exception {
			GameServer.Session s = g.sessions.get(m.optString("sk"));
			if (s == null || player != 0) {
				close();
				return;
			}
			player = s.player;
			server = m.optLong("sv", s.server);
			city = m.optLong("c");
			hero = m.optLong("h");
			JSONArray lr = new JSONArray();
			JSONArray troops = new JSONArray();
			synchronized (g.state) {
				GameState st = g.state;
				JSONObject profile = st.profile(player, server);
				JSONObject c = GameState.find(st.list("cities"), "id", city);
				if (profile == null || c == null || c.getLong("ownerId") != player) {
					close();
					return;
				}
				st.update(c);
				JSONObject h = st.hero(profile, hero);
				for (int i = 1; i <= 5; i++) {
					long id = m.optLong("t" + i);
					int amount = Math.min(m.optInt("a" + i), st.troopCount(c, id));
					JSONObject tr = st.troop(id);
					if (tr == null || amount < 1)
						continue;
					st.addTroops(c, id, -amount);
					troops.put(new JSONObject().put("id", id).put("amount", amount));
					JSONObject tj = tr.getJSONObject("json");
					Unit u = new Unit();
					u.id = unitId();
					u.owner = player;
					u.alliance = profile.optLong("alliance");
					u.troopId = id;
					u.type = tj.getInt("type");
					u.amount = amount;
					u.atk = tj.getInt("atk") * (1 + (h == null ? 0 : h.getInt("str")) / 100.0);
					u.def = tj.getInt("def");
					u.maxHp = tj.getInt("life") * amount;
					u.range = u.type == 2 || u.type == 5 ? 250 : 60;
					u.speed = 60 + 4 * tj.getInt("speed");
					u.x = u.dx = 320 + 90 * own.size();
					u.y = u.dy = 320 + 40 * (own.size() % 2);
					u.troopName = tr.getString("name");
					u.playerName = st.name(player);
					u.heroName = h == null ? "" : h.getString("name");
					u.portrait = h == null ? 0 : h.getInt("portrait");
					own.add(u);
					JSONObject skills = profile.optJSONObject("troopSkills");
					JSONArray ts = skills == null ? null : skills.optJSONArray(Long.toString(id));
					for (int k = 0; ts != null && k < ts.length(); k++)
						lr.put(new JSONObject().put("id", ts.getJSONObject(k).getLong("id")).put("lv", ts.getJSONObject(k).getInt("lvl")).put("sf", u.type));
				}
				for (int k = 0; h != null && k < GameState.arr(h, "skills").length(); k++)
					lr.put(new JSONObject().put("id", h.getJSONArray("skills").getJSONObject(k).getLong("id"))
							.put("lv", h.getJSONArray("skills").getJSONObject(k).getInt("currentLevel")).put("sf", 0));
				pvpAction = st.newAction(c, "pvp", 0).put("dx", 0).put("dy", 0).put("targetc", 0).put("troops", troops);
				if (h != null)
					pvpAction.put("hero", hero);
			}
			synchronized (fight) {
				fight.conns.add(this);
				for (Unit u : own) {
					fight.units.put(u.id, u);
					for (Conn c : new ArrayList<>(fight.conns))
						if (c != this)
							c.send(u.json("um"));
				}
				boolean mobs = false;
				for (Unit u : fight.units.values())
					mobs |= u.owner == 0 && u.h > 0;
				if (!mobs)
					fight.spawnMobs();
				send(new JSONObject().put("t", "lr").put("s", now).put("u", lr));
				JSONArray all = new JSONArray();
				for (Unit u : fight.units.values())
					if (u.h > 0)
						all.put(u.json(null));
				send(new JSONObject().put("t", "it").put("s", now).put("u", all));
				send(new JSONObject().put("t", "hb").put("s", now));
				if (fight.port == 9011)
					send(new JSONObject().put("t", "am").put("s", now).put("u", schedule()));
			}
		}

		JSONArray schedule() throws Exception {
			JSONArray r = new JSONArray();
			synchronized (g.state) {
				JSONArray cs = g.state.list("arena");
				for (int i = 0; i < cs.length(); i++) {
					JSONObject c = cs.getJSONObject(i);
					if (c.getLong("server") == server && "scheduled".equals(c.getString("state")) && (c.getLong("p1") == player || c.getLong("p2") == player))
						r.put(new JSONObject().put("p1", c.getLong("p1")).put("p2", c.getLong("p2")).put("s1", server).put("s2", server).put("d", c.getLong("date")));
				}
			}
			return r;
		}

		/** Leaves the map: own units vanish, survivors go home, kills are counted. */
		void close() {
			try {
				leave();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		void leave() throws Exception {
			synchronized (fight) {
				if (!fight.conns.remove(this) && own.isEmpty()) {
					closeSocket();
					return;
				}
				for (Unit u : own)
					if (fight.units.remove(u.id) != null)
						fight.broadcast(new JSONObject().put("t", "ur").put("id", u.id));
			}
			closeSocket();
			if (pvpAction == null)
				return;
			synchronized (g.state) {
				GameState st = g.state;
				JSONObject c = GameState.find(st.list("cities"), "id", city);
				JSONObject profile = st.profile(player, server);
				if (c != null)
					GameState.remove(GameState.arr(c, "actions"), pvpAction);
				int kills = 0;
				for (Unit u : own) {
					if (c != null && u.h > 0)
						st.addTroops(c, u.troopId, (int) Math.ceil(u.amount * u.h / 100.0));
					kills += u.kills;
				}
				JSONObject h = profile == null ? null : st.hero(profile, hero);
				if (h != null)
					h.put("pvpKills", h.optLong("pvpKills") + kills);
				if (profile != null)
					profile.put("pvpKills", profile.optLong("pvpKills") + kills);
			}
			pvpAction = null;
			own.clear();
		}

		void closeSocket() throws Exception {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
