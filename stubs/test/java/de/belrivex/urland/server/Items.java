package de.belrivex.urland.server;

import static de.belrivex.urland.server.GameServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game server's item and hero requests (host side): inventory, shop, wearables
 * and the forge, recipes, heroes and their skills, the city teacher and hero tasks.
 */
class Items {

	static final String[] STATS = { "str", "dex", "rec", "life", "carry", "speed", "troops", "multi" };

	static void register(GameServer g) throws Exception {
		GameState s = g.state;

		g.on("inventory.php", q -> q.has("itemId") ? use(g, q) : GameServer.data(GameState.arr(q.profile, "inventory")));

		g.on("shop.php", q -> {
			JSONArray shop = s.seed.getJSONArray("shop");
			if (!q.has("itemId"))
				return GameServer.success(shop);
			JSONObject e = GameState.find(shop, "item", q.l("itemId"));
			long amount = Math.max(1, q.l("amount"));
			if (e == null || q.profile.getInt("plombium") < e.getInt("price") * amount)
				return status("failed");
			q.profile.put("plombium", q.profile.getInt("plombium") - (int) (e.getInt("price") * amount));
			s.give(q.profile, e.getLong("item"), amount);
			// a box is opened at once and its content is the answer; other items just go to the inventory
			return s.item(e.getLong("item")).getJSONArray("json").length() > 0 ? use(g, q) : status("success");
		});

		g.on("winventory.php", q -> GameServer.data(GameState.arr(q.profile, "wearables")));

		g.on("wear.php", q -> {
			JSONObject h = s.hero(q.profile, q.l("hero"));
			JSONObject w = wearable(s, q.profile, q.l("wear"));
			if (h == null || w == null || base(s, w).getInt("lvl") > h.getInt("level"))
				return status("failed");
			takeOff(s, q.profile, w.getLong("id"));
			JSONArray worn = GameState.arr(h, "wear");
			for (int i = worn.length() - 1; i >= 0; i--) {
				JSONObject other = wearable(s, q.profile, worn.getLong(i));
				if (other == null || base(s, other).getInt("loc") == base(s, w).getInt("loc"))
					worn.remove(i);
			}
			worn.put(w.getLong("id"));
			return status("success");
		});

		g.on("unwear.php", q -> {
			takeOff(s, q.profile, q.l("wear"));
			return status("success");
		});

		g.on("sellWear.php", q -> {
			JSONObject w = wearable(s, q.profile, q.l("wear"));
			if (w == null || worn(s, q.profile, w.getLong("id")))
				return status("failed");
			GameState.remove(q.profile.getJSONArray("wearables"), w);
			// the traders pay in gold pouches: one per required level and enforcement
			s.give(q.profile, s.itemByAction("give:gold", -1).getLong("id"), base(s, w).getInt("lvl") + w.getInt("enforced"));
			return status("success");
		});

		g.on("enforceWear.php", q -> {
			JSONObject w = wearable(s, q.profile, q.l("wear"));
			JSONObject item = s.item(q.l("item"));
			if (w == null || item == null || !"enforce".equals(item.getString("action")) || !s.take(q.profile, item.getLong("id"), 1))
				return status("error");
			if (s.random.nextDouble() > Math.max(0.2, 1 - 0.2 * w.getInt("enforced")))
				return status("failed");
			for (String k : STATS)
				w.put(k, Math.round(w.getInt(k) * 1.5));
			w.put("enforced", w.getInt("enforced") + 1);
			return status("success");
		});

		g.on("rematWear.php", q -> {
			JSONObject w = wearable(s, q.profile, q.l("wear"));
			JSONObject item = s.item(q.l("item"));
			if (w == null || item == null || !"reforge".equals(item.getString("action")) || worn(s, q.profile, w.getLong("id"))
					|| !s.take(q.profile, item.getLong("id"), 1))
				return status("failed");
			JSONObject b = base(s, w);
			JSONObject d = new JSONObject();
			for (String k : STATS) {
				w.put(k, (int) Math.round(b.getInt(k) * (0.5 + s.random.nextDouble())));
				d.put(k, w.getInt(k));
			}
			w.put("enforced", 0);
			return GameServer.success(d);
		});

		g.on("linkwear.php", q -> {
			JSONObject w = wearable(s, q.profile, q.l("wear"));
			JSONObject stone = s.item(q.l("item"));
			JSONObject support = q.l("support") > 0 ? s.item(q.l("support")) : null;
			int place = q.i("linkPlace");
			if (w == null || stone == null || !stone.getString("action").startsWith("stone:") || place < 1 || place > base(s, w).getInt("slots")
					|| w.getInt("slot" + place) != 0 || q.l("support") > 0 && (support == null || s.owns(q.profile, support.getLong("id")) < 1)
					|| !s.take(q.profile, stone.getLong("id"), 1))
				return status("failed");
			if (support != null)
				s.take(q.profile, support.getLong("id"), 1);
			if (support == null && s.random.nextDouble() > 0.7)
				return status("failed");
			w.put("slot" + place, stone.getLong("amount") * 100 + Long.parseLong(stone.getString("action").substring(6)));
			return status("success");
		});

		g.on("unlinkwear.php", q -> {
			JSONObject w = wearable(s, q.profile, q.l("wear"));
			int place = q.i("linkPlace");
			if (w == null || place < 1 || place > 6)
				return status("failed");
			w.put("slot" + place, 0);
			return status("OK");
		});

		g.on("forgestones.php", q -> {
			JSONObject c = g.city(q, "city");
			long amount = Math.max(1, q.l("amount"));
			if (c == null)
				return status("failed");
			if (q.has("itemid")) {
				// two stones of one tier make one of the next, up to the temple's level
				JSONObject st = s.item(q.l("itemid"));
				JSONObject next = st == null ? null : s.itemByAction(st.getString("action"), st.getLong("amount") + 1);
				if (next == null || !st.getString("action").startsWith("stone:") || st.getLong("amount") >= s.maxHouseLevel(c, "temple")
						|| !s.take(q.profile, st.getLong("id"), 2 * amount))
					return status("failed");
				s.give(q.profile, next.getLong("id"), amount);
				return status("OK");
			}
			// a thousand of a resource makes a first-tier stone of that resource's kind
			String type = q.s("type");
			JSONObject st = s.itemByAction("stone:" + (java.util.Arrays.asList(GameState.PRODUCED).indexOf(type) % 2 + 1), 1);
			if (st == null || s.maxHouseLevel(c, "temple") < 1 || !c.getJSONObject("resources").has(type)
					|| !GameState.pay(c.getJSONObject("resources"), GameState.res().put(type, 1000 * amount)))
				return status("failed");
			s.give(q.profile, st.getLong("id"), amount);
			return status("OK");
		});

		g.on("recipe.php", q -> {
			if (!q.has("itemId")) {
				JSONArray r = new JSONArray();
				JSONArray inv = GameState.arr(q.profile, "inventory");
				for (int i = 0; i < inv.length(); i++) {
					JSONObject it = s.item(inv.getJSONObject(i).getLong("t"));
					if (it != null && it.getString("action").startsWith("recipe:"))
						r.put(new JSONObject().put("a", inv.getJSONObject(i).getLong("a")).put("t", Long.parseLong(it.getString("action").substring(7))));
				}
				return GameServer.data(r);
			}
			// itemId is a recipe id of the list above (the client knows no more); its scroll is the item "recipe:<id>"
			JSONObject scroll = s.itemByAction("recipe:" + q.l("itemId"), -1);
			JSONObject c = g.city(q, "cityId");
			JSONObject rec = scroll == null || !scroll.getString("action").startsWith("recipe:") ? null
					: GameState.find(s.content.getJSONArray("recipes"), "id", Long.parseLong(scroll.getString("action").substring(7)));
			if (rec == null || c == null || s.owns(q.profile, scroll.getLong("id")) < 1 || !s.meets(q.profile, c, rec.getJSONObject("json"), 1)
					|| !GameState.canPay(c.getJSONObject("resources"), GameState.cost(rec, 1)))
				return status("error");
			JSONArray ri = rec.getJSONObject("json").optJSONArray("ri");
			for (int i = 0; ri != null && i < ri.length(); i++)
				if (s.owns(q.profile, ri.getJSONObject(i).getLong("t")) < ri.getJSONObject(i).getLong("a"))
					return status("error");
			s.take(q.profile, scroll.getLong("id"), 1);
			if (s.random.nextDouble() > 0.8)
				return status("failed");
			for (int i = 0; ri != null && i < ri.length(); i++)
				s.take(q.profile, ri.getJSONObject(i).getLong("t"), ri.getJSONObject(i).getLong("a"));
			GameState.pay(c.getJSONObject("resources"), GameState.cost(rec, 1));
			s.give(q.profile, rec.getLong("maxlevel"), 1);
			return status("success").put("id", rec.getLong("maxlevel"));
		});

		g.on("heroes.php", q -> new JSONObject().put("heroes", GameState.arr(q.profile, "heroes")));

		g.on("createHero.php", q -> {
			JSONObject c = g.city(q, "city");
			JSONObject contract = s.itemByAction("createhero", -1);
			if (c == null || q.s("name").length() < 4 || q.i("portrait") < 1 || q.i("portrait") > 30 || contract == null
					|| s.owns(q.profile, contract.getLong("id")) < 1 || GameState.findStr(GameState.arr(q.profile, "heroes"), "name", q.s("name")) != null)
				return status("failed");
			q.profile.getJSONArray("heroes").put(new JSONObject().put("id", s.nextId()).put("name", q.s("name")).put("city", c.getLong("id"))
					.put("level", 1).put("xp", 0).put("portrait", q.i("portrait")).put("str", 0).put("dex", 0).put("rec", 0).put("life", 0)
					.put("speed", 10).put("pveKills", 0).put("pvpKills", 0).put("wear", new JSONArray()).put("skills", new JSONArray()));
			return status("OK");
		});

		g.on("skillHero.php", q -> {
			JSONObject h = s.hero(q.profile, q.l("hero"));
			if (h == null || q.i("str") + q.i("dex") + q.i("rec") + q.i("life") > h.getInt("level") * 5)
				return status("failed");
			for (String k : new String[] { "str", "dex", "rec", "life" })
				if (q.i(k) < h.getInt(k))
					return status("failed");
			for (String k : new String[] { "str", "dex", "rec", "life" })
				h.put(k, q.i(k));
			return status("OK");
		});

		g.on("cityTeacher.php", q -> teacher(g, q));

		g.on("tasks.php", q -> {
			JSONObject c = g.city(q, "city");
			if (!q.s("action").equals("accept")) {
				JSONArray r = new JSONArray();
				JSONArray ts = s.list("tasks");
				for (int i = 0; i < ts.length(); i++) {
					JSONObject t = new JSONObject(ts.getJSONObject(i).toString());
					JSONArray as = c == null ? new JSONArray() : GameState.arr(c, "actions");
					for (int k = 0; k < as.length(); k++)
						if (as.getJSONObject(k).optLong("task") == t.getLong("id"))
							t.put("h", as.getJSONObject(k).getLong("hero"));
					r.put(t);
				}
				return GameServer.data(r);
			}
			JSONObject t = GameState.find(s.list("tasks"), "id", q.l("task"));
			JSONObject h = s.hero(q.profile, q.l("hero"));
			if (c == null || t == null || h == null || h.getLong("city") != c.getLong("id") || s.heroBusy(q.player(), q.server, h.getLong("id"))
					|| !GameState.canPay(c.getJSONObject("resources"), t.getJSONObject("rc")) || !Cities.useMove(s, q.profile))
				return status("failed");
			GameState.pay(c.getJSONObject("resources"), t.getJSONObject("rc"));
			s.newAction(c, "work", t.optInt("min", 30) * 60000L).put("hero", h.getLong("id")).put("name", t.getString("n")).put("task", t.getLong("id"));
			return status("OK");
		});
	}

	/** inventory.php with itemId: uses amount of an item in a city. */
	static Object use(GameServer g, GameServer.Req q) throws Exception {
		GameState s = g.state;
		JSONObject item = s.item(q.l("itemId"));
		long amount = Math.max(1, q.l("amount"));
		JSONObject c = g.city(q, "cityId");
		if (item == null || !s.take(q.profile, item.getLong("id"), amount))
			return status("failed");
		String action = item.getString("action");
		JSONArray award = new JSONArray();
		long total = item.getLong("amount") * amount;
		if (action.startsWith("give:")) {
			String what = action.substring(5);
			if (what.equals("plombium"))
				q.profile.put("plombium", q.profile.getInt("plombium") + total);
			else if (what.equals("actions")) {
				Cities.regenerateMoves(s, q.profile);
				q.profile.put("moves", (int) Math.min(s.content.getInt("maxMoves"), q.profile.getInt("moves") + total));
			} else if (what.equals("xp")) {
				JSONArray hs = GameState.arr(q.profile, "heroes");
				if (hs.length() > 0)
					s.addXp(hs.getJSONObject(0), total);
			} else if (c != null)
				GameState.add(c.getJSONObject("resources"), GameState.res().put(what.equals("plants") ? "plant" : what, total), 1);
		} else if (action.startsWith("wear:")) {
			JSONObject b = GameState.find(s.content.getJSONArray("wears"), "id", Long.parseLong(action.substring(5)));
			for (int n = 0; n < amount && b != null; n++) {
				JSONObject w = new JSONObject().put("id", s.nextId()).put("wearId", b.getLong("id")).put("enforced", 0);
				for (String k : STATS)
					w.put(k, b.getInt(k));
				for (int i = 1; i <= 6; i++)
					w.put("slot" + i, 0);
				GameState.arr(q.profile, "wearables").put(w);
			}
		} else if (action.startsWith("buff:")) {
			String[] b = action.split(":");
			JSONObject buff = s.buff(q.profile, b[1]);
			long hours = b.length > 3 ? Long.parseLong(b[3]) : 24;
			if (buff == null)
				GameState.arr(q.profile, "buffs").put(new JSONObject().put("id", s.nextId()).put("buff", b[1])
						.put("percent", b.length > 2 ? Integer.parseInt(b[2]) : 100).put("expiry", s.now() + hours * amount * 3600000));
			else
				buff.put("expiry", buff.getLong("expiry") + hours * amount * 3600000);
		} else if (item.getJSONArray("json").length() > 0) {
			// a box: its content, the optional parts by chance
			JSONArray content = item.getJSONArray("json");
			for (int n = 0; n < amount; n++)
				for (int i = 0; i < content.length(); i++) {
					JSONObject e = content.getJSONObject(i);
					if (e.optBoolean("opt") && s.random.nextBoolean())
						continue;
					s.give(q.profile, e.getLong("what"), e.getLong("amount"));
					JSONObject a = GameState.find(award, "t", e.getLong("what"));
					if (a == null)
						award.put(new JSONObject().put("t", e.getLong("what")).put("a", e.getLong("amount")));
					else
						a.put("a", a.getLong("a") + e.getLong("amount"));
				}
		}
		return GameServer.success(award);
	}

	static JSONObject wearable(GameState s, JSONObject profile, long id) throws Exception {
		return GameState.find(GameState.arr(profile, "wearables"), "id", id);
	}

	static JSONObject base(GameState s, JSONObject w) throws Exception {
		return GameState.find(s.content.getJSONArray("wears"), "id", w.getLong("wearId"));
	}

	static boolean worn(GameState s, JSONObject profile, long id) throws Exception {
		JSONArray hs = GameState.arr(profile, "heroes");
		for (int i = 0; i < hs.length(); i++)
			if (GameState.arr(hs.getJSONObject(i), "wear").toString().matches(".*[\\[,]" + id + "[,\\]].*"))
				return true;
		return false;
	}

	static void takeOff(GameState s, JSONObject profile, long id) throws Exception {
		JSONArray hs = GameState.arr(profile, "heroes");
		for (int i = 0; i < hs.length(); i++) {
			JSONArray w = GameState.arr(hs.getJSONObject(i), "wear");
			for (int k = w.length() - 1; k >= 0; k--)
				if (w.getLong(k) == id)
					w.remove(k);
		}
	}

	static Object teacher(GameServer g, GameServer.Req q) throws Exception {
		GameState s = g.state;
		JSONObject c = g.city(q, "city");
		JSONArray skills = s.content.getJSONArray("skills");
		switch (q.s("action")) {
		case "teachhero": {
			JSONObject h = s.hero(q.profile, q.l("hero"));
			JSONObject sk = GameState.find(skills, "id", q.l("newskill"));
			if (c == null || h == null || sk == null || sk.getInt("skillFor") != 0 || h.getLong("city") != c.getLong("id"))
				return status("failed");
			return learn(s, c, GameState.arr(h, "skills"), "currentLevel", q.l("oldskill"), sk);
		}
		case "teachtroop": {
			JSONObject t = s.troop(q.l("hero"));
			JSONObject sk = GameState.find(skills, "id", q.l("newskill"));
			if (c == null || t == null || sk == null || sk.getInt("skillFor") != t.getJSONObject("json").getInt("type"))
				return status("failed");
			JSONObject ts = q.profile.optJSONObject("troopSkills");
			if (ts == null)
				q.profile.put("troopSkills", ts = new JSONObject());
			if (!ts.has(Long.toString(t.getLong("id"))))
				ts.put(Long.toString(t.getLong("id")), new JSONArray());
			return learn(s, c, ts.getJSONArray(Long.toString(t.getLong("id"))), "lvl", q.l("oldskill"), sk);
		}
		case "troopskills": {
			JSONObject ts = q.profile.optJSONObject("troopSkills");
			JSONArray r = ts == null ? null : ts.optJSONArray(Long.toString(q.l("hero")));
			return GameServer.data(r == null ? new JSONArray() : r);
		}
		case "usexp": {
			JSONObject h = s.hero(q.profile, q.l("hero"));
			JSONObject item = s.item(q.l("item"));
			long amount = Math.max(1, q.l("amount"));
			if (h == null || item == null || !"give:xp".equals(item.getString("action")) || !s.take(q.profile, item.getLong("id"), amount))
				return status("failed");
			s.addXp(h, item.getLong("amount") * amount);
			return status("success");
		}
		default: {
			if (c == null || s.maxHouseLevel(c, "academy") + s.maxHouseLevel(c, "tavern") + s.maxHouseLevel(c, "research") < 1)
				return new JSONObject();
			// a city's own teacher (its seed key "teacher"), else the world's
			return GameServer.data(c.has("teacher") ? c.getJSONObject("teacher") : s.seed.getJSONObject("teacher"));
		}
		}
	}

	/** Replaces oldSkill (if any) and raises newSkill by one level, paying its cost per level from the city. */
	static Object learn(GameState s, JSONObject c, JSONArray known, String levelKey, long oldSkill, JSONObject sk) throws Exception {
		JSONObject have = GameState.find(known, "id", sk.getLong("id"));
		int lvl = have == null ? 1 : have.getInt(levelKey) + 1;
		if (lvl > sk.getInt("maxLevel") || !GameState.pay(c.getJSONObject("resources"), GameState.cost(sk, lvl)))
			return status("failed");
		JSONObject old = oldSkill > 0 && oldSkill != sk.getLong("id") ? GameState.find(known, "id", oldSkill) : null;
		if (old != null)
			GameState.remove(known, old);
		if (have == null)
			known.put(new JSONObject().put("id", sk.getLong("id")).put(levelKey, 1));
		else
			have.put(levelKey, lvl);
		return status("success");
	}
}
