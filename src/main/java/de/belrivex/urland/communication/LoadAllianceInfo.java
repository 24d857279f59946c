/*
 * Fetches an alliance's details and either shows them in a dialog or stores them on the
 * AllianceActivity. The factories pick one of three modes: an info dialog, an edit dialog when
 * edit is true, or load-only, where the raw "data" object goes into the activity's json field.
 * success() runs error() whenever the answer is empty, lacks "data" or fails to parse. In the
 * parse case, the exception is also reported through CommFactory.sendException.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Alliance;
import de.belrivex.urland.view.AllianceActivity;
import de.belrivex.urland.view.dialogs.AllianceEditDialog;
import de.belrivex.urland.view.dialogs.AllianceInfoDialog;

import java.util.Map;

import org.json.JSONObject;

public class LoadAllianceInfo extends SecureBaseCommunication {

    public static LoadAllianceInfo createRequest(AllianceActivity activity, Long serverId,
            Alliance item) {

        // Info-dialog mode: no onFinish, not editing, not load-only.
        return createRequest(activity, serverId, item, null, false, false);
    }

    public static LoadAllianceInfo createLoadOnlyRequest(AllianceActivity activity, Long serverId,
            Alliance item, Runnable onFinish) {

        // Load-only mode; the caller's onFinish is passed along.
        return createRequest(activity, serverId, item, onFinish, false, true);
    }

    public static LoadAllianceInfo createRequest(AllianceActivity activity, Long serverId,
            Alliance item, Runnable onFinish, boolean edit, boolean loadonly) {
        LoadAllianceInfo li = new LoadAllianceInfo(activity, createParams(
                "server", serverId.toString(),
                "alliance", Long.toString(item.getId())), onFinish, edit);
        // alliance and loadOnly are set after construction; the dialogs need the Alliance object
        // itself, not only its id.
        li.alliance = item;
        // When both edit and loadonly are true, load-only wins in success() and no dialog opens.
        if (loadonly) {
            li.loadOnly = true;
        }

        return li;
    }

    /**
     * Alliance handed to the dialog together with the fetched data.
     */
    private Alliance alliance;
    private final boolean edit;
    /**
     * When true, success() only stores the data and opens no dialog.
     */
    private boolean loadOnly = false;

    public LoadAllianceInfo(AllianceActivity activity, Map<String, String> params,
            Runnable onFinish, boolean edit) {
        super("allianceinfo.php", params, onFinish);
        setBlocking(activity);
        this.edit = edit;
    }

    /*
     * (non-Javadoc)
     *
     * @see de.belrivex.urland.communication.BaseCommunication#success()
     */
    @Override
    protected void success() {

        // An empty answer skips parsing and goes straight to error().
        if (!"".equals(result)) {

            try {
                JSONObject j = new JSONObject(result);

                if (j.has("data")) {

                    if (loadOnly) {
                        ((AllianceActivity) getContext()).json = j.getJSONObject("data");
                    } else {
                        // The final data reference is captured by the Runnable that runOnUiThread
                        // posts to the activity's UI thread.
                        final JSONObject data = j.getJSONObject("data");

                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (!edit) {
                                    AllianceInfoDialog.show((AllianceActivity) getContext(), alliance, data);
                                } else {
                                    AllianceEditDialog.show((AllianceActivity) getContext(), alliance, data);
                                }
                            }
                        });
                    }
                    // Returning here is the only path that avoids the error() call below.
                    return;
                }
            } catch (Exception e) {
                // sendException uses the launcher's current server id, while the log line names
                // the server parameter of this request.
                CommFactory.sendException(AndroidLauncher.getInstance()
                        .getServerId(), e);
                Log.e("Urland", e.getMessage() + " on "
                        + params.get("server"), e);

            }
        }
        error();
    }

}
