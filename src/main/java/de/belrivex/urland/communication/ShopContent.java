package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.ShopItem;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load the shop content.
 * @see SecureBaseCommunication
 */
public class ShopContent extends SecureBaseCommunication {

    /**
     * Creates a new request to show the shop content.
     * @param serverId the current server id.
     * @param onFinish the callback to handle a successful operation.
     * @return SecureBaseCommunication
     */
    public static ShopContent createRequest(Long serverId, Runnable onFinish) {
        Map<String, String> params = createParams(
                "server", serverId.toString());


        return new ShopContent(params, onFinish);
    }

    /**
     * Creates a new request to show the current shop items.
     * @param params the params.
     * @param onFinish the callback to handle a successful operation.
     */
    public ShopContent(Map<String, String> params, Runnable onFinish) {
        super("shop.php", params, onFinish);
    }

    /**
     * Success handle.
     */
    @Override
    protected void success() {
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            // Only the exact status "success" builds the list. Any other or missing status goes to
            // buildError().
            final boolean succeeded = json.optString("status", "").equals("success");
            if(succeeded) {
                final JSONArray data = json.getJSONArray("data");
                final List<ShopItem> list = new LinkedList<>();

                // Entries keep the server's order. An empty "data" array stores an empty shop
                // list.
                for(int i = 0; i < data.length(); i++){
                    final JSONObject item = data.getJSONObject(i);

                    final ShopItem shopItem = new ShopItem();
                    shopItem.setItemId(item.getInt("item"));
                    // Must follow setItemId, because the lookup reads the id back from the shop
                    // item.
                    shopItem.setLinkedItem( AndroidLauncher.getInstance().loadItem(shopItem.getItemId()) );
                    shopItem.setPrice(item.getInt("price"));
                    // Price must be set first, since a missing "oprice" falls back to it. For
                    // example, price 50 with no oprice gives original price 50, so no discount.
                    shopItem.setOriginalPrice(item.optInt("oprice", shopItem.getPrice()));
                    list.add(shopItem);
                }
                // Replaces the world's list only after every entry parsed. A JSON error mid-array
                // leaves the previous list in place.
                AndroidLauncher.getInstance().getWorld().setShopItems(list);
            }else{
                // Hook for subclasses. The base version does nothing, so the current shop items
                // stay unchanged.
                buildError();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the shop could not be loaded; does nothing by default.
     */
    protected void buildError() {};
}
