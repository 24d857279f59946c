/*
 * Holds a campaign result: win and highscore flags, points, attacker and defender troop lists, a
 * reward map from Long to Integer, and separate map and campaign scores, all exposed through plain
 * getters and setters.
 */
package de.belrivex.urland.pojo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CampaignReport {

    protected boolean won = false;
    protected boolean newHighscore = false;
    protected long points = 0L;
    /**
     * Both lists and the reward map start empty; getters return the live objects, so callers can
     * change them in place, and setters replace the whole reference, null included.
     */
    protected List<TroopHolder> attackers = new LinkedList<>();
    protected List<TroopHolder> defenderss = new LinkedList<>();
    protected Map<Long, Integer> reward = new HashMap<>();

    public boolean isWon() {
        return won;
    }

    public void setWon(boolean won) {
        this.won = won;
    }

    public boolean isNewHighscore() {
        return newHighscore;
    }

    public void setNewHighscore(boolean newHighscore) {
        this.newHighscore = newHighscore;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public List<TroopHolder> getAttackers() {
        return attackers;
    }

    public void setAttackers(List<TroopHolder> attackers) {
        this.attackers = attackers;
    }

    public List<TroopHolder> getDefenderss() {
        return defenderss;
    }

    public void setDefenderss(List<TroopHolder> defenderss) {
        this.defenderss = defenderss;
    }

    public Map<Long, Integer> getReward() {
        return reward;
    }

    public void setReward(Map<Long, Integer> reward) {
        this.reward = reward;
    }
    /**
     * Both scores start at 0 and are kept apart from points.
     */
    private long campaignMapScore;
    private long campaignScore;

    public long getCampaignMapScore() {
        return campaignMapScore;
    }

    public void setCampaignMapScore(long campaignMapScore) {
        this.campaignMapScore = campaignMapScore;
    }

    public long getCampaignScore() {
        return campaignScore;
    }

    public void setCampaignScore(long campaignScore) {
        this.campaignScore = campaignScore;
    }
}
