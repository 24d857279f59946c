/*
 * Posts a server, event and item id to acceptchest.php while blocking the given city view. On a
 * "success" status it hands the stored event and item back to that activity's openChestAccept. Any
 * other status, or a parse failure, clears doFinish and shows a chest-open error toast through the
 * overridden error().
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class AcceptChest extends SecureBaseCommunication {

	public static AcceptChest createRequest(CityViewActivity instance, Long serverId, Event luckyChest, Item foundItem) {
		return new AcceptChest(instance, luckyChest, foundItem,
				createParams("server", serverId.toString(), "event", luckyChest.getId().toString(), "item", Long.toString(foundItem.getId())), null);
	}

	private final Event event;
	private final Item item;

	public AcceptChest(CityViewActivity c, Event e, Item item, Map<String, String> params, Runnable r) {
		super("acceptchest.php", params, r);
		setBlocking(c);
		event = e;
		this.item = item;
	}

	@Override
	protected void success() {
		try {

			JSONObject j = new JSONObject(result);
			// getString throws when "status" is absent, and the catch below then takes the same
			// failure path as a wrong status.
			if (j.getString("status").equals("success")) {
				((CityViewActivity) getContext()).openChestAccept(event, item);
			} else {
				doFinish = false;
				error();
			}
		} catch (Exception e) {
			e.printStackTrace();
			doFinish = false;
			error();
		}
	}

	@Override
	public void error() {
		CustomToast.showToast((CityViewActivity) getContext(), getContext().getString(R.string.chestOpenError));
	}

}
