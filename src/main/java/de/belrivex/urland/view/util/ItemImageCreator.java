/*
 * Offers a static fillImage call taking a context, an image view and an inventory item, in the
 * argument order WearableAdapter passes to WearImageCreator.
 */
package de.belrivex.urland.view.util;

import android.content.Context;
import android.widget.ImageView;

import de.belrivex.urland.pojo.InventoryItem;

public class ItemImageCreator {

	public static void fillImage(Context context, ImageView imgViewIcon, InventoryItem wi) {
	}

}
