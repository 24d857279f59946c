/*
 * A trade offer posted by the player whose id is offerPlayer. The offered side and the wanted side
 * each carry an item id, a resolved Item, a long amount and a resource string. The class only
 * stores these values: there is no validation and no cross-check between an id and its Item
 * object.
 */
package de.belrivex.urland.pojo;

public class MarketOffer {
    protected long offerId;
    /**
     * offerItemId and offerItem are set separately. Keeping them consistent is up to the caller.
     */
    protected long offerItemId;
    protected Item offerItem;
    protected long offerAmount;
    /**
     * Resource string for the offered side, stored alongside the item fields.
     */
    protected String offerResource;
    /**
     * The posting player, referenced by id.
     */
    protected long offerPlayer;
    /**
     * The wanted-side fields mirror the offered-side fields one for one.
     */
    protected long wantItemId;
    protected Item wantItem;
    /**
     * Amounts are long, matching offerAmount.
     */
    protected long wantAmount;
    protected String wantResource;

    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public long getOfferItemId() {
        return offerItemId;
    }

    public void setOfferItemId(long offerItemId) {
        this.offerItemId = offerItemId;
    }

    public Item getOfferItem() {
        return offerItem;
    }

    public void setOfferItem(Item offerItem) {
        this.offerItem = offerItem;
    }

    public long getOfferAmount() {
        return offerAmount;
    }

    public void setOfferAmount(long offerAmount) {
        this.offerAmount = offerAmount;
    }

    public String getOfferResource() {
        return offerResource;
    }

    public void setOfferResource(String offerResource) {
        this.offerResource = offerResource;
    }

    public long getOfferPlayer() {
        return offerPlayer;
    }

    public void setOfferPlayer(long offerPlayer) {
        this.offerPlayer = offerPlayer;
    }

    public long getWantItemId() {
        return wantItemId;
    }

    public void setWantItemId(long wantItemId) {
        this.wantItemId = wantItemId;
    }

    public Item getWantItem() {
        return wantItem;
    }

    public void setWantItem(Item wantItem) {
        this.wantItem = wantItem;
    }

    public long getWantAmount() {
        return wantAmount;
    }

    public void setWantAmount(long wantAmount) {
        this.wantAmount = wantAmount;
    }

    public String getWantResource() {
        return wantResource;
    }

    public void setWantResource(String wantResource) {
        this.wantResource = wantResource;
    }
}
