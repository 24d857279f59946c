/*
 * Describes a reward tied to a named event. It holds an amount, an expiry date and a required
 * count. The reward item and the required item are each stored twice, once as a long id and once
 * as a resolved Item. The setters do no validation or cross-checking, so each id and its Item stay
 * consistent only if callers set both together.
 */
package de.belrivex.urland.pojo;

import java.util.Date;

public class EventReward {
    /**
     * The setter stores the Date it is given, not a copy, so mutating that Date later changes the
     * expiry here too.
     */
    protected Date expires;
    protected int amount;
    protected String eventName;
    private int required;
    /**
     * Id of the reward item. itemType holds the matching Item object and is set separately.
     */
    private long item;
    private Item itemType;
    private Item reqItem;
    /**
     * Id of the required item. reqItem holds the matching Item object and is set separately.
     */
    private long reqItemId;
    private boolean announce;

    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getRequired() {
        return required;
    }

    public void setItem(long item) {
        this.item = item;
    }

    public long getItem() {
        return item;
    }

    public void setItemType(Item itemType) {
        this.itemType = itemType;
    }

    public Item getItemType() {
        return itemType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setReqItemId(long reqItemId) {
        this.reqItemId = reqItemId;
    }

    public long getReqItemId() {
        return reqItemId;
    }

    public void setReqItem(Item reqItem) {
        this.reqItem = reqItem;
    }

    public Item getReqItem() {
        return reqItem;
    }

    public void setAnnounce(boolean announce) {
        this.announce = announce;
    }

    public boolean isAnnounce() {
        return announce;
    }
}
