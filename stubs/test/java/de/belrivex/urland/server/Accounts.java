package de.belrivex.urland.server;

import static de.belrivex.urland.server.GameServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game server's account and world requests (host side): world list,
 * registration, login, content, player data, race choice and the account settings.
 */
class Accounts {

	static void register(GameServer g) throws Exception {
		GameState s = g.state;

		g.on("start.php", q -> s.list("servers"));

		g.on("register.php", q -> {
			if (!q.has("username") || GameState.findStr(s.list("accounts"), "username", q.s("username")) != null)
				return status("exists");
			String pass = Long.toString(Math.abs(s.random.nextLong()), 36).substring(0, 8);
			s.list("accounts").put(new JSONObject().put("id", s.nextId()).put("username", q.s("username")).put("password", pass).put("email", ""));
			return status("success").put("pass", pass);
		});

		g.on("login.php", q -> {
			JSONObject a = GameState.findStr(s.list("accounts"), "username", q.s("username"));
			if (a == null || !GameServer.md5(q.s("timestamp") + a.getString("password")).equals(q.s("challenge")))
				return status("failed").put("detail", "Unknown user name or wrong password");
			return status("success").put("sessionkey", g.newSession(a.getLong("id"))).put("email", a.getString("email")).put("id", a.getLong("id"));
		});

		g.on("validate.php", q -> {
			JSONObject a = GameState.findStr(s.list("accounts"), "email", q.s("email"));
			if (a == null)
				a = GameState.findStr(s.list("accounts"), "username", q.s("email"));
			if (a == null || !GameServer.md5(q.s("timestamp") + a.getString("password")).equals(q.s("challenge")))
				return status("failed");
			return status("success").put("username", GameServer.b64(a.getString("username"))).put("id", a.getLong("id"));
		});

		g.on("server.php", q -> GameServer.data(s.content));

		g.on("player.php", q -> {
			JSONObject p = q.profile;
			if (p == null || p.getInt("raceId") < 1)
				return new JSONObject();
			JSONObject d = new JSONObject().put("timestamp", s.now()).put("raceId", p.getInt("raceId")).put("plombium", p.getInt("plombium"))
					.put("gift", p.optLong("giftTime", 0));
			if (p.optLong("alliance", 0) > 0)
				d.put("alliance", p.getLong("alliance")).put("allrank", p.getInt("allrank"));
			JSONArray cities = new JSONArray();
			JSONArray cs = s.citiesOf(q.player(), q.server);
			for (int i = 0; i < cs.length(); i++)
				cities.put(s.cityView(cs.getJSONObject(i)));
			d.put("cities", cities).put("buffs", activeBuffs(s, p));
			return GameServer.data(d).put("research", p.getJSONObject("research"));
		});

		g.on("validatepack.php", q -> {
			if (!q.s("pack").equals("rts.dat"))
				return status("failed");
			g.openPvp();
			return status(q.l("version") == g.pack().length ? "success" : "download");
		});

		g.on("buffs.php", q -> GameServer.data(activeBuffs(s, q.profile)));

		g.on("chooseRace.php", q -> {
			if (q.profile == null || q.profile.getInt("raceId") > 0 || GameState.find(s.content.getJSONArray("races"), "id", q.l("race")) == null)
				return status("failed");
			q.profile.put("raceId", q.i("race"));
			foundCity(s, q.player(), q.server, q.account.getString("username") + "'s town", -1, -1, null);
			return status("success");
		});

		g.on("regmail.php", q -> {
			if (!q.s("email").contains("@"))
				return status("failed");
			q.account.put("email", q.s("email"));
			return status("OK");
		});

		g.on("changePass.php", q -> {
			if (q.s("pass").length() < 4 || q.s("pass").length() > 20)
				return status("failed");
			q.account.put("password", q.s("pass"));
			return status("OK");
		});

		g.on("changeName.php", q -> {
			String name = q.s("name");
			JSONObject item = s.itemByAction("namechange", -1);
			if (name.length() < 4 || name.length() > 20 || GameState.findStr(s.list("accounts"), "username", name) != null
					|| item == null || !s.take(q.profile, item.getLong("id"), 1))
				return status("failed");
			String old = q.account.getString("username");
			q.account.put("username", name);
			renameLeader(s, old, name);
			return status("OK");
		});

		g.on("facebookConnect.php", q -> {
			q.account.put("fbid", q.s("fbid"));
			return status("OK");
		});

		GameServer.Handler code = q -> {
			JSONObject codes = s.seed.getJSONObject("giveaways");
			JSONArray used = GameState.arr(q.account, "claimed");
			String c = q.s("reward").trim().toUpperCase();
			if (!codes.has(c) || used.toString().contains("\"" + c + "\"") || q.profile == null)
				return status("invalid");
			used.put(c);
			s.give(q.profile, codes.getLong(c), 1);
			return status("success").put("itemId", codes.getLong(c));
		};
		g.on("giveaway.php", code);
		g.on("reward.php", code);

		g.on("account.php", q -> {
			q.account.put("gcm", q.s("gcm"));
			return status("OK");
		});

		g.on("exception.php", q -> {
			System.err.println("client exception (server " + q.server + "): " + q.s("msg") + "\n" + q.s("trace"));
			return status("OK");
		});

		g.on("postBuy.php", q -> {
			JSONObject purchase = new JSONObject(q.s("json"));
			String token = purchase.optString("purchaseToken", purchase.optString("orderId"));
			JSONArray done = GameState.arr(q.account, "purchases");
			if (q.s("sig").isEmpty() || token.isEmpty())
				return status("invalid");
			if (!done.toString().contains("\"" + token + "\"")) {
				done.put(token);
				String digits = purchase.optString("productId").replaceAll("\\D", "");
				if (q.profile != null && !digits.isEmpty())
					q.profile.put("plombium", q.profile.getInt("plombium") + Integer.parseInt(digits));
			}
			return status("success");
		});
	}

	static JSONArray activeBuffs(GameState s, JSONObject p) throws Exception {
		JSONArray r = new JSONArray();
		JSONArray bs = GameState.arr(p, "buffs");
		for (int i = 0; i < bs.length(); i++)
			if (bs.getJSONObject(i).getLong("expiry") > s.now())
				r.put(bs.getJSONObject(i));
		return r;
	}

	static void renameLeader(GameState s, String old, String name) throws Exception {
		JSONArray as = s.list("alliances");
		for (int i = 0; i < as.length(); i++)
			if (old.equals(as.getJSONObject(i).getString("leader")))
				as.getJSONObject(i).put("leader", name);
	}

	/** A new city with a palace and homes, on the given or a free random field. */
	static JSONObject foundCity(GameState s, long player, long server, String name, int x, int y, JSONArray troops) throws Exception {
		JSONObject map = s.content.getJSONObject("map");
		while (x < 0 || s.cityAt(server, x, y) != null) {
			x = s.random.nextInt(map.getInt("maxX"));
			y = s.random.nextInt(map.getInt("maxY"));
		}
		JSONObject r = GameState.res();
		for (String k : GameState.PRODUCED)
			r.put(k, k.equals("gold") ? 100 : 500);
		JSONObject c = new JSONObject().put("id", s.nextId()).put("server", server).put("ownerId", player).put("name", name)
				.put("positionX", x).put("positionY", y).put("layout", 0).put("extension", 0).put("outpost", false).put("palaceLevel", 0)
				.put("resources", r).put("troops", troops == null ? new JSONArray() : troops).put("actions", new JSONArray())
				.put("accessoires", new JSONArray()).put("stamp", s.now())
				.put("houses", GameServer.jsonArray(new JSONObject().put("position", 12).put("housingId", 1).put("level", 1),
						new JSONObject().put("position", 11).put("housingId", 10).put("level", 1)));
		s.list("cities").put(c);
		return c;
	}
}
