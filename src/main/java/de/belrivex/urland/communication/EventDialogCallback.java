/*
 * Declares a callback that receives a JSON object to update a dialog.
 */
package de.belrivex.urland.communication;

import org.json.JSONObject;

public interface EventDialogCallback {

    public void updateDialog(final JSONObject j);
}
