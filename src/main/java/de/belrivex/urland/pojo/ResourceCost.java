/*
 * Holds nine integer resource amounts and the arithmetic on them. add accumulates another cost
 * into this one, mult builds a new scaled cost by repeated addition, reduceByMult subtracts a
 * scaled cost in place, and clone copies all nine fields.
 */
package de.belrivex.urland.pojo;

public class ResourceCost {
    private int flesh;
    private int gold;
    private int ore;
    private int rune1;
    private int rune2;
    private int stone;
    private int water;
    private int wood;
    private int plant;

    /**
     * Copies the nine fields into a new object, giving an independent copy. It does not call
     * super.clone, so no CloneNotSupportedException can arise.
     */
    @Override
    public ResourceCost clone() {
        ResourceCost c = new ResourceCost();
        c.flesh = flesh;
        c.gold  = gold;
        c.ore   = ore;
        c.rune1 = rune1;
        c.rune2 = rune2;
        c.stone = stone;
        c.water = water;
        c.wood  = wood;
        c.plant = plant;

        return c;
    }

    public void setFlesh(int flesh) {
        this.flesh = flesh;
    }

    public int getFlesh() {
        return flesh;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getGold() {
        return gold;
    }

    public void setOre(int ore) {
        this.ore = ore;
    }

    public int getOre() {
        return ore;
    }

    public void setRune1(int rune1) {
        this.rune1 = rune1;
    }

    public int getRune1() {
        return rune1;
    }

    public void setRune2(int rune2) {
        this.rune2 = rune2;
    }

    public int getRune2() {
        return rune2;
    }

    public void setStone(int stone) {
        this.stone = stone;
    }

    public int getStone() {
        return stone;
    }

    public void setWater(int water) {
        this.water = water;
    }

    public int getWater() {
        return water;
    }

    public void setWood(int wood) {
        this.wood = wood;
    }

    public int getWood() {
        return wood;
    }

    public void setPlant(int plant) {
        this.plant = plant;
    }

    public int getPlant() {
        return plant;
    }

    /**
     * rc must not be null. Passing this object to itself doubles every amount.
     */
    public void add(ResourceCost rc) {

            this.gold += rc.getGold();
            this.flesh += rc.getFlesh();
            this.water += rc.getWater();
            this.wood += rc.getWood();
            this.ore += rc.getOre();
            this.stone += rc.getStone();
            this.plant += rc.getPlant();
            this.rune1 += rc.getRune1();
            this.rune2 += rc.getRune2();

    }

    /**
     * Adds this cost level times to a fresh object, so gold 5 at level 3 gives 15. A level of 0 or
     * less yields all zeros, and the loop runs level times.
     */
    public ResourceCost mult(int level) {
        ResourceCost c = new ResourceCost();
        for (int i = 0; i < level; i++) {
            c.add(this);
        }
        return c;

    }

    /**
     * Subtracts level times each amount in place, with no floor at zero. For example, gold 10
     * minus level 3 times 5 leaves -5, and large products wrap as int.
     */
    public void reduceByMult(int level, ResourceCost cost) {
        this.flesh -= level * cost.flesh;
        this.gold -= level * cost.gold;

        this.ore -= level * cost.ore;
        this.plant -= level * cost.plant;
        this.rune1 -= level * cost.rune1;
        this.rune2 -= level * cost.rune2;

        this.stone -= level * cost.stone;
        this.water -= level * cost.water;
        this.wood -= level * cost.wood;
    }


}
