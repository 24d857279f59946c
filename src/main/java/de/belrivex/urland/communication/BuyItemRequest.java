/*
 * Buys an amount of a shop item through shop.php, blocking the given activity while the request
 * runs. A plain success shows an item-bought toast. A success with a non-empty data array lists
 * what a box contained and shows it in a dialog. Either way the inventory is reloaded, and the
 * caller's onFinish is handed to that reload.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.ShopItem;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.ItemsActicity;
import de.belrivex.urland.view.dialogs.BoxContentDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.util.CustomToast;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyItemRequest extends SecureBaseCommunication {

	public static BuyItemRequest createRequest(Long serverId, Integer lAmount,
			ShopItem item, Runnable onFinish, Activity act) {
		BuyItemRequest r = new BuyItemRequest(createParams("server",
				serverId.toString(), "itemId",
				Integer.toString(item.getItemId()), "amount",
				lAmount.toString()), onFinish, act);
		return r;
	}

	public BuyItemRequest(Map<String, String> params, Runnable onFinish,
			Activity act) {
		super("shop.php", params, onFinish);
		this.act = act;
		setBlocking(act);
	}

	private final Activity act;

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			JSONArray data = null;
			if (j.has("data")) {
				data = j.getJSONArray("data");
				// An empty data array is treated like a missing one, so the plain bought toast is
				// shown.
				if (data.length() == 0) {
					data = null;
				}
			}
			// A missing or non-success status jumps to the catch, which shows the buy error and
			// clears doFinish.
			if (!j.getString("status").equals("success")) {
				throw new Exception();
			} else if (data == null) {
				Log.i("Urland", "Showing toast");
				CustomToast.showToast(act, ItemsActicity.getInstance()
						.getString(R.string.itemBought));
			} else {
				final List<InventoryItem> list = new LinkedList<InventoryItem>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject jo = data.getJSONObject(i);
					// Each entry carries the count under a and the item type id under t, which is
					// resolved through loadItem.
					InventoryItem ii = new InventoryItem(jo.getLong("a"),
							AndroidLauncher.getInstance().loadItem(
									jo.getLong("t")));
					list.add(ii);
				}
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// Amount and item id are read back from the request parameters, since
							// success() only has the response body.
							BoxContentDialog.showDialog(
									act,
									Long.parseLong(BuyItemRequest.this.params
											.get("amount")),
									AndroidLauncher.getInstance().loadItem(
											Long.parseLong(BuyItemRequest.this.params
													.get("itemId"))), list);
						} catch (Throwable e) {
							Log.e("Urland", e.getMessage(), e);
						}
					}
				});
			}
			CommFactory.loadInventory(onFinish, AndroidLauncher.getInstance()
					.getServerId());
			// Cleared so the base run() does not call onFinish as well; it now runs after the
			// inventory reload instead.
			onFinish = null;

		} catch (Exception e1) {
			buildError();
			e1.printStackTrace();
			doFinish = false;
		}

	}

	protected void buildError() {
		CityViewActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InfoDialog.show(ItemsActicity.getInstance(), R.string.canNotBuy);
			}
		});
	}

}
