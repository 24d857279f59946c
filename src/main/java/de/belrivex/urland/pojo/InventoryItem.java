/*
 * An Item together with a count of how many are owned.
 */
package de.belrivex.urland.pojo;

public class InventoryItem extends Item {
    protected long owns;

    public long getOwns() {
        return owns;
    }

    public void setOwns(long owns) {
        this.owns = owns;
    }

    public InventoryItem(){

    }
    /**
     * Copies the listed fields from itemType into this instance. Any other Item state keeps its
     * default value.
     */
    public InventoryItem(long owns, Item itemType) {
        this.owns = owns;
        this.id = itemType.id;
        this.name = itemType.name;
        this.description = itemType.description;
        this.img = itemType.img;
        this.amount = itemType.amount;
        this.action = itemType.action;
        this.serverId = itemType.serverId;
        this.group = itemType.group;
    }
}
