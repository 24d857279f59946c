/*
 * Registers request handlers on a GameServer for alliances, chat, mail, player lookups, rankings,
 * help topics, support tickets and server announcements, all reading and editing JSON arrays held
 * in the server's shared GameState. Many handlers keep to the caller's server by comparing stored
 * "server" fields with q.server. Alliance actions check the caller's profile, where an allrank of
 * 2 or lower marks an officer and optInt treats a missing rank as 9. The static helpers below
 * register find an alliance, list a server's profiles that have a race, gather an alliance's
 * members and sum house levels into a player level. Handlers reuse these helpers for rankings,
 * applications and info replies.
 */
package de.belrivex.urland.server;

import static de.belrivex.urland.server.GameServer.status;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game server's social requests (host side): alliances, chat, mail, player
 * info, rankings, help, tickets and the server's announcements.
 */
class Social {

	static void register(GameServer g) throws Exception {
		GameState s = g.state;

		g.on("alliances.php", q -> {
			JSONArray r = new JSONArray();
			JSONArray as = s.list("alliances");
			for (int i = 0; i < as.length(); i++) {
				JSONObject a = as.getJSONObject(i);
				if (a.getLong("server") == q.server)
					r.put(new JSONObject().put("id", a.getLong("id")).put("name", a.getString("name")).put("leader", a.getString("leader"))
							.put("level", a.getInt("level")));
			}
			return GameServer.data(r);
		});

		g.on("allmembers.php", q -> {
			JSONArray r = new JSONArray();
			for (JSONObject p : members(s, q.server, q.l("alliance")))
				r.put(new JSONObject().put("t", s.name(p.getLong("player"))).put("id", p.getLong("player")).put("r", p.getInt("raceId"))
						.put("l", p.getInt("allrank")));
			return GameServer.data(r);
		});

		g.on("allianceinfo.php", q -> {
			JSONObject a = alliance(s, q);
			if (a == null)
				return status("failed");
			boolean officer = q.profile.optLong("alliance") == a.getLong("id") && q.profile.optInt("allrank", 9) <= 2;
			switch (q.s("action")) {
			case "upgrade": {
				int lvl = a.getInt("level") + 1;
				JSONObject cost = GameState.res().put("water", lvl * 100000).put("wood", lvl * 100000).put("stone", lvl * 100000)
						.put("ore", lvl * 100000).put("gold", lvl * 50000);
				if (!officer || !GameState.pay(a, cost))
					return status("failed");
				a.put("level", lvl);
				return status("success");
			}
			case "extend": {
				JSONObject def = GameState.find(s.content.getJSONArray("allianceBuffs"), "id", q.l("buff"));
				if (!officer || def == null)
					return status("failed");
				JSONArray bs = GameState.arr(a, "buffs");
				JSONObject b = GameState.findStr(bs, "buff", def.getString("buff"));
				int lvl = b == null ? 1 : b.getInt("lvl") + 1;
				if (lvl > a.getInt("level") || lvl > def.getInt("max") || !GameState.pay(a, GameState.cost(def, lvl)))
					return status("failed");
				if (b == null)
					bs.put(new JSONObject().put("buff", def.getString("buff")).put("lvl", 1).put("percent", def.getInt("percent")));
				else
					b.put("lvl", lvl);
				return status("success");
			}
			case "buffs":
				return status("success").put("data", GameState.arr(a, "buffs"));
			default: {
				JSONObject d = new JSONObject().put("name", a.getString("name")).put("owner", a.getString("leader")).put("min", a.getInt("min"))
						.put("members", members(s, q.server, a.getLong("id")).size()).put("description", a.getString("description"));
				for (String k : GameState.RES)
					d.put(k, (long) a.optDouble(k, 0));
				return GameServer.data(d);
			}
			}
		});

		g.on("changeAlliance.php", q -> {
			JSONObject a = alliance(s, q);
			if (a == null || q.profile.optLong("alliance") != a.getLong("id") || q.profile.optInt("allrank", 9) > 2)
				return status("failed");
			a.put("min", q.i("minLevel")).put("description", q.s("desc"));
			return status("success");
		});

		g.on("createAlliance.php", q -> {
			if (q.profile.optLong("alliance") > 0 || q.s("name").isBlank() || GameState.findStr(s.list("alliances"), "name", q.s("name")) != null)
				return status("failed");
			JSONObject a = new JSONObject().put("id", s.nextId()).put("server", q.server).put("name", q.s("name"))
					.put("leader", q.account.getString("username")).put("level", 1).put("min", q.i("minLevel")).put("description", "")
					.put("buffs", new JSONArray()).put("applications", new JSONArray());
			for (String k : GameState.RES)
				a.put(k, 0);
			s.list("alliances").put(a);
			q.profile.put("alliance", a.getLong("id")).put("allrank", 1);
			return status("OK");
		});

		g.on("applyAlliance.php", q -> {
			JSONObject a = alliance(s, q);
			if (a == null || q.profile.optLong("alliance") > 0 || playerLevel(s, q.player(), q.server) < a.optInt("min"))
				return status("failed");
			GameState.arr(a, "applications").put(new JSONObject().put("id", s.nextId()).put("player", q.player()).put("date", s.now()));
			return status("success");
		});

		g.on("leaveAlliance.php", q -> {
			JSONObject a = GameState.find(s.list("alliances"), "id", q.profile.optLong("alliance"));
			if (a == null)
				return status("failed");
			if (q.profile.getInt("allrank") == 1) {
				for (JSONObject p : members(s, q.server, a.getLong("id")))
					p.remove("alliance");
				GameState.remove(s.list("alliances"), a);
			}
			q.profile.remove("alliance");
			q.profile.remove("allrank");
			return status("success");
		});

		g.on("alap.php", q -> {
			JSONObject a = alliance(s, q);
			JSONArray r = new JSONArray();
			JSONArray apps = a == null ? new JSONArray() : GameState.arr(a, "applications");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject ap = apps.getJSONObject(i);
				JSONObject p = s.profile(ap.getLong("player"), q.server);
				r.put(new JSONObject().put("l", playerLevel(s, ap.getLong("player"), q.server)).put("t", s.name(ap.getLong("player")))
						.put("r", p == null ? 0 : p.getInt("raceId")).put("id", ap.getLong("id")).put("date", ap.getLong("date")));
			}
			return GameServer.success(r);
		});

		g.on("acceptAlliance.php", q -> application(g, q, true));
		g.on("rejectAlliance.php", q -> application(g, q, false));

		g.on("changeRank.php", q -> {
			JSONObject m = s.profile(q.l("member"), q.server);
			int own = q.profile.optInt("allrank", 9);
			if (m == null || q.profile.optLong("alliance") == 0 || m.optLong("alliance") != q.profile.optLong("alliance") || own > 2
					|| m.getInt("allrank") <= own || q.i("rank") <= own || q.i("rank") > 9)
				return status("failed");
			m.put("allrank", q.i("rank"));
			return status("success");
		});

		g.on("kickPlayer.php", q -> {
			JSONObject m = s.profile(q.l("member"), q.server);
			if (m == null || q.profile.optLong("alliance") == 0 || m.optLong("alliance") != q.profile.optLong("alliance")
					|| q.profile.optInt("allrank", 9) > 2 || m.getInt("allrank") <= q.profile.getInt("allrank"))
				return status("failed");
			m.remove("alliance");
			m.remove("allrank");
			return status("OK");
		});

		g.on("donate.php", q -> {
			JSONObject c = g.city(q, "city");
			JSONObject a = GameState.find(s.list("alliances"), "id", q.profile.optLong("alliance"));
			JSONObject give = GameState.res();
			for (String k : GameState.PRODUCED)
				give.put(k, Math.max(0, q.l(k)));
			give.put("rune1", Math.max(0, q.l("basic"))).put("rune2", Math.max(0, q.l("special")));
			if (c == null || a == null || !GameState.pay(c.getJSONObject("resources"), give))
				return status("failed");
			GameState.add(a, give, 1);
			return status("success");
		});

		g.on("chat.php", q -> {
			if (q.s("msg").isBlank())
				return new JSONObject().put("result", "failed");
			String channel = q.s("rec").equals("[alliance]") ? "alliance" + q.profile.optLong("alliance") : "";
			s.list("chat").put(new JSONObject().put("server", q.server).put("msg", q.s("msg")).put("speaker", q.account.getString("username"))
					.put("pid", q.player()).put("kind", 0).put("timestamp", s.now()).put("channel", channel));
			return new JSONObject().put("result", "success");
		});

		g.on("lastchat.php", q -> {
			String channel = q.has("alliance") ? "alliance" + q.l("alliance") : "";
			if (q.has("alliance") && q.profile.optLong("alliance") != q.l("alliance"))
				return GameServer.data(new JSONArray());
			List<JSONObject> found = new ArrayList<>();
			JSONArray all = s.list("chat");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getLong("server") == q.server && channel.equals(all.getJSONObject(i).getString("channel")))
					found.add(all.getJSONObject(i));
			JSONArray r = new JSONArray();
			for (JSONObject m : found.subList(Math.max(0, found.size() - 30), found.size()))
				r.put(new JSONObject().put("msg", GameServer.b64(m.getString("msg"))).put("speaker", GameServer.b64(m.getString("speaker")))
						.put("pid", m.getLong("pid")).put("kind", m.getInt("kind")).put("timestamp", m.getLong("timestamp")).put("channel", channel));
			return GameServer.data(r);
		});

		g.on("messages.php", q -> {
			String to = q.s("receiver").trim();
			List<Long> receivers = new ArrayList<>();
			if (to.equals("[alliance]")) {
				for (JSONObject p : members(s, q.server, q.profile.optLong("alliance")))
					if (p.getLong("player") != q.player())
						receivers.add(p.getLong("player"));
			} else {
				JSONObject a = GameState.findStr(s.list("accounts"), "username", to);
				if (a != null && s.profile(a.getLong("id"), q.server) != null)
					receivers.add(a.getLong("id"));
			}
			if (receivers.isEmpty())
				return status("failed");
			for (long r : receivers)
				s.mail(r, q.server, q.s("subject"), q.s("body"), q.s("body").trim().startsWith("{"), q.player(), q.account.getString("username"));
			return new JSONObject().put("id", s.nextId());
		});

		g.on("playerinfo.php", q -> {
			JSONObject p = s.profile(q.l("pid"), q.server);
			if (p == null)
				return status("failed");
			JSONObject d = new JSONObject().put("id", q.l("pid")).put("cities", s.citiesOf(q.l("pid"), q.server).length())
					.put("level", playerLevel(s, q.l("pid"), q.server)).put("name", s.name(q.l("pid"))).put("raceId", p.getInt("raceId"))
					.put("pveKills", p.optLong("pveKills")).put("pvpKills", p.optLong("pvpKills"));
			JSONObject a = GameState.find(s.list("alliances"), "id", p.optLong("alliance"));
			if (a != null)
				d.put("alliance", a.getLong("id")).put("an", a.getString("name"));
			return GameServer.data(d);
		});

		g.on("ranking.php", q -> {
			boolean byPoints = q.s("action").equals("topb");
			List<JSONObject> ps = new ArrayList<>();
			for (JSONObject p : profiles(s, q.server))
				ps.add(new JSONObject().put("n", s.name(p.getLong("player"))).put("p", p.getLong("player"))
						.put("a", byPoints ? playerLevel(s, p.getLong("player"), q.server) : p.optLong("pveKills") + p.optLong("pvpKills")));
			ps.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("a")).reversed());
			return GameServer.data(new JSONArray(ps));
		});

		g.on("herotopxp.php", q -> heroTop(s, q, "xp"));
		g.on("herotoppve.php", q -> heroTop(s, q, "pveKills"));
		g.on("herotoppvp.php", q -> heroTop(s, q, "pvpKills"));

		g.on("help.php", q -> {
			JSONObject help = s.seed.getJSONObject("help");
			JSONArray r = new JSONArray();
			if (q.has("group")) {
				JSONArray ts = help.getJSONArray("topics");
				for (int i = 0; i < ts.length(); i++)
					if (q.s("group").equals(ts.getJSONObject(i).getString("group")))
						r.put(new JSONObject().put("id", ts.getJSONObject(i).getString("id")).put("name", ts.getJSONObject(i).getString("name"))
								.put("answer", ts.getJSONObject(i).getString("answer")));
				return GameServer.data(r);
			}
			JSONArray gs = help.getJSONArray("groups");
			String lang = GameState.findStr(gs, "lang", q.s("lang")) != null ? q.s("lang") : "en";
			for (int i = 0; i < gs.length(); i++)
				if (lang.equalsIgnoreCase(gs.getJSONObject(i).getString("lang")))
					r.put(new JSONObject().put("id", gs.getJSONObject(i).getString("id")).put("name", gs.getJSONObject(i).getString("name")));
			return GameServer.data(r);
		});

		g.on("tickets.php", q -> {
			JSONArray ts = s.list("tickets");
			switch (q.s("action")) {
			case "load": {
				JSONObject t = GameState.find(ts, "id", q.l("tid"));
				return GameServer.data(t == null || t.getLong("player") != q.player() ? new JSONArray() : t.getJSONArray("messages"));
			}
			case "post": {
				JSONObject in = new JSONObject(q.s("json"));
				JSONObject t = in.has("ticket") ? GameState.find(ts, "id", in.getLong("ticket")) : null;
				if (t == null || t.getLong("player") != q.player()) {
					t = new JSONObject().put("id", s.nextId()).put("player", q.player()).put("t", in.optString("title", "Ticket")).put("d", s.now())
							.put("s", 0).put("messages", new JSONArray());
					ts.put(t);
				}
				t.getJSONArray("messages").put(new JSONObject().put("d", s.now()).put("s", q.account.getString("username")).put("t", in.optString("body")));
				return status("success").put("id", t.getLong("id"));
			}
			default: {
				JSONArray r = new JSONArray();
				for (int i = 0; i < ts.length(); i++)
					if (ts.getJSONObject(i).getLong("player") == q.player())
						r.put(new JSONObject().put("d", ts.getJSONObject(i).getLong("d")).put("id", ts.getJSONObject(i).getLong("id"))
								.put("t", ts.getJSONObject(i).getString("t")).put("s", ts.getJSONObject(i).optInt("s")));
				return GameServer.data(r);
			}
			}
		});

		g.on("servermsg.php", q -> {
			JSONArray r = new JSONArray();
			JSONArray ms = s.list("servermsgs");
			for (int i = 0; i < ms.length(); i++)
				if (ms.getJSONObject(i).getLong("server") == q.server)
					r.put(new JSONObject().put("title", ms.getJSONObject(i).getString("title")).put("body", ms.getJSONObject(i).getString("body"))
							.put("action", ms.getJSONObject(i).getString("action")));
			return GameServer.data(r);
		});
	}

	static JSONObject alliance(GameState s, GameServer.Req q) throws Exception {
		JSONObject a = GameState.find(s.list("alliances"), "id", q.l("alliance"));
		return a != null && a.getLong("server") == q.server ? a : null;
	}

	static List<JSONObject> profiles(GameState s, long server) throws Exception {
		List<JSONObject> r = new ArrayList<>();
		JSONArray ps = s.list("profiles");
		for (int i = 0; i < ps.length(); i++)
			if (ps.getJSONObject(i).getLong("server") == server && ps.getJSONObject(i).optInt("raceId") > 0)
				r.add(ps.getJSONObject(i));
		return r;
	}

	static List<JSONObject> members(GameState s, long server, long alliance) throws Exception {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject p : profiles(s, server))
			if (alliance > 0 && p.optLong("alliance") == alliance)
				r.add(p);
		return r;
	}

	/** A player's level: the sum of his cities' house levels. */
	static int playerLevel(GameState s, long player, long server) throws Exception {
		int n = 0;
		JSONArray cs = s.citiesOf(player, server);
		for (int i = 0; i < cs.length(); i++) {
			JSONArray hs = GameState.arr(cs.getJSONObject(i), "houses");
			for (int k = 0; k < hs.length(); k++)
				n += hs.getJSONObject(k).getInt("level");
		}
		return n;
	}

	static Object application(GameServer g, GameServer.Req q, boolean accept) throws Exception {
		GameState s = g.state;
		JSONObject a = GameState.find(s.list("alliances"), "id", q.profile.optLong("alliance"));
		JSONObject ap = a == null ? null : GameState.find(GameState.arr(a, "applications"), "id", q.l("player"));
		if (ap == null || q.profile.optInt("allrank", 9) > 2)
			return status("failed");
		JSONObject p = s.profile(ap.getLong("player"), q.server);
		if (accept && (p == null || p.optLong("alliance") > 0 || members(s, q.server, a.getLong("id")).size() >= a.getInt("level") * 5))
			return status("failed");
		GameState.remove(a.getJSONArray("applications"), ap);
		if (accept)
			p.put("alliance", a.getLong("id")).put("allrank", 3);
		return status("success");
	}

	static JSONObject heroTop(GameState s, GameServer.Req q, String key) throws Exception {
		List<JSONObject[]> heroes = new ArrayList<>();
		for (JSONObject p : profiles(s, q.server))
			for (int i = 0; i < GameState.arr(p, "heroes").length(); i++)
				heroes.add(new JSONObject[] { p, p.getJSONArray("heroes").getJSONObject(i) });
		heroes.sort(Comparator.comparingLong((JSONObject[] h) -> h[1].optLong(key)).reversed());
		JSONArray r = new JSONArray();
		for (JSONObject[] h : heroes)
			r.put(new JSONObject().put("n", h[1].getString("name")).put("c", h[1].getLong("city")).put("p", h[1].getInt("portrait"))
					.put("lvl", h[1].getInt("level")).put("xp", h[1].getInt("xp")).put("player", s.name(h[0].getLong("player")))
					.put("race", h[0].getInt("raceId")).put("id", h[1].getLong("id")).put("ck", h[1].optLong("pveKills"))
					.put("tk", h[1].optLong("pvpKills")));
		return new JSONObject().put("heroes", r);
	}
}
