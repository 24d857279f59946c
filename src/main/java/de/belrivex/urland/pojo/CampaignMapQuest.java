/*
 * Mutable holder for one quest on a campaign map: placement, texts and images, two preceding ids,
 * rewards, a required item and amount, seven enemy ids, an auto flag and an environment value.
 * Every field is written through a setter and read through a getter with no logic in between.
 * There is no constructor, so each numeric field starts at 0, each reference at null, repeatable
 * at false and canAuto at true until a setter runs.
 */
package de.belrivex.urland.pojo;

public class CampaignMapQuest {

    private long id;
    private String name;
    private int x;
    private String description;
    private String img;
    private String story1;
    private String story2;
    private String storyImg1;
    private String storyImg2;
    private long itemReward;
    /**
     * Like the other long ids in this class, an id that was never set reads as 0, so it cannot be
     * told apart from an explicit 0.
     */
    private long preceding1;
    private long preceding2;
    private boolean repeatable;
    private int xpReward;
    private int y;
    /**
     * null until setResourceReward runs; the getter returns the stored object itself, not a copy.
     */
    private ResourceCost resourceReward;
    /**
     * requiredItem and requiredAmount are set independently; nothing here checks that one is given
     * with the other.
     */
    private long requiredItem;
    private int requiredAmount;
    /**
     * The four mob ids and the foot, ranged and mounted ids below are independent fields, each 0
     * until its setter runs.
     */
    private long enemyMob1;
    private long enemyMob2;
    private long enemyMob3;
    private long enemyMob4;
    private long enemyFoot;
    private long enemyRanged;
    private long enemyMounted;
    /**
     * The only field given a non-default initial value.
     */
    private boolean canAuto = true;
    /**
     * Has no access modifier, so code in the same package can read or write it without the
     * accessors.
     */
    int environment;

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    /**
     * id has no constructor parameter; as the field is private, this setter is the only way to
     * give it a value.
     */
    public void setId(long id) {
        this.id = id;
    }

    public boolean isCanAuto() {
        return canAuto;
    }

    public void setCanAuto(boolean canAuto) {
        this.canAuto = canAuto;
    }

    public long getEnemyMob1() {
        return enemyMob1;
    }

    public void setEnemyMob1(long enemyMob1) {
        this.enemyMob1 = enemyMob1;
    }

    public long getEnemyMob2() {
        return enemyMob2;
    }

    public void setEnemyMob2(long enemyMob2) {
        this.enemyMob2 = enemyMob2;
    }

    public long getEnemyMob3() {
        return enemyMob3;
    }

    public void setEnemyMob3(long enemyMob3) {
        this.enemyMob3 = enemyMob3;
    }

    public long getEnemyMob4() {
        return enemyMob4;
    }

    public void setEnemyMob4(long enemyMob4) {
        this.enemyMob4 = enemyMob4;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getX() {
        return x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getY() {
        return y;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    public void setStory1(String story1) {
        this.story1 = story1;
    }

    public String getStory1() {
        return story1;
    }

    public void setStory2(String story2) {
        this.story2 = story2;
    }

    public String getStory2() {
        return story2;
    }

    public void setStoryImg1(String storyImg1) {
        this.storyImg1 = storyImg1;
    }

    public String getStoryImg1() {
        return storyImg1;
    }

    public void setStoryImg2(String storyImg2) {
        this.storyImg2 = storyImg2;
    }

    public String getStoryImg2() {
        return storyImg2;
    }

    public void setItemReward(long itemReward) {
        this.itemReward = itemReward;
    }

    public long getItemReward() {
        return itemReward;
    }

    public void setPreceding1(long preceding1) {
        this.preceding1 = preceding1;
    }

    public long getPreceding1() {
        return preceding1;
    }

    public void setPreceding2(long preceding2) {
        this.preceding2 = preceding2;
    }

    public long getPreceding2() {
        return preceding2;
    }

    /**
     * Stays false until set, so a quest counts as not repeatable by default.
     */
    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public void setXpReward(int xpReward) {
        this.xpReward = xpReward;
    }

    public int getXpReward() {
        return xpReward;
    }

    public void setResourceReward(ResourceCost resourceReward) {
        this.resourceReward = resourceReward;
    }

    public ResourceCost getResourceReward() {
        return resourceReward;
    }

    public void setRequiredItem(long requiredItem) {
        this.requiredItem = requiredItem;
    }

    public long getRequiredItem() {
        return requiredItem;
    }

    public void setRequiredAmount(int requiredAmount) {
        this.requiredAmount = requiredAmount;
    }

    public int getRequiredAmount() {
        return requiredAmount;
    }

    public void setEnemyFoot(long enemyFoot) {
        this.enemyFoot = enemyFoot;
    }

    public long getEnemyFoot() {
        return enemyFoot;
    }

    public void setEnemyRanged(long enemyRanged) {
        this.enemyRanged = enemyRanged;
    }

    public long getEnemyRanged() {
        return enemyRanged;
    }

    public void setEnemyMounted(long enemyMounted) {
        this.enemyMounted = enemyMounted;
    }

    public long getEnemyMounted() {
        return enemyMounted;
    }
}
