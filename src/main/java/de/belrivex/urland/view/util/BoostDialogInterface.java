/*
 * Exposes a context and a use callback for an inventory item.
 */
package de.belrivex.urland.view.util;

import android.content.Context;

import de.belrivex.urland.pojo.InventoryItem;

public interface BoostDialogInterface {
	Context getContext();

	void use(InventoryItem item);
}
