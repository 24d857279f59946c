/*
 * Opens a chest tied to an event and passes up to three result ids to the city view through
 * openChestCallback. The two factories differ only in the optional finish callback. A non-success
 * status or any parse failure suppresses the finish callback and calls error. error shows a toast
 * and, for events whose kind is not 6, also calls openChestFailed on the lucky chest screen.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenChest extends SecureBaseCommunication {

	private final Event event;

	public static OpenChest createRequest(CityViewActivity instance,
			Long serverId, Event luckyChest) {
		OpenChest result = new OpenChest(instance, luckyChest, createParams(
				"server", serverId.toString(), "event", luckyChest.getId()
						.toString()), null);
		return result;
	}

	public static OpenChest createRequest(CityViewActivity instance,
			Long serverId, Event luckyChest, Runnable r) {
		OpenChest result = new OpenChest(instance, luckyChest, createParams(
				"server", serverId.toString(), "event", luckyChest.getId()
						.toString()), r);
		return result;
	}

	public OpenChest(CityViewActivity activity, Event chestEvent,
			Map<String, String> params, Runnable onFinish) {
		super("openchest.php", params, onFinish);
		setBlocking(activity);
		event = chestEvent;
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.getString("status").equals("success")) {
				JSONArray data = j.getJSONArray("data");
				// Each entry's "t" defaults to 0. An empty array fails at the first entry and goes
				// to error. The second and third entries are read in their own try, so shorter
				// replies still succeed. With one entry, id2 and id3 stay 0. With two, id2 is set
				// before the third read throws, so only id3 stays 0.
				Long id1 = data.getJSONObject(0).optLong("t", 0l);
				Long id2 = 0l;
				Long id3 = 0l;
				try {
					id2 = data.getJSONObject(1).optLong("t", 0l);
					id3 = data.getJSONObject(2).optLong("t", 0l);
				} catch (Exception e) {
				}
				((CityViewActivity) getContext()).openChestCallback(event, id1,
						id2, id3);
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
		CustomToast.showToast((CityViewActivity) getContext(), getContext()
				.getString(R.string.chestOpenError));
		if (event.getKind() != 6)
			AndroidLauncher.getInstance().getGame().getLuckyChestScreen().openChestFailed();
	}

}
