package de.belrivex.urland.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game server's troop movements and fights (host side): what happens when an
 * attack, spy, enforce or transport arrives, the reports it mails, the returning troops, and the
 * fight rule that campaigns share.
 */
class Battles {

	/** Field types as the client's map reads them, and what a won field yields. */
	static final String[] FIELD_LOOT = { "", "wood", "plant", "ore", "flesh", "stone", "water", "gold", "rune1" };

	static int travelSeconds(GameState s, JSONArray troops, int fromX, int fromY, int toX, int toY) throws Exception {
		int speed = Integer.MAX_VALUE;
		for (int i = 0; i < troops.length(); i++) {
			JSONObject t = s.troop(troops.getJSONObject(i).getLong("id"));
			if (t != null && troops.getJSONObject(i).getInt("amount") > 0)
				speed = Math.min(speed, t.getJSONObject("json").getInt("speed"));
		}
		if (speed == Integer.MAX_VALUE)
			speed = 10;
		double dist = Math.hypot(toX - fromX, toY - fromY);
		return (int) Math.max(10, dist * 600 / speed);
	}

	/** Attack power of a troop list (plus a hero's strength), or its defence. */
	static double power(GameState s, JSONArray troops, String stat) throws Exception {
		double p = 0;
		for (int i = 0; i < troops.length(); i++) {
			JSONObject t = s.troop(troops.getJSONObject(i).getLong("id"));
			if (t != null)
				p += t.getJSONObject("json").getInt(stat) * (double) troops.getJSONObject(i).getInt("amount");
		}
		return p;
	}

	/** Removes the share of each stack, rounding up, and returns the losses. */
	static JSONArray lose(JSONArray troops, double share) throws Exception {
		JSONArray lost = new JSONArray();
		for (int i = 0; i < troops.length(); i++) {
			JSONObject t = troops.getJSONObject(i);
			int l = (int) Math.min(t.getInt("amount"), Math.ceil(t.getInt("amount") * share));
			t.put("amount", t.getInt("amount") - l);
			lost.put(new JSONObject().put("id", t.getLong("id")).put("amount", l));
		}
		return lost;
	}

	static JSONArray copy(JSONArray troops) throws Exception {
		JSONArray c = new JSONArray();
		for (int i = 0; i < troops.length(); i++)
			c.put(new JSONObject(troops.getJSONObject(i).toString()));
		return c;
	}

	static int sum(JSONArray troops) throws Exception {
		int n = 0;
		for (int i = 0; i < troops.length(); i++)
			n += troops.getJSONObject(i).getInt("amount");
		return n;
	}

	/** Report troop rows: name, type, survivors, amount, id. */
	static JSONArray reportTroops(GameState s, JSONArray before, JSONArray after) throws Exception {
		JSONArray r = new JSONArray();
		for (int i = 0; i < before.length(); i++) {
			JSONObject b = before.getJSONObject(i);
			JSONObject t = s.troop(b.getLong("id"));
			JSONObject a = GameState.find(after, "id", b.getLong("id"));
			r.put(new JSONObject().put("name", t == null ? "Monster" : t.getString("name"))
					.put("t", t == null ? 1 : t.getJSONObject("json").getInt("type")).put("a", b.getInt("amount"))
					.put("s", a == null ? 0 : a.getInt("amount")).put("id", b.getLong("id")));
		}
		return r;
	}

	/**
	 * One fight: the stronger side wins; it loses half the weaker side's share of its troops, the
	 * loser loses them all. Returns true when the attackers win.
	 */
	static boolean fight(GameState s, JSONArray att, double heroStr, JSONArray def, double extraDef) throws Exception {
		double a = power(s, att, "atk") * (1 + heroStr / 100.0);
		double d = power(s, def, "def") + extraDef;
		boolean win = a > d;
		double ratio = win ? (a == 0 ? 1 : d / a) : (d == 0 ? 1 : a / d);
		if (win) {
			lose(att, ratio * 0.5);
			lose(def, 1);
		} else {
			lose(att, 1);
			lose(def, ratio * 0.5);
		}
		return win;
	}

	static void sendBack(GameState s, JSONObject city, JSONObject a, JSONArray troops, JSONObject cargo) throws Exception {
		if (sum(troops) == 0)
			return;
		int secs = travelSeconds(s, troops, city.getInt("positionX"), city.getInt("positionY"), a.optInt("dx"), a.optInt("dy"));
		JSONObject r = s.newAction(city, "return", secs * 1000L).put("dx", a.optInt("dx")).put("dy", a.optInt("dy")).put("troops", troops);
		if (a.has("hero"))
			r.put("hero", a.getLong("hero"));
		if (cargo != null)
			r.put("cargo", cargo);
	}

	/** An outgoing troop action has arrived at dx/dy. */
	static void arrive(GameState s, JSONObject city, JSONObject profile, JSONObject a) throws Exception {
		long server = city.getLong("server");
		long owner = city.getLong("ownerId");
		JSONArray troops = GameState.arr(a, "troops");
		JSONObject target = s.cityAt(server, a.optInt("dx"), a.optInt("dy"));
		if (target != null && target != city)
			s.update(target);
		JSONObject hero = a.has("hero") ? s.hero(profile, a.getLong("hero")) : null;
		String kind = a.getString("action");
		JSONObject attacker = new JSONObject().put("cityX", city.getInt("positionX")).put("cityY", city.getInt("positionY"))
				.put("player", s.name(owner)).put("city", city.getString("name")).put("race", profile.getInt("raceId"));
		if (hero != null)
			attacker.put("hero", new JSONObject().put("name", hero.getString("name")).put("portrait", hero.getInt("portrait")))
					.put("str", hero.getInt("str")).put("dex", hero.getInt("dex")).put("rec", hero.getInt("rec")).put("life", hero.getInt("life"));
		JSONObject targetInfo = new JSONObject().put("hero", new JSONArray()).put("buffs", new JSONArray());
		if (target != null)
			targetInfo.put("player", s.name(target.getLong("ownerId"))).put("city", target.getString("name"))
					.put("cityX", target.getInt("positionX")).put("cityY", target.getInt("positionY")).put("outpost", target.getBoolean("outpost"));
		else
			targetInfo.put("cityX", a.optInt("dx")).put("cityY", a.optInt("dy"));
		JSONObject report = new JSONObject().put("target", targetInfo);
		String where = target != null ? target.getString("name") : ("field " + a.optInt("dx") + "/" + a.optInt("dy"));

		switch (kind) {
		case "spy": {
			JSONArray seen = target != null ? GameState.arr(target, "troops") : monsters(s, server, a);
			targetInfo.put("troops", reportTroops(s, seen, seen));
			if (target != null)
				report.put("r", GameState.ints(target.getJSONObject("resources")));
			s.mail(owner, server, "Spy report: " + where, report.toString(), true, 0, "");
			sendBack(s, city, a, troops, null);
			break;
		}
		case "transport": {
			JSONObject cargo = a.optJSONObject("cargo");
			if (target != null && cargo != null) {
				GameState.add(target.getJSONObject("resources"), cargo, 1);
				report.put("action", "delivery").put("r", cargo).put("attacker", attacker);
				targetInfo.put("troops", new JSONArray());
				attacker.put("troops", reportTroops(s, troops, troops));
				s.mail(owner, server, "Delivery to " + where, report.toString(), true, 0, "");
				if (target.getLong("ownerId") != owner)
					s.mail(target.getLong("ownerId"), server, "Delivery from " + city.getString("name"), report.toString(), true, 0, "");
				a.remove("cargo");
			}
			sendBack(s, city, a, troops, null);
			break;
		}
		case "enforce":
			if (target != null && target.getLong("ownerId") == owner) {
				for (int i = 0; i < troops.length(); i++)
					s.addTroops(target, troops.getJSONObject(i).getLong("id"), troops.getJSONObject(i).getInt("amount"));
				break;
			}
			if (target == null) {
				// the troops hold the empty field until recalled or a city is founded there
				JSONObject e = s.newAction(city, "enforced", 0).put("dx", a.optInt("dx")).put("dy", a.optInt("dy")).put("targetc", 0).put("troops", troops);
				if (a.has("hero"))
					e.put("hero", a.getLong("hero"));
				break;
			}
			// a foreign city is fought for like an attack
		case "attack": {
			JSONArray att = copy(troops);
			JSONArray defBefore = target != null ? copy(GameState.arr(target, "troops")) : monsters(s, server, a);
			JSONArray def = copy(defBefore);
			double extra = target != null ? s.cityLevel(target) * 20 : 0;
			boolean win = fight(s, att, hero == null ? 0 : hero.getInt("str"), def, extra);
			attacker.put("troops", reportTroops(s, troops, att));
			targetInfo.put("troops", reportTroops(s, defBefore, def));
			report.put("attacker", attacker).put("result", win ? "win" : "loose");
			int killed = sum(defBefore) - sum(def);
			JSONObject loot = null;
			if (target != null) {
				target.put("troops", def);
				if (win) {
					loot = plunder(s, att, target.getJSONObject("resources"));
					if (kind.equals("enforce") && target.getBoolean("outpost")) {
						target.put("ownerId", owner);
						report.put("conquer", true);
					}
				}
				if (hero != null)
					hero.put("pvpKills", hero.getLong("pvpKills") + killed);
				profile.put("pvpKills", profile.optLong("pvpKills") + killed);
			} else {
				if (win)
					loot = fieldLoot(s, server, a, att);
				if (hero != null)
					hero.put("pveKills", hero.getLong("pveKills") + killed);
				profile.put("pveKills", profile.optLong("pveKills") + killed);
			}
			if (hero != null && win)
				s.addXp(hero, 10 + killed);
			if (loot != null)
				report.put("r", loot);
			s.mail(owner, server, (win ? "Victory at " : "Defeat at ") + where, report.toString(), true, 0, "");
			if (target != null && target.getLong("ownerId") != owner)
				s.mail(target.getLong("ownerId"), server, "Attack on " + target.getString("name"), report.toString(), true, 0, "");
			if (!report.optBoolean("conquer"))
				sendBack(s, city, a, att, loot);
			else
				for (int i = 0; i < att.length(); i++)
					s.addTroops(target, att.getJSONObject(i).getLong("id"), att.getJSONObject(i).getInt("amount"));
			break;
		}
		default:
			sendBack(s, city, a, troops, null);
		}
	}

	/** The field's guards: eight swordsmen per field level. */
	static JSONArray monsters(GameState s, long server, JSONObject a) throws Exception {
		int lvl = level(s, a.optInt("dx"), a.optInt("dy"));
		return new JSONArray().put(new JSONObject().put("id", 1).put("amount", 8 * lvl));
	}

	static int level(GameState s, int x, int y) throws Exception {
		JSONObject map = s.content.getJSONObject("map");
		if (y < 0 || y >= map.getInt("maxY") || x < 0 || x >= map.getInt("maxX"))
			return 1;
		return map.getJSONArray("level").getString(y).charAt(x) - '0';
	}

	static int type(GameState s, int x, int y) throws Exception {
		JSONObject map = s.content.getJSONObject("map");
		if (y < 0 || y >= map.getInt("maxY") || x < 0 || x >= map.getInt("maxX"))
			return 0;
		return map.getJSONArray("field").getString(y).charAt(x) - '0';
	}

	static int carry(GameState s, JSONArray troops) throws Exception {
		return (int) power(s, troops, "carry");
	}

	/** Takes up to the survivors' carry from a city, half of each resource at most. */
	static JSONObject plunder(GameState s, JSONArray att, JSONObject res) throws Exception {
		double room = carry(s, att);
		JSONObject loot = GameState.res();
		for (String k : GameState.PRODUCED) {
			double take = Math.floor(Math.min(room / GameState.PRODUCED.length, res.optDouble(k, 0) / 2));
			loot.put(k, (long) take);
			res.put(k, res.optDouble(k, 0) - take);
		}
		return loot;
	}

	static JSONObject fieldLoot(GameState s, long server, JSONObject a, JSONArray att) throws Exception {
		JSONObject loot = GameState.res();
		String what = FIELD_LOOT[Math.min(FIELD_LOOT.length - 1, type(s, a.optInt("dx"), a.optInt("dy")))];
		if (!what.isEmpty())
			loot.put(what, Math.min(carry(s, att), level(s, a.optInt("dx"), a.optInt("dy")) * 100));
		return loot;
	}

	/** Foreign troop actions on their way to this city. */
	static JSONArray incoming(GameState s, JSONObject city) throws Exception {
		JSONArray r = new JSONArray();
		JSONArray cities = s.list("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			if (c == city || c.getLong("server") != city.getLong("server"))
				continue;
			JSONArray as = GameState.arr(c, "actions");
			for (int k = 0; k < as.length(); k++) {
				JSONObject a = as.getJSONObject(k);
				String kind = a.getString("action");
				if (a.optInt("dx", -1) != city.getInt("positionX") || a.optInt("dy", -1) != city.getInt("positionY")
						|| !(kind.equals("attack") || kind.equals("enforce") || kind.equals("transport") || kind.equals("spy") || kind.equals("enforced")))
					continue;
				JSONObject owner = s.profile(c.getLong("ownerId"), c.getLong("server"));
				JSONObject in = new JSONObject().put("action", kind).put("started", a.getLong("started")).put("end", a.getLong("end"))
						.put("sourceX", c.getInt("positionX")).put("sourceY", c.getInt("positionY"))
						.put("sourcePlayer", s.name(c.getLong("ownerId"))).put("sourceRace", owner.getInt("raceId"))
						.put("sourceCity", c.getString("name")).put("sourceFieldType", type(s, c.getInt("positionX"), c.getInt("positionY")))
						.put("sourceFieldLevel", level(s, c.getInt("positionX"), c.getInt("positionY")));
				JSONObject hero = a.has("hero") ? s.hero(owner, a.getLong("hero")) : null;
				in.put("hero", hero == null ? "" : hero.getString("name")).put("heroPortrait", hero == null ? 0 : hero.getInt("portrait"))
						.put("heroLevel", hero == null ? 0 : hero.getInt("level"));
				r.put(in);
			}
		}
		return r;
	}
}
