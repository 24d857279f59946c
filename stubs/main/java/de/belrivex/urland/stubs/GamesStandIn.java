package de.belrivex.urland.stubs;

import de.belrivex.urland.pojo.GoogleQuest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play Games services (sign-in, leaderboards, achievements, events, quests,
 * gifts, app invites), which have no library here. It keeps what it is told: the sign-in state,
 * the best score per leaderboard, the steps per achievement, the count per event, the quests with
 * their reward data, and the game screens that were asked for, so the launcher and the options
 * screen read them back.
 */
public class GamesStandIn {

	private static final GamesStandIn instance = new GamesStandIn();

	private boolean signedIn;
	private final Map<String, Long> scores = new HashMap<String, Long>();
	private final Map<String, Integer> achievements = new HashMap<String, Integer>();
	private final Map<String, Integer> events = new HashMap<String, Integer>();
	private final List<GoogleQuest> quests = new LinkedList<GoogleQuest>();
	private final Map<Long, String> rewards = new HashMap<Long, String>();
	private final Set<Long> completed = new HashSet<Long>();
	private QuestListener questListener;
	private final List<String> shown = new LinkedList<String>();

	/**
	 * Told when the player completes a quest, as the games service tells the game.
	 */
	public interface QuestListener {
		void onQuestCompleted(GoogleQuest quest);
	}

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
	 * Holds a quest whose milestone gives the reward data on completion.
	 */
	public synchronized void addQuest(GoogleQuest quest, String rewardData) {
		quests.add(quest);
		rewards.put(quest.getId(), rewardData);
	}

	public synchronized void setQuestListener(QuestListener listener) {
		questListener = listener;
	}

	/**
	 * The player completed a quest that is held here; the listener is told of it.
	 */
	public void completeQuest(long questId) {
		GoogleQuest done = null;
		QuestListener listener;
		synchronized (this) {
			for (GoogleQuest q : quests)
				if (q.getId() == questId)
					done = q;
			if (done == null)
				return;
			completed.add(questId);
			listener = questListener;
		}
		if (listener != null)
			listener.onQuestCompleted(done);
	}

	/**
	 * Claims a completed quest: its reward data, once; null when it is not completed or already
	 * claimed. A claimed quest leaves the list.
	 */
	public synchronized String claim(GoogleQuest quest) {
		if (!completed.remove(quest.getId()))
			return null;
		quests.remove(quest);
		return rewards.remove(quest.getId());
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
