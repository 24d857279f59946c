/*
 * Plain data for a task a hero can take on. It holds a display name, a description and an image,
 * plus the hero's id and a duration in minutes. It also records what the task requires (an item id
 * with an amount, and a resource cost) and what it grants (an item id, xp, a resource cost and
 * stats). There is no logic, only getters and setters. image defaults to "" while the ResourceCost
 * and StatHolder fields stay null until set.
 */
package de.belrivex.urland.pojo;

public class HeroTask {
    protected String name;
    protected String description;
    /**
     * Defaults to the empty string rather than null, so getImage returns a non-null value unless
     * setImage(null) is called.
     */
    protected String image = "";
    /**
     * The hero is referenced by its long id, not by an object.
     */
    protected long hero;
    /**
     * reward and serverId have no accessors in this class, so only code in the same package or in
     * subclasses can read or set them.
     */
    protected Long reward;
    protected long serverId;
    private int minutes;
    /**
     * requiredItem and requiredAmount are set independently; a task needs both to describe an item
     * requirement.
     */
    private long requiredItem;
    private long requiredAmount;
    private long rewardItem;
    private int xp;
    /**
     * Both ResourceCost fields are null until their setters run, so callers must handle null.
     */
    private ResourceCost requiredResources;
    private ResourceCost rewardResources;
    private StatHolder stats;
    /**
     * A separate field from serverId, each with its own meaning.
     */
    protected long id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getHero() {
        return hero;
    }

    public void setHero(long hero) {
        this.hero = hero;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setRequiredAmount(long requiredAmount) {
        this.requiredAmount = requiredAmount;
    }

    public long getRequiredAmount() {
        return requiredAmount;
    }

    public void setRequiredItem(long requiredItem) {
        this.requiredItem = requiredItem;
    }

    public long getRequiredItem() {
        return requiredItem;
    }

    public void setRewardItem(long rewardItem) {
        this.rewardItem = rewardItem;
    }

    public long getRewardItem() {
        return rewardItem;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public int getXp() {
        return xp;
    }

    public void setRequiredResources(ResourceCost requiredResources) {
        this.requiredResources = requiredResources;
    }

    public ResourceCost getRequiredResources() {
        return requiredResources;
    }

    public void setRewardResources(ResourceCost rewardResources) {
        this.rewardResources = rewardResources;
    }

    public ResourceCost getRewardResources() {
        return rewardResources;
    }

    public void setStats(StatHolder stats) {
        this.stats = stats;
    }

    public StatHolder getStats() {
        return stats;
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }


}
