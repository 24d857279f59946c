package de.belrivex.urland.view.listdata;

import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.ShopItem;

/**
 * Interface fuer Nutzer, die ein Inventar mit Items bereitstellen.
 * 
 */
public interface InventoryUser {

    /**
     * Kauft ein Shopitem.
     * 
     * @param string
     *            Die Anzahl
     * @param item
     *            Das Shopitem
     */
    void buyItem(String string, ShopItem item);

    /**
     * Benutzt ein Item.
     * 
     * @param amount
     *            Die Anzahl
     * @param item
     *            Das Item
     */
    void performUse(String amount, InventoryItem item);
}
