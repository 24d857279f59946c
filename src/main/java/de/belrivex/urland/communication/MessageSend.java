/*
 * Posts a message with its subject, text and receiver, and on success writes the returned id back
 * into the same Message object. A reply without an "id" counts as failure: the finish callback is
 * suppressed and error runs.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.pojo.Message;

import java.util.Map;

import org.json.JSONObject;

public class MessageSend extends SecureBaseCommunication {
	protected Message m;

	public static MessageSend createRequest(Runnable onFinish, Long serverId,
			Message message) {
		// The "receiver" parameter is filled from the message's getSenderName().
		MessageSend result = new MessageSend(createParams("server",
				serverId.toString(), "subject", message.getSubject(), "body",
				message.getText(), "receiver", message.getSenderName()),
				onFinish);
		result.m = message;
		return result;
	}

	public MessageSend(Map<String, String> params, Runnable onFinish) {
		super("messages.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			m.setId(j.getLong("id"));
		} catch (Exception e) {
			e.printStackTrace();
			doFinish = false;
			error();
		}
	}

}
