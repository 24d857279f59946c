package de.belrivex.urland.stubs;

import de.belrivex.urland.pojo.GoogleQuest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Games services (sign-in, leaderboards, achievements, events, quests,
 * gifts, app invites), which have no library here. It keeps what it is told: the sign-in state,
 * the best score per leaderboard, the steps per achievement, the count per event, and the game
 * screens that were asked for, so the launcher and the options screen read them back.
 */
public class GamesStandIn {

	private static final GamesStandIn instance = new GamesStandIn();

	private boolean signedIn;
	private final Map<String, Long> scores = new HashMap<String, Long>();
	private final Map<String, Integer> achievements = new HashMap<String, Integer>();
	private final Map<String, Integer> events = new HashMap<String, Integer>();
	private final List<GoogleQuest> quests = new LinkedList<GoogleQuest>();
	private final List<String> shown = new LinkedList<String>();

	public static GamesStandIn get() {
		return instance;
	}

	public synchronized void signIn() {
		signedIn = true;
	}

	public synchronized void signOut() {
		signedIn = false;
	}

	public synchronized boolean isSignedIn() {
		return signedIn;
	}

	/**
	 * A leaderboard keeps the best score it was given.
	 */
	public synchronized void submitScore(String leaderboard, long score) {
		Long best = scores.get(leaderboard);
		if (best == null || best < score)
			scores.put(leaderboard, score);
	}

	public synchronized long getScore(String leaderboard) {
		Long best = scores.get(leaderboard);
		return best == null ? 0 : best;
	}

	public synchronized void incrementAchievement(String id, int steps) {
		achievements.put(id, getAchievementSteps(id) + steps);
	}

	/**
	 * Steps never go down, as with the real service.
	 */
	public synchronized void setAchievementSteps(String id, int steps) {
		if (steps > getAchievementSteps(id))
			achievements.put(id, steps);
	}

	public synchronized int getAchievementSteps(String id) {
		Integer steps = achievements.get(id);
		return steps == null ? 0 : steps;
	}

	public synchronized void incrementEvent(String id, int amount) {
		events.put(id, getEventCount(id) + amount);
	}

	public synchronized int getEventCount(String id) {
		Integer count = events.get(id);
		return count == null ? 0 : count;
	}

	/**
	 * The quests of the signed-in player; none unless a caller adds some.
	 */
	public synchronized List<GoogleQuest> getQuests() {
		return quests;
	}

	/**
	 * Records a games screen asked for ("scores", "achievements", "quests", "gifts", "invites",
	 * "quest:" plus an id), in order.
	 */
	public synchronized void show(String what) {
		shown.add(what);
	}

	public synchronized List<String> getShown() {
		return new LinkedList<String>(shown);
	}
}
