/*
 * Reports an exception's message and full stack trace to exception.php for the launcher's current
 * server. The response is ignored.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

public class SendException extends SecureBaseCommunication {

	public static SendException createRequest(Long serverId, Exception e) {
		// The stack trace is rendered to a string by printing it into a StringWriter.
		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
		String trace = errors.toString();
		SendException request = new SendException(createParams("server",
				Long.toString(AndroidLauncher.getInstance().getServerId()),
				"msg", e.getMessage(), "trace", trace), null);
		return request;
	}

	public SendException(Map<String, String> params, Runnable onFinish) {
		super("exception.php", params, onFinish);
	}

	@Override
	protected void success() {
		
	}
}
