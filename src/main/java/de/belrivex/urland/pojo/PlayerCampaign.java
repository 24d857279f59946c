/*
 * Records one player's progress in a campaign with one hero. It holds a Long→Long quests map, the
 * last map and last quest, and a finished flag. There is no setter for the map: getQuests returns
 * the HashMap itself, so callers change it in place.
 */
package de.belrivex.urland.pojo;

import java.util.HashMap;
import java.util.Map;

public class PlayerCampaign {
    /**
     * Created empty and never replaced, so getQuests never returns null.
     */
    protected Map<Long, Long> quests = new HashMap<>();
    protected long campaignId;
    protected long heroId;
    /**
     * Stays false until setFinished(true) is called.
     */
    protected boolean finished = false;
    protected int lastMap;
    protected long lastQuest;

    public Map<Long, Long> getQuests() {
        return quests;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public long getHeroId() {
        return heroId;
    }

    public void setHeroId(long heroId) {
        this.heroId = heroId;
    }

    public int getLastMap() {
        return lastMap;
    }

    public void setLastMap(int lastMap) {
        this.lastMap = lastMap;
    }

    public long getLastQuest() {
        return lastQuest;
    }

    public void setLastQuest(long lastQuest) {
        this.lastQuest = lastQuest;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
