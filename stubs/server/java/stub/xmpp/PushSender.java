// Push sender (stubs/xmpp), the backend's part of a push message: logs in to the local XMPP server (prosody, started
// by stubs/xmpp/start-prosody.sh, which registers the backend account "pusher") and sends the user a chat message
// whose body is a JSON-RPC 2.0 request: id, method = the message type as a numeric string, params = msg_id, content,
// insert_date, expand {oid, url}. Waits a while for the app's reply. Host from -Dstub.xmpp.host (127.0.0.1).
// Run: java -cp <test classes and dependencies> stub.xmpp.PushSender <mobile> <type> <content> [oid] [url]
package stub.xmpp;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

public class PushSender {
	static final String DOMAIN = "localhost", USER = "pusher", PASSWORD = "PUSHER_PASSWORD_PLACEHOLDER";

	public static void main(String[] a) throws Exception {
		String reply = send(a[0], a[1], a[2], a.length > 3 ? a[3] : "", a.length > 4 ? a[4] : "");
		System.out.println(reply == null ? "sent; no reply from the app (offline: prosody keeps it until its login)" : "app replied " + reply);
	}

	/** Sends one push message to {@code mobile}@localhost; returns the body of the app's reply, or null after 10 s. */
	public static String send(String mobile, String type, String content, String oid, String url) throws Exception {
		ConnectionConfiguration cfg = new ConnectionConfiguration(System.getProperty("stub.xmpp.host", "127.0.0.1"), 5222, DOMAIN);
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cfg.setSASLAuthenticationEnabled(false);
		cfg.setRosterLoadedAtLogin(false);
		cfg.setReconnectionAllowed(false);
		XMPPConnection c = new XMPPConnection(cfg);
		c.connect();
		try {
			c.login(USER, PASSWORD, "backend");
			String to = mobile + "@" + DOMAIN;
			PacketCollector replies = c.createPacketCollector(new AndFilter(new PacketTypeFilter(Message.class), new FromContainsFilter(to)));
			long id = System.currentTimeMillis();
			Map<String, Object> expand = new LinkedHashMap<>(), params = new LinkedHashMap<>();
			expand.put("oid", oid);
			expand.put("url", url);
			params.put("msg_id", id);
			params.put("content", content);
			params.put("insert_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			params.put("expand", expand);
			Message m = new Message(to, Message.Type.chat);
			m.setBody(new JSONRPC2Request(type, params, id).toJSONString());
			c.sendPacket(m);
			Message reply = (Message) replies.nextResult(10000);
			return reply == null ? null : reply.getBody();
		} finally {
			c.disconnect();
		}
	}
}
