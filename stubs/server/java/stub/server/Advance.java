// Backend stand-in (stubs/server): the store's/courier's command, moving an order on to its next status on a running stand-in.
package stub.server;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * {@code java -cp <classes> stub.server.Advance <orderid> [status]} (-Dstub.server.port, default 9009). Prints the
 * server's reply; exits 1 when it refuses.
 */
public class Advance {
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: Advance <orderid> [status]");
			System.exit(2);
		}
		String q = "orderid=" + URLEncoder.encode(args[0], "UTF-8") + (args.length > 1 ? "&status=" + URLEncoder.encode(args[1], "UTF-8") : "");
		URL url = new URL("http://" + System.getProperty("stub.server.host", "127.0.0.1") + ":" + Integer.getInteger("stub.server.port", 9009) + "/admin/advance?" + q);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		try (InputStream in = c.getInputStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(reply);
			System.exit(reply.contains("\"success\":true") ? 0 : 1);
		}
	}
}
