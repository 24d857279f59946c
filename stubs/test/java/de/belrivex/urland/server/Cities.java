package de.belrivex.urland.server;

import static de.belrivex.urland.server.GameServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game server's city requests (host side): the ping, the world map, building,
 * research, training, troop movements, trades, the market and the small city gifts.
 */
class Cities {

	static void register(GameServer g) throws Exception {
		GameState s = g.state;

		g.on("ping.php", q -> {
			JSONObject p = q.profile;
			if (p == null || p.getInt("raceId") < 1)
				return new JSONObject().put("serverTime", s.now());
			JSONObject c = g.city(q, "city");
			if (c != null)
				q.session.city = c.getInt("id");
			regenerateMoves(s, p);
			long trader = 0;
			JSONArray es = s.list("events");
			for (int i = 0; i < es.length(); i++) {
				JSONObject e = es.getJSONObject(i);
				if (e.getLong("server") == q.server && e.getInt("kind") == 1 && e.getLong("endDate") > s.now())
					trader = e.getLong("endDate");
			}
			JSONArray msgs = new JSONArray();
			JSONArray all = GameState.arr(p, "messages");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getLong("sentStamp") > q.l("msgStamp"))
					msgs.put(all.getJSONObject(i));
			JSONObject r = new JSONObject().put("serverTime", s.now()).put("moves", p.getInt("moves")).put("giftTime", p.optLong("giftTime"))
					.put("traderTime", trader).put("plombium", p.getInt("plombium")).put("messages", msgs);
			if (c != null)
				r.put("city", s.cityView(c));
			return r;
		});

		g.on("messageack.php", q -> {
			for (String id : q.s("ids").split(",")) {
				JSONObject m = id.isBlank() ? null : GameState.find(GameState.arr(q.profile, "messages"), "id", Long.parseLong(id.trim()));
				if (m != null)
					m.put("ack", true);
			}
			return status("success");
		});

		g.on("map.php", q -> {
			JSONArray r = new JSONArray();
			JSONArray cs = s.list("cities");
			for (int i = 0; i < cs.length(); i++) {
				JSONObject c = cs.getJSONObject(i);
				if (c.getLong("server") != q.server || c.getInt("positionX") / 10 != q.i("x") || c.getInt("positionY") / 10 != q.i("y"))
					continue;
				JSONObject owner = s.profile(c.getLong("ownerId"), q.server);
				JSONObject o = new JSONObject().put("n", c.getString("name")).put("l", s.cityLevel(c)).put("x", c.getInt("positionX"))
						.put("y", c.getInt("positionY")).put("id", c.getInt("id")).put("on", s.name(c.getLong("ownerId")))
						.put("o", c.getLong("ownerId")).put("r", owner == null ? 0 : owner.getInt("raceId")).put("op", c.getBoolean("outpost"))
						.put("pl", c.getInt("palaceLevel"));
				if (owner != null && s.buff(owner, "protect") != null)
					o.put("protected", 1);
				r.put(o);
			}
			return status("success").put("cities", r);
		});

		g.on("build.php", q -> {
			JSONObject c = g.city(q, "city");
			JSONObject h = s.housing(q.l("housingType"));
			int pos = q.i("position");
			if (c == null || h == null || s.running(c, "build") != null || s.houseAt(c, pos) != null || pos % 10 > 4
					|| pos / 10 > 4 + c.getInt("palaceLevel") || h.getJSONObject("json").optBoolean("hidden"))
				return status("failed");
			JSONObject j = h.getJSONObject("json");
			int count = 0;
			JSONArray hs = GameState.arr(c, "houses");
			for (int i = 0; i < hs.length(); i++)
				if (hs.getJSONObject(i).getLong("housingId") == h.getLong("id"))
					count++;
			if (count >= j.getInt("maxPC") || !"housing".equals(j.optString("produces")) && s.citizens(c) >= s.maxCitizens(c)
					|| !s.meets(q.profile, c, j, 1) || !GameState.pay(c.getJSONObject("resources"), GameState.cost(h, 1)))
				return status("failed");
			s.newAction(c, "build", s.buildMillis(q.profile, h, 1)).put("pos", pos).put("level", 1).put("type", h.getLong("id"));
			return cityAnswer(s, c);
		});

		g.on("upgrade.php", q -> {
			JSONObject c = g.city(q, "city");
			JSONObject b = c == null ? null : s.houseAt(c, q.i("position"));
			if (b == null || s.running(c, "build") != null)
				return status("failed");
			JSONObject h = s.housing(b.getLong("housingId"));
			int lvl = b.getInt("level") + 1;
			if (lvl > h.getJSONObject("json").getInt("maxLevel") || !s.meets(q.profile, c, h.getJSONObject("json"), lvl)
					|| !GameState.pay(c.getJSONObject("resources"), GameState.cost(h, lvl)))
				return status("failed");
			s.newAction(c, "build", s.buildMillis(q.profile, h, lvl)).put("pos", b.getInt("position")).put("level", lvl).put("type", h.getLong("id"));
			return cityAnswer(s, c);
		});

		g.on("downgrade.php", q -> {
			JSONObject c = g.city(q, "city");
			JSONObject b = c == null ? null : s.houseAt(c, q.i("position"));
			if (b == null)
				return status("failed");
			if (q.s("action").equals("reloc")) {
				int target = q.i("target");
				JSONObject item = s.itemByAction("relocate", -1);
				if (s.houseAt(c, target) != null || target % 10 > 4 || target / 10 > 4 + c.getInt("palaceLevel") || item == null
						|| !s.take(q.profile, item.getLong("id"), 1))
					return status("failed");
				b.put("position", target);
				return status("success");
			}
			if (s.running(c, "build") != null)
				return status("failed");
			JSONObject h = s.housing(b.getLong("housingId"));
			int lvl = b.getInt("level") - 1;
			s.newAction(c, "build", s.buildMillis(q.profile, h, Math.max(1, lvl)) / 2).put("pos", b.getInt("position")).put("level", lvl)
					.put("type", h.getLong("id"));
			return cityAnswer(s, c);
		});

		g.on("buyupgrade.php", q -> {
			JSONObject c = g.city(q, "city");
			if (c == null)
				return status("failed");
			JSONObject a = s.running(c, "build");
			if (a == null || a.getInt("pos") != q.i("position"))
				return status("failed");
			int price = (int) Math.max(1, Math.ceil((a.getLong("end") - s.now()) / 300000.0));
			if (q.profile.getInt("plombium") < price)
				return status("failed");
			q.profile.put("plombium", q.profile.getInt("plombium") - price);
			a.put("end", s.now());
			return cityAnswer(s, c);
		});

		g.on("research.php", q -> {
			JSONObject c = g.city(q, "city");
			JSONObject r = s.research(q.l("researchType"));
			if (c == null || r == null || s.running(c, "research") != null)
				return status("failed");
			int lvl = s.level(q.profile, r.getLong("id")) + 1;
			JSONObject j = r.getJSONObject("json");
			if (lvl > r.getInt("maxlevel") || j.optLong("restrict", 0) > 0 && j.optLong("restrict") != q.profile.getInt("raceId")
					|| !s.meets(q.profile, c, j, 1) || !GameState.pay(c.getJSONObject("resources"), GameState.cost(r, lvl)))
				return status("failed");
			s.newAction(c, "research", s.researchMillis(q.profile, c, r, lvl)).put("level", lvl).put("type", r.getLong("id"));
			return cityAnswer(s, c);
		});

		g.on("train.php", q -> {
			JSONObject c = g.city(q, "city");
			JSONObject t = s.troop(q.l("troopType"));
			int amount = q.i("amount");
			if (c == null || t == null || amount < 1 || s.running(c, "train") != null || !s.meets(q.profile, c, t.getJSONObject("json"), 1)
					|| !GameState.pay(c.getJSONObject("resources"), GameState.cost(t, amount)))
				return status("failed");
			s.newAction(c, "train", s.trainMillis(q.profile, c, t, amount)).put("dx", t.getLong("id")).put("dy", amount);
			return cityAnswer(s, c);
		});

		for (String kind : new String[] { "attack", "spy", "enforce", "transport" })
			g.on(kind + ".php", q -> move(g, q, kind));

		g.on("trade.php", q -> {
			JSONObject e = GameState.find(s.list("events"), "id", q.l("event"));
			if (e == null || e.getLong("endDate") < s.now())
				return status("failed");
			if (!q.has("giveItem")) {
				// event item trade: the first reward's amount of its reqItemId buys one of its item
				JSONObject rew = e.optJSONArray("rewards") == null ? null : e.getJSONArray("rewards").optJSONObject(0);
				int n = Math.max(1, q.i("amount"));
				if (rew == null || !s.take(q.profile, rew.optLong("reqItemId"), (long) n * rew.getInt("amount")))
					return status("failed");
				s.give(q.profile, rew.getLong("item"), n);
				return status("success");
			}
			JSONObject c = g.city(q, "city");
			long rate = e.optLong("kindExtension", 3) <= 0 ? 3 : e.optLong("kindExtension", 3);
			long amount = q.l("amount");
			JSONObject give = GameState.res().put(q.s("giveItem"), amount);
			if (c == null || e.getInt("kind") != 1 || amount < rate || !c.getJSONObject("resources").has(q.s("receiveItem"))
					|| !GameState.pay(c.getJSONObject("resources"), give))
				return status("failed");
			GameState.add(c.getJSONObject("resources"), GameState.res().put(q.s("receiveItem"), amount / rate), 1);
			return cityAnswer(s, c);
		});

		g.on("boost.php", q -> {
			JSONObject item = s.item(q.l("itemId"));
			String id = q.s("action").replaceFirst("^[RB]", "");
			JSONObject[] found = id.isEmpty() ? null : s.findAction(q.player(), q.server, Long.parseLong(id));
			if (item == null || !"boost".equals(item.getString("action")) || found == null || !s.take(q.profile, item.getLong("id"), 1))
				return status("failed");
			found[1].put("end", Math.max(s.now(), found[1].getLong("end") - item.getLong("amount") * 60000));
			s.update(found[0]);
			return status("success");
		});

		g.on("recall.php", q -> {
			JSONObject[] found = s.findAction(q.player(), q.server, q.l("action"));
			if (found == null)
				return status("failed");
			JSONObject c = found[0], a = found[1];
			String kind = a.getString("action");
			if (kind.equals("build") || kind.equals("research") || kind.equals("train") || kind.equals("return"))
				return status("failed");
			GameState.remove(GameState.arr(c, "actions"), a);
			if (kind.equals("campaign") || kind.equals("pvp")) {
				for (int i = 0; i < GameState.arr(a, "troops").length(); i++)
					s.addTroops(c, a.getJSONArray("troops").getJSONObject(i).getLong("id"), a.getJSONArray("troops").getJSONObject(i).getInt("amount"));
			} else if (GameState.arr(a, "troops").length() > 0) {
				long back = kind.equals("enforced") ? -1 : s.now() - a.getLong("started");
				JSONObject r = s.newAction(c, "return", 0).put("dx", a.optInt("dx")).put("dy", a.optInt("dy")).put("troops", a.getJSONArray("troops"));
				if (a.has("hero"))
					r.put("hero", a.getLong("hero"));
				if (a.has("cargo"))
					r.put("cargo", a.getJSONObject("cargo"));
				r.put("end", s.now() + (back >= 0 ? back
						: Battles.travelSeconds(s, a.getJSONArray("troops"), c.getInt("positionX"), c.getInt("positionY"), a.optInt("dx"), a.optInt("dy")) * 1000L));
			}
			return status("success");
		});

		g.on("createCity.php", q -> {
			JSONObject[] found = s.findAction(q.player(), q.server, q.l("troop"));
			if (found == null || !"enforced".equals(found[1].getString("action")) || q.s("name").isBlank()
					|| s.cityAt(q.server, found[1].optInt("dx"), found[1].optInt("dy")) != null)
				return status("failed");
			GameState.remove(GameState.arr(found[0], "actions"), found[1]);
			Accounts.foundCity(s, q.player(), q.server, q.s("name"), found[1].optInt("dx"), found[1].optInt("dy"), GameState.arr(found[1], "troops"));
			return status("OK");
		});

		g.on("changecityname.php", q -> {
			JSONObject c = g.city(q, "city");
			if (c == null || q.s("name").isBlank())
				return status("failed");
			c.put("name", q.s("name"));
			return status("OK");
		});

		g.on("changecitypos.php", q -> {
			JSONObject c = g.city(q, "city");
			JSONObject map = s.content.getJSONObject("map");
			if (c == null)
				return status("failed");
			int x, y;
			do {
				x = s.random.nextInt(map.getInt("maxX"));
				y = s.random.nextInt(map.getInt("maxY"));
			} while (s.cityAt(q.server, x, y) != null);
			c.put("positionX", x).put("positionY", y);
			return status("OK").put("x", x).put("y", y);
		});

		g.on("fetchGift.php", q -> {
			JSONObject gift = s.seed.getJSONObject("gift");
			JSONObject p = q.profile;
			if (p.optLong("giftTime", 0) > s.now())
				return status("wait").put("giftTime", p.getLong("giftTime"));
			JSONArray items = gift.getJSONArray("items");
			long item = items.getLong(s.random.nextInt(items.length()));
			s.give(p, item, 1);
			p.put("giftTime", s.now() + gift.getLong("minutes") * 60000);
			return status("success").put("itemId", item).put("giftTime", p.getLong("giftTime"));
		});

		g.on("fetchTreasure.php", q -> {
			JSONArray cs = s.citiesOf(q.player(), q.server);
			for (int i = 0; i < cs.length(); i++) {
				JSONObject acc = GameState.find(GameState.arr(cs.getJSONObject(i), "accessoires"), "id", q.l("id"));
				if (acc != null && "treasure".equals(acc.optString("produces"))) {
					GameState.remove(cs.getJSONObject(i).getJSONArray("accessoires"), acc);
					JSONArray items = s.seed.getJSONObject("treasure").getJSONArray("items");
					long item = items.getLong(s.random.nextInt(items.length()));
					s.give(q.profile, item, 1);
					return status("success").put("itemId", item);
				}
			}
			return status("failed");
		});

		g.on("fetchCitizen.php", q -> {
			JSONObject c = g.city(q);
			if (c == null)
				return status("failed");
			// a villager hands over a little of one produced resource
			String what = GameState.PRODUCED[s.random.nextInt(GameState.PRODUCED.length)];
			JSONObject r = GameState.res().put(what, 5 + s.random.nextInt(20));
			GameState.add(c.getJSONObject("resources"), r, 1);
			return status("success").put(what, r.getInt(what));
		});

		g.on("market.php", q -> market(g, q));
	}

	static JSONObject cityAnswer(GameState s, JSONObject c) throws Exception {
		return GameServer.success(s.cityView(c));
	}

	static void regenerateMoves(GameState s, JSONObject p) throws Exception {
		int max = s.content.getInt("maxMoves");
		long stamp = p.optLong("movesStamp", s.now());
		long gained = (s.now() - stamp) / 600000;
		if (p.getInt("moves") >= max)
			p.put("movesStamp", s.now());
		else if (gained > 0) {
			p.put("moves", (int) Math.min(max, p.getInt("moves") + gained));
			p.put("movesStamp", stamp + gained * 600000);
		} else
			p.put("movesStamp", stamp);
	}

	static boolean useMove(GameState s, JSONObject p) throws Exception {
		regenerateMoves(s, p);
		if (p.getInt("moves") < 1)
			return false;
		p.put("moves", p.getInt("moves") - 1);
		return true;
	}

	/** attack, spy, enforce, transport: troops (and a hero, and goods) leave for dx/dy. */
	static Object move(GameServer g, GameServer.Req q, String kind) throws Exception {
		GameState s = g.state;
		JSONObject c = g.city(q, "city");
		JSONArray troops = GameServer.troops(q);
		if (c == null || troops.length() == 0)
			return status("failed");
		for (int i = 0; i < troops.length(); i++)
			if (s.troopCount(c, troops.getJSONObject(i).getLong("id")) < troops.getJSONObject(i).getInt("amount"))
				return status("failed");
		long hero = q.l("hero");
		if (hero > 0 && (kind.equals("spy") || kind.equals("transport")))
			hero = 0;
		if (hero > 0) {
			JSONObject h = s.hero(q.profile, hero);
			if (h == null || h.getLong("city") != c.getLong("id") || s.heroBusy(q.player(), q.server, hero))
				return status("failed");
		}
		JSONObject cargo = null;
		if (kind.equals("transport")) {
			cargo = GameState.res();
			for (String k : GameState.PRODUCED)
				cargo.put(k, Math.max(0, q.l(k)));
			if (Battles.carry(s, troops) < q.l("flesh") + q.l("water") + q.l("wood") + q.l("ore") + q.l("gold") + q.l("stone") + q.l("plant")
					|| !GameState.canPay(c.getJSONObject("resources"), cargo))
				return status("failed");
		}
		if (!useMove(s, q.profile))
			return status("failed");
		if (cargo != null)
			GameState.pay(c.getJSONObject("resources"), cargo);
		for (int i = 0; i < troops.length(); i++)
			s.addTroops(c, troops.getJSONObject(i).getLong("id"), -troops.getJSONObject(i).getInt("amount"));
		int secs = Battles.travelSeconds(s, troops, c.getInt("positionX"), c.getInt("positionY"), q.i("dx"), q.i("dy"));
		JSONObject target = s.cityAt(q.server, q.i("dx"), q.i("dy"));
		JSONObject a = s.newAction(c, kind, secs * 1000L).put("dx", q.i("dx")).put("dy", q.i("dy"))
				.put("targetc", target == null ? 0 : target.getLong("id")).put("troops", troops);
		if (hero > 0)
			a.put("hero", hero);
		if (cargo != null)
			a.put("cargo", cargo);
		return cityAnswer(s, c);
	}

	/** Goods of an offer side: an item amount from the inventory or a resource from the city. */
	static boolean takeGoods(GameState s, JSONObject profile, JSONObject city, long item, String res, long amount) throws Exception {
		if (item > 0)
			return s.take(profile, item, amount);
		return city != null && !res.isEmpty() && GameState.pay(city.getJSONObject("resources"), GameState.res().put(res, amount));
	}

	static void giveGoods(GameState s, JSONObject profile, JSONObject city, long item, String res, long amount) throws Exception {
		if (item > 0)
			s.give(profile, item, amount);
		else if (city != null && !res.isEmpty())
			GameState.add(city.getJSONObject("resources"), GameState.res().put(res, amount), 1);
	}

	static Object market(GameServer g, GameServer.Req q) throws Exception {
		GameState s = g.state;
		JSONArray offers = s.list("offers");
		JSONObject c = g.city(q, "cityid");
		switch (q.s("action")) {
		case "list":
		case "search": {
			JSONArray r = new JSONArray();
			int skip = q.i("page") * 10;
			for (int i = 0; i < offers.length(); i++) {
				JSONObject o = offers.getJSONObject(i);
				boolean own = o.getLong("player") == q.player();
				if (o.getLong("server") == q.server && own == q.s("action").equals("list") && (own || skip-- <= 0) && r.length() < (own ? 1000 : 10))
					r.put(o);
			}
			return GameServer.data(r);
		}
		case "add": {
			long oi = q.l("oi"), wi = q.l("wi"), oa = q.l("oa"), wa = q.l("wa");
			if (c == null || oa < 1 || wa < 1 || oi == 0 && !c.getJSONObject("resources").has(q.s("or"))
					|| wi == 0 && !c.getJSONObject("resources").has(q.s("wr")) || !takeGoods(s, q.profile, c, oi, q.s("or"), oa))
				return status("failed");
			offers.put(new JSONObject().put("id", s.nextId()).put("server", q.server).put("player", q.player()).put("city", c.getLong("id"))
					.put("oi", oi).put("oa", oa).put("or", oi > 0 ? "" : q.s("or")).put("wi", wi).put("wa", wa).put("wr", wi > 0 ? "" : q.s("wr")));
			return status("success");
		}
		case "remove": {
			JSONObject o = GameState.find(offers, "id", q.l("oid"));
			if (o == null || o.getLong("player") != q.player())
				return status("failed");
			JSONObject home = GameState.find(s.list("cities"), "id", o.getLong("city"));
			giveGoods(s, q.profile, home, o.getLong("oi"), o.getString("or"), o.getLong("oa"));
			GameState.remove(offers, o);
			return status("success");
		}
		case "accept": {
			JSONObject o = GameState.find(offers, "id", q.l("oid"));
			if (o == null || c == null || o.getLong("player") == q.player() || !takeGoods(s, q.profile, c, o.getLong("wi"), o.getString("wr"), o.getLong("wa")))
				return status("failed");
			giveGoods(s, q.profile, c, o.getLong("oi"), o.getString("or"), o.getLong("oa"));
			JSONObject seller = s.profile(o.getLong("player"), q.server);
			JSONObject home = GameState.find(s.list("cities"), "id", o.getLong("city"));
			if (home != null)
				s.update(home);
			giveGoods(s, seller, home, o.getLong("wi"), o.getString("wr"), o.getLong("wa"));
			s.mail(o.getLong("player"), q.server, "Market", "Your offer was accepted by " + q.account.getString("username") + ".", false, 0, "");
			GameState.remove(offers, o);
			return status("success");
		}
		}
		return status("failed");
	}
}
