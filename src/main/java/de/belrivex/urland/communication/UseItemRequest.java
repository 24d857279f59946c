/*
 * Uses an amount of an inventory item in a city through inventory.php, blocking the activity only
 * when one is given. If the reply's "data" array is missing or empty, a toast reports the item
 * used. Otherwise each entry becomes an awarded InventoryItem, and a box-content dialog lists them
 * on the UI thread. In both cases the inventory is reloaded, and this request's finisher is handed
 * over to that reload.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.view.dialogs.BoxContentDialog;
import de.belrivex.urland.view.util.CustomToast;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UseItemRequest extends SecureBaseCommunication {
	private final Activity act;
	public UseItemRequest(Map<String, String> params, Runnable onFinish, Activity act) {
		super("inventory.php", params, onFinish);
		this.act = act;
		// A null activity is allowed; it skips blocking here and the toast in success().
		if(this.act!= null) setBlocking(act);
	}

	public static UseItemRequest createRequest(Runnable onFinish,
			Integer serverId, Integer cityId, Integer itemId, Integer amount, Activity act) {
		UseItemRequest request;
		request = new UseItemRequest(createParams("server", serverId.toString(), "cityId", cityId.toString(), "itemId", itemId.toString(), "amount", amount.toString()), onFinish, act);
		return request;
	}

	@Override
	protected void success() {
		try {
			JSONObject res = new JSONObject(result);
			JSONArray data = null;
			if(res.has("data")) {
				data = res.getJSONArray("data");
				// An empty array is treated like a missing one, so zero awards still take the
				// toast path.
				if(data.length() == 0) data = null;
			}
			if(data == null) {
				Log.i("Urland", "Showing toast");
				if(act != null) CustomToast.showToast(act, act.getString(R.string.itemUsed));
			} else {
				final List<InventoryItem> awards = new LinkedList<InventoryItem>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject ai = data.getJSONObject(i);
					// "a" is read as the amount and "t" as the item id to load.
					InventoryItem item = new InventoryItem(ai.getLong("a"), AndroidLauncher.getInstance().loadItem(ai.getLong("t")));
					awards.add(item);
				}
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Amount and item id are read back from params, where createRequest
							// stored them as strings; for example, "3" and "12" parse to 3L and
							// item 12.
							BoxContentDialog.showDialog(act, Long.parseLong(params.get("amount")), AndroidLauncher.getInstance().loadItem(Long.parseLong(params.get("itemId"))), awards);
						} catch(Throwable t) {
							Log.e("Urland", t.getMessage(), t);
						}
					}
				});
			}
			// The finisher rides along with the inventory reload and is cleared here, so it
			// belongs to the reload rather than to this request.
			CommFactory.loadInventory(onFinish, AndroidLauncher.getInstance().getServerId());
			onFinish = null;
		} catch (Exception e) {
			e.printStackTrace();
			doFinish = false;
		}
		
	}
}
