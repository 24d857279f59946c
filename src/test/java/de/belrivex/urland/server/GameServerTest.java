package de.belrivex.urland.server;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

/** The server stand-in boots, points the client's setting at itself and checks a login challenge. */
public class GameServerTest {

	private static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void bootsAndLogsIn() throws Exception {
		GameServer g = GameServer.start();
		try {
			String url = System.getProperty(GameServer.URL_PROPERTY);
			assertEquals(g.getUrl(), url);
			String ts = Long.toString(System.currentTimeMillis());
			JSONObject ok = post(url + "login.php", "username=tester&version=1&timestamp=" + ts + "&challenge=" + GameServer.md5(ts + "secret"));
			assertEquals("success", ok.getString("status"));
			JSONObject bad = post(url + "login.php", "username=tester&version=1&timestamp=" + ts + "&challenge=" + GameServer.md5(ts + "wrong"));
			assertEquals("failed", bad.getString("status"));
			assertEquals("relogin", post(url + "ping.php", "sessionkey=nokey&server=1").getString("action"));
		} finally {
			g.stop();
		}
	}
}
