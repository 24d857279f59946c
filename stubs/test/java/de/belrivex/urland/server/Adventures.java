package de.belrivex.urland.server;

import static de.belrivex.urland.server.GameServer.status;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game server's quests, events, mini-games, tournaments, the arena and the
 * campaigns (host side).
 */
class Adventures {

	static void register(GameServer g) throws Exception {
		GameState s = g.state;

		g.on("quests.php", q -> {
			JSONArray state = GameState.arr(q.profile, "quests");
			if (q.has("questid")) {
				JSONObject def = GameState.find(s.list("quests"), "questid", q.l("questid"));
				if (def == null || GameState.find(state, "questid", q.l("questid")) != null)
					return status("failed");
				state.put(new JSONObject().put("questid", q.l("questid")).put("taken", s.now()).put("finished", 0).put("selrew", q.l("reward")));
				return status("success");
			}
			JSONArray r = new JSONArray();
			JSONArray defs = s.list("quests");
			for (int i = 0; i < defs.length(); i++) {
				JSONObject o = new JSONObject(defs.getJSONObject(i).toString());
				JSONObject st = GameState.find(state, "questid", o.getLong("questid"));
				if (st != null && st.getLong("finished") == 0 && done(s, q, o.getJSONArray("json"))) {
					st.put("finished", s.now());
					// the reward picked on accepting, else the only one
					s.give(q.profile, st.optLong("selrew") > 0 ? st.getLong("selrew") : o.getLong("reward"), 1);
				}
				o.put("taken", st == null ? 0 : st.getLong("taken")).put("finished", st == null ? 0 : st.getLong("finished"))
						.put("selrew", st == null ? 0 : st.optLong("selrew")).put("visible", true)
						.put("finishedAmount", st != null && st.getLong("finished") > 0 ? 1 : 0);
				r.put(o);
			}
			return GameServer.data(r);
		});

		g.on("events.php", q -> {
			JSONArray r = new JSONArray();
			JSONArray es = s.list("events");
			for (int i = 0; i < es.length(); i++) {
				JSONObject e = es.getJSONObject(i);
				if (e.getLong("server") == q.server && e.getLong("endDate") > s.now()) {
					JSONObject o = new JSONObject(e.toString());
					o.remove("server");
					o.remove("scores");
					r.put(o);
				}
			}
			return GameServer.data(r);
		});

		g.on("eventDetails.php", q -> {
			JSONObject e = GameState.find(s.list("events"), "id", q.l("event"));
			if (e == null)
				return status("failed");
			if (q.s("action").equals("scores"))
				return GameServer.data(GameState.arr(e, "scores"));
			JSONObject amounts = q.profile.optJSONObject("eventAmounts");
			return status("OK").put("amount", amounts == null ? 0 : amounts.optLong(Long.toString(e.getLong("id"))));
		});

		g.on("rewards.php", q -> {
			JSONArray rs = GameState.arr(q.profile, "rewards");
			JSONArray live = new JSONArray();
			for (int i = 0; i < rs.length(); i++)
				if (rs.getJSONObject(i).getLong("expiry") > s.now())
					live.put(rs.getJSONObject(i));
			if (!q.s("action").equals("fetch"))
				return GameServer.success(live);
			JSONArray award = new JSONArray();
			for (int i = 0; i < live.length(); i++) {
				s.give(q.profile, live.getJSONObject(i).getLong("item"), live.getJSONObject(i).getLong("amount"));
				award.put(new JSONObject().put("t", live.getJSONObject(i).getLong("item")).put("a", live.getJSONObject(i).getLong("amount")));
			}
			q.profile.put("rewards", new JSONArray());
			return GameServer.success(award);
		});

		g.on("openchest.php", q -> {
			JSONObject e = GameState.find(s.list("events"), "id", q.l("event"));
			if (e == null || e.getLong("endDate") < s.now() || e.optJSONObject("requirement") == null || GameState.arr(e, "rewards").length() == 0
					|| !s.take(q.profile, e.getJSONObject("requirement").getLong("reqItemId"), e.getJSONObject("requirement").getInt("amount")))
				return status("failed");
			JSONArray rewards = e.getJSONArray("rewards");
			// three different rewards where the event has that many
			List<Long> pool = new ArrayList<>();
			for (int i = 0; i < rewards.length(); i++)
				pool.add(rewards.getJSONObject(i).getLong("item"));
			java.util.Collections.shuffle(pool, s.random);
			JSONArray picked = new JSONArray();
			for (int i = 0; i < 3; i++)
				picked.put(new JSONObject().put("t", pool.get(i % pool.size())));
			if (e.getInt("kind") == 6)
				s.give(q.profile, picked.getJSONObject(0).getLong("t"), 1);
			else
				q.profile.put("chest", new JSONObject().put("event", e.getLong("id")).put("items", picked));
			return GameServer.success(picked);
		});

		g.on("acceptchest.php", q -> {
			JSONObject chest = q.profile.optJSONObject("chest");
			if (chest == null || chest.getLong("event") != q.l("event") || GameState.find(chest.getJSONArray("items"), "t", q.l("item")) == null)
				return status("failed");
			s.give(q.profile, q.l("item"), 1);
			q.profile.remove("chest");
			return status("success");
		});

		g.on("hitdabox.php", q -> {
			JSONObject e = GameState.find(s.list("events"), "id", q.l("event"));
			if (e == null || e.optJSONObject("requirement") == null
					|| !s.take(q.profile, e.getJSONObject("requirement").getLong("reqItemId"), e.getJSONObject("requirement").getInt("amount")))
				return status("failed");
			if (q.l("id") > 0 && GameState.find(GameState.arr(e, "rewards"), "item", q.l("id")) != null)
				s.give(q.profile, q.l("id"), 1);
			return status("success");
		});

		g.on("tournamentRank.php", q -> {
			JSONArray regs = s.list("tournament");
			long event = q.l("event");
			switch (q.s("action")) {
			case "reg": {
				JSONObject h = s.hero(q.profile, q.l("heroid"));
				if (h == null || q.i("weapon") < 1 || q.i("weapon") > 3 || registration(regs, event, q.player()) != null)
					return status("failed");
				regs.put(new JSONObject().put("event", event).put("pid", q.player()).put("heroid", h.getLong("id")).put("weapon", q.i("weapon"))
						.put("rank", ranking(regs, event).size() + 1));
				return status("success");
			}
			case "att": {
				JSONObject me = registration(regs, event, q.player());
				JSONObject other = registration(regs, event, q.l("def"));
				if (me == null || other == null || me == other || !Cities.useMove(s, q.profile))
					return status("failed");
				boolean win = strength(s, q.server, me) * (0.8 + 0.4 * s.random.nextDouble()) > strength(s, q.server, other);
				if (win && other.getInt("rank") < me.getInt("rank")) {
					int r = me.getInt("rank");
					me.put("rank", other.getInt("rank"));
					other.put("rank", r);
				}
				return new JSONObject().put("outcome", win ? "win" : "loose");
			}
			default: {
				JSONArray r = new JSONArray();
				for (JSONObject reg : ranking(regs, event)) {
					JSONObject p = s.profile(reg.getLong("pid"), q.server);
					JSONObject h = p == null ? null : s.hero(p, reg.getLong("heroid"));
					if (h != null)
						r.put(new JSONObject().put("w", reg.getInt("weapon")).put("n", h.getString("name")).put("c", h.getLong("city"))
								.put("p", h.getInt("portrait")).put("lvl", h.getInt("level")).put("xp", h.getInt("xp"))
								.put("player", s.name(reg.getLong("pid"))).put("pid", reg.getLong("pid")).put("race", p.getInt("raceId"))
								.put("id", h.getLong("id")).put("ck", h.optLong("pveKills")).put("tk", h.optLong("pvpKills")).put("rank", reg.getInt("rank")));
				}
				return GameServer.data(r);
			}
			}
		});

		g.on("arena.php", q -> {
			JSONArray cs = s.list("arena");
			switch (q.s("action")) {
			case "create": {
				JSONObject o = GameState.findStr(s.list("accounts"), "username", q.s("opponent"));
				if (o == null || o.getLong("id") == q.player() || s.profile(o.getLong("id"), q.server) == null)
					return status("failed");
				cs.put(new JSONObject().put("id", s.nextId()).put("server", q.server).put("p1", q.player()).put("p2", o.getLong("id"))
						.put("date1", q.l("date1")).put("date2", q.l("date2")).put("date3", q.l("date3")).put("state", "request"));
				return status("OK");
			}
			case "accept": {
				JSONObject c = GameState.find(cs, "id", q.l("challenge"));
				if (c == null || c.getLong("p2") != q.player() || !c.getString("state").equals("request"))
					return status("failed");
				if (q.l("date1") == 0)
					GameState.remove(cs, c);
				else
					c.put("date", q.l("date1")).put("state", "scheduled").put("outcome", 0);
				return status("OK");
			}
			default: {
				String want = q.s("action").equals("requests") ? "request" : q.s("action").equals("history") ? "done" : "scheduled";
				JSONArray r = new JSONArray();
				for (int i = 0; i < cs.length(); i++) {
					JSONObject c = cs.getJSONObject(i);
					if (c.getLong("server") != q.server || !want.equals(c.getString("state"))
							|| want.equals("request") && c.getLong("p1") != q.player() && c.getLong("p2") != q.player())
						continue;
					JSONObject o = new JSONObject(c.toString()).put("p1n", s.name(c.getLong("p1"))).put("p2n", s.name(c.getLong("p2")));
					o.remove("server");
					o.remove("state");
					r.put(o);
				}
				return GameServer.success(r);
			}
			}
		});

		g.on("campaign.php", q -> campaign(g, q));
	}

	/** Quest requirements of protocol.md §1.2 against the player's state. */
	static boolean done(GameState s, GameServer.Req q, JSONArray reqs) throws Exception {
		JSONArray cities = s.citiesOf(q.player(), q.server);
		String[] res = { "", "water", "plant", "flesh", "stone", "wood", "ore", "gold", "rune1", "rune2" };
		for (int i = 0; i < reqs.length(); i++) {
			JSONObject r = reqs.getJSONObject(i);
			int t = r.getInt("t"), l = r.getInt("l"), a = r.getInt("a");
			long have = 0;
			switch (t) {
			case 1:
				have = q.account.getString("username").startsWith("NewUser-") ? 0 : 1;
				l = 1;
				break;
			case 2:
			case 3:
			case 5:
				for (int k = 0; k < cities.length(); k++) {
					JSONObject c = cities.getJSONObject(k);
					if (t == 2)
						have = Math.max(have, s.maxLevelOf(c, a));
					else if (t == 3)
						have = Math.max(have, (long) c.getJSONObject("resources").optDouble(res[Math.min(9, l)], 0));
					else
						have += s.troopCount(c, a);
				}
				if (t == 3)
					l = a;
				break;
			case 6:
				have = s.level(q.profile, a);
				break;
			case 7:
				for (int k = 0; k < GameState.arr(q.profile, "heroes").length(); k++)
					have = Math.max(have, q.profile.getJSONArray("heroes").getJSONObject(k).getInt("level"));
				break;
			case 8:
				have = cities.length();
				break;
			case 10: {
				JSONObject pc = GameState.find(GameState.arr(q.profile, "campaigns"), "campaignId", l);
				have = pc != null && pc.optBoolean("finished") ? 1 : 0;
				l = 1;
				break;
			}
			case 11:
				have = q.profile.optLong("alliance") > 0 ? 1 : 0;
				l = 1;
				break;
			case 12:
				have = q.profile.optLong("pvpKills");
				break;
			default:
				have = q.profile.optLong("pveKills");
			}
			if (have < l)
				return false;
		}
		return true;
	}

	static JSONObject registration(JSONArray regs, long event, long pid) throws Exception {
		for (int i = 0; i < regs.length(); i++)
			if (regs.getJSONObject(i).getLong("event") == event && regs.getJSONObject(i).getLong("pid") == pid)
				return regs.getJSONObject(i);
		return null;
	}

	static List<JSONObject> ranking(JSONArray regs, long event) throws Exception {
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; i < regs.length(); i++)
			if (regs.getJSONObject(i).getLong("event") == event)
				r.add(regs.getJSONObject(i));
		r.sort(Comparator.comparingInt(o -> o.optInt("rank")));
		return r;
	}

	/** A tournament hero's strength: his stats and level, the weapon choice a small factor. */
	static double strength(GameState s, long server, JSONObject reg) throws Exception {
		JSONObject p = s.profile(reg.getLong("pid"), server);
		JSONObject h = p == null ? null : s.hero(p, reg.getLong("heroid"));
		if (h == null)
			return 0;
		return (h.getInt("str") + h.getInt("dex") + h.getInt("rec") + h.getInt("life") + 2 * h.getInt("level")) * (1 + 0.05 * reg.getInt("weapon"));
	}

	static JSONObject campaignQuest(JSONObject campaign, long qid, int[] mapNr) throws Exception {
		JSONArray maps = campaign.getJSONArray("json");
		for (int i = 0; i < maps.length(); i++) {
			JSONObject m = GameState.find(maps.getJSONObject(i).getJSONArray("q"), "id", qid);
			if (m != null) {
				mapNr[0] = maps.getJSONObject(i).getInt("nr");
				return m;
			}
		}
		return null;
	}

	static Object campaign(GameServer g, GameServer.Req q) throws Exception {
		GameState s = g.state;
		JSONArray pcs = GameState.arr(q.profile, "campaigns");
		JSONObject campaign = GameState.find(s.content.getJSONArray("campaigns"), "id", q.l("campaign"));
		JSONObject[] found = q.has("atid") ? s.findAction(q.player(), q.server, q.l("atid")) : null;
		JSONObject action = found == null || !"campaign".equals(found[1].getString("action")) ? null : found[1];
		switch (q.s("action")) {
		case "start": {
			JSONObject c = g.city(q, "city");
			JSONObject h = s.hero(q.profile, q.l("hero"));
			JSONArray troops = GameServer.troops(q);
			if (c == null || campaign == null || h == null || h.getInt("level") < campaign.getInt("lvl") || h.getLong("city") != c.getLong("id")
					|| s.heroBusy(q.player(), q.server, h.getLong("id")))
				return status("failed");
			for (int i = 0; i < troops.length(); i++)
				if (s.troopCount(c, troops.getJSONObject(i).getLong("id")) < troops.getJSONObject(i).getInt("amount"))
					return status("failed");
			if (!Cities.useMove(s, q.profile))
				return status("failed");
			for (int i = 0; i < troops.length(); i++)
				s.addTroops(c, troops.getJSONObject(i).getLong("id"), -troops.getJSONObject(i).getInt("amount"));
			s.newAction(c, "campaign", 0).put("dx", campaign.getLong("id")).put("dy", 0).put("hero", h.getLong("id")).put("targetc", 0).put("troops", troops);
			JSONObject pc = GameState.find(pcs, "campaignId", campaign.getLong("id"));
			if (pc == null)
				pcs.put(pc = new JSONObject().put("campaignId", campaign.getLong("id")).put("finished", false));
			pc.put("heroId", h.getLong("id")).put("lastMap", 0).put("lastQuest", 0);
			return status("OK");
		}
		case "list": {
			if (action == null)
				return status("failed");
			JSONArray r = new JSONArray();
			JSONArray ts = GameState.arr(action, "troops");
			for (int i = 0; i < ts.length(); i++) {
				JSONObject t = s.troop(ts.getJSONObject(i).getLong("id"));
				r.put(new JSONObject().put("a", ts.getJSONObject(i).getInt("amount")).put("n", t.getString("name"))
						.put("tt", t.getJSONObject("json").getInt("type")).put("t", t.getLong("id")));
			}
			return GameServer.success(r);
		}
		case "manual": {
			JSONObject h = action == null ? null : s.hero(q.profile, action.getLong("hero"));
			if (h == null || !Cities.useMove(s, q.profile))
				return status("failed");
			JSONObject stats = new JSONObject();
			for (String k : new String[] { "str", "dex", "rec", "life" }) {
				int v = h.getInt(k);
				for (int i = 0; i < GameState.arr(h, "wear").length(); i++) {
					JSONObject w = Items.wearable(s, q.profile, h.getJSONArray("wear").getLong(i));
					if (w != null)
						v += w.getInt(k);
				}
				stats.put(k, v);
			}
			return status("success").put("result", stats);
		}
		case "attack":
		case "result": {
			int[] mapNr = { 0 };
			JSONObject quest = campaign == null ? null : campaignQuest(campaign, q.l("qid"), mapNr);
			JSONObject h = action == null ? null : s.hero(q.profile, action.getLong("hero"));
			if (quest == null || h == null || q.s("action").equals("attack") && !Cities.useMove(s, q.profile))
				return status("failed");
			JSONArray before = Battles.copy(GameState.arr(action, "troops"));
			JSONArray def = new JSONArray();
			long[] enemy = { quest.optLong("ef") + quest.optLong("e1") + quest.optLong("e2"), quest.optLong("er") + quest.optLong("e3"),
					quest.optLong("em") + quest.optLong("e4") };
			for (int i = 0; i < 3; i++)
				if (enemy[i] > 0)
					def.put(new JSONObject().put("id", i + 1).put("amount", enemy[i]));
			JSONArray defBefore = Battles.copy(def);
			JSONArray att = Battles.copy(before);
			boolean won;
			if (q.s("action").equals("attack"))
				won = Battles.fight(s, att, h.getInt("str") * 5, def, 0);
			else {
				// the client fought it out: its survivors and the enemies' remaining health
				att = GameServer.troops(q);
				for (int i = 0; i < att.length(); i++) {
					JSONObject b = GameState.find(before, "id", att.getJSONObject(i).getLong("id"));
					att.getJSONObject(i).put("amount", Math.min(att.getJSONObject(i).getInt("amount"), b == null ? 0 : b.getInt("amount")));
				}
				long[] left = { q.l("ef"), q.l("er"), q.l("em") };
				for (int i = 0; i < def.length(); i++) {
					JSONObject d = def.getJSONObject(i);
					d.put("amount", Math.min(d.getLong("amount"), left[d.getInt("id") - 1]));
				}
				won = left[0] + left[1] + left[2] == 0;
			}
			action.put("troops", att);
			long killed = Battles.sum(defBefore) - Battles.sum(def);
			long points = won ? killed * 10 + quest.optLong("xp") : killed * 5;
			JSONObject pc = GameState.find(pcs, "campaignId", campaign.getLong("id"));
			if (pc == null)
				pcs.put(pc = new JSONObject().put("campaignId", campaign.getLong("id")).put("heroId", h.getLong("id")).put("finished", false)
						.put("lastMap", mapNr[0]).put("lastQuest", 0));
			JSONObject high = q.profile.optJSONObject("campaignHigh");
			if (high == null)
				q.profile.put("campaignHigh", high = new JSONObject());
			long total = high.optLong(Long.toString(campaign.getLong("id"))) + points;
			JSONObject report = new JSONObject().put("won", won).put("points", points).put("mapScore", points).put("campaignScore", total)
					.put("newHigh", won && points > 0).put("newTotal", total);
			JSONArray rew = new JSONArray();
			h.put("pveKills", h.optLong("pveKills") + killed);
			q.profile.put("pveKills", q.profile.optLong("pveKills") + killed);
			if (won) {
				high.put(Long.toString(campaign.getLong("id")), total);
				s.addXp(h, quest.getInt("xp"));
				JSONObject c = found[0];
				GameState.add(c.getJSONObject("resources"), quest.getJSONObject("rr"), 1);
				if (quest.optLong("item") > 0) {
					s.give(q.profile, quest.getLong("item"), 1);
					rew.put(new JSONObject().put("id", quest.getLong("item")).put("a", 1));
				}
				pc.put("lastQuest", Math.max(pc.optLong("lastQuest"), quest.getLong("id"))).put("lastMap", Math.max(pc.optInt("lastMap"), mapNr[0]));
				JSONArray maps = campaign.getJSONArray("json");
				JSONArray lastQuests = maps.getJSONObject(maps.length() - 1).getJSONArray("q");
				if (pc.getLong("lastQuest") >= lastQuests.getJSONObject(lastQuests.length() - 1).getLong("id"))
					pc.put("finished", true);
			}
			report.put("att", holders(s, before, att)).put("def", holders(s, defBefore, def)).put("rew", rew);
			return status("success").put("result", report);
		}
		case "scores": {
			List<JSONObject> ps = Social.profiles(s, q.server);
			long id = q.l("campaign");
			ps.sort(Comparator.comparingLong((JSONObject p) -> p.optJSONObject("campaignHigh") == null ? 0
					: p.optJSONObject("campaignHigh").optLong(Long.toString(id))).reversed());
			JSONArray r = new JSONArray();
			for (JSONObject p : ps)
				if (p.optJSONObject("campaignHigh") != null && p.getJSONObject("campaignHigh").has(Long.toString(id)))
					r.put(new JSONObject().put("score", p.getJSONObject("campaignHigh").getLong(Long.toString(id))).put("player", s.name(p.getLong("player")))
							.put("r", p.getInt("raceId")));
			return GameServer.data(r);
		}
		default: {
			JSONArray high = new JSONArray();
			JSONObject h = q.profile.optJSONObject("campaignHigh");
			for (java.util.Iterator<String> it = h == null ? java.util.Collections.emptyIterator() : h.keys(); it.hasNext();) {
				String k = it.next();
				high.put(new JSONObject().put("c", Long.parseLong(k)).put("h", h.getLong(k)));
			}
			return GameServer.data(pcs).put("high", high);
		}
		}
	}

	/** Campaign report rows: id, name, type, amount, survivors. */
	static JSONArray holders(GameState s, JSONArray before, JSONArray after) throws Exception {
		JSONArray r = new JSONArray();
		for (int i = 0; i < before.length(); i++) {
			JSONObject b = before.getJSONObject(i);
			JSONObject t = s.troop(b.getLong("id"));
			JSONObject a = GameState.find(after, "id", b.getLong("id"));
			r.put(new JSONObject().put("id", b.getLong("id")).put("n", t.getString("name")).put("t", t.getJSONObject("json").getInt("type"))
					.put("a", b.getInt("amount")).put("s", a == null ? 0 : a.getInt("amount")));
		}
		return r;
	}
}
