/*
 * An amount of one item, referenced by a Long id, plus a flag saying whether this content is
 * optional.
 */
package de.belrivex.urland.pojo;

public class ItemContent {
    protected int amount;
    /**
     * Defaults to true, so the no-arg constructor produces optional content with amount 0 and a
     * null item id.
     */
    protected boolean optional = true;
    protected Long what;

    public ItemContent(){

    }

    /**
     * Unlike the no-arg constructor, this one sets optional explicitly from its argument.
     */
    public ItemContent(int amount, Long itemId, boolean optional) {
        this.amount = amount;
        this.what = itemId;
        this.optional = optional;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public Long getWhat() {
        return what;
    }

    public void setWhat(Long what) {
        this.what = what;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }
}
