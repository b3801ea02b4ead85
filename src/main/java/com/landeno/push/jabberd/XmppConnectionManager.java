package com.landeno.push.jabberd;

import android.content.Context;
import android.text.TextUtils;

import com.h.app.base.Logger;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Message;
import com.thetransactioncompany.jsonrpc2.JSONRPC2ParseException;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.landeno.push.jabberd.exception.AuthFailureException;
import com.landeno.push.jabberd.exception.ConnectFailureException;
import com.landeno.push.jabberd.exception.ConnectionInUseException;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.Ping;
import org.json.JSONException;

public class XmppConnectionManager implements ConnectionListener {

	/**
	 * log utility
	 */
	private static final String TAG = "XmppConnectionManager";

	private static String source = "";

	/**
	 * the underlying xmpp connection
	 */
	private static XMPPConnection connection = null;

	private Context context;
	/**
	 * if the connection is connected
	 */
	private boolean connected = false;

	private volatile String host;
	private volatile int port;
	private volatile String domain;

	private volatile String name;
	private volatile String password;

	/**
	 * the lock for the shared connection object
	 */
	private final Lock lock = new ReentrantLock();

	/**
	 * rpc handler
	 */
	private JsonRpcRequestHandler requestHandler;

	/**
	 * ping handler
	 */
	private XmppPingHandler pingHandler;

	/**
	 * the container for status change observers
	 */
	private CopyOnWriteArraySet<ConnectionStatusObserver> connectionStatusListeners;

	/**
	 * the executor which is responsible for distributing connection status
	 * change notification
	 */
	private ExecutorService statusListenerExecutor;

	/**
	 * rpc packets dispatcher, it futher dispatches different kinds of the
	 * packets
	 */
	private PacketListener packetDispatcher = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			try {
				if (packet instanceof Message) {
					Message msg = (Message) packet;
					handleMessage(msg);
				} else if (packet instanceof IQ) { // something like ping
					IQ iq = (IQ) packet;
					handleIq(iq);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// ignore
			}
		}

		private void handleIq(IQ iq) {
			if (iq instanceof Ping || iq.getPacketID().equals(PING_ID)) {
				if ((iq.getType() == IQ.Type.ERROR)
						|| ((iq.getPacketID().equals(PING_ID) && iq.getType() == IQ.Type.RESULT))) {// pong
																									// back
					if (pingHandler != null) {
						pingHandler.pong();
					}
				} else if (iq.getType() == IQ.Type.GET) {
					send(IQ.createResultIQ(iq));
				}
			}
		}

		private void handleMessage(Message msg)
				throws JSONRPC2ParseException, JSONException {
			if ((msg != null) && !TextUtils.isEmpty(msg.getBody())) {
				JSONRPC2Message jsonMsg = JSONRPC2Message.parse(msg.getBody());

				if (isNormal(msg) && (jsonMsg instanceof JSONRPC2Request)) {
					requestHandler.processRequest(msg);
				}

				else if (isNormal(msg) && (jsonMsg instanceof JSONRPC2Response)) {
					// Do nothing
				} else if (isError(msg)
						&& (jsonMsg instanceof JSONRPC2Request)) {
					// Do nothing
				} else {
					// something wrong from
					// remote! Drop it!
				}
			}
		}

		/**
		 * normal and chat messages are both treated as normal
		 */
		private boolean isNormal(Message msg) {
			return msg.getType() == Message.Type.normal
					|| msg.getType() == Message.Type.chat;
		}

		private boolean isError(Message msg) {
			return msg.getType() == Message.Type.error;
		}
	};

	/**
	 * private ctor
	 */
	private XmppConnectionManager(Context context) {
		this.context = context;
		this.requestHandler = new JsonRpcRequestHandler(this);
		this.pingHandler = new XmppPingHandler(this);
		this.connectionStatusListeners = new CopyOnWriteArraySet<ConnectionStatusObserver>();
		this.statusListenerExecutor = Executors
				.newSingleThreadExecutor(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						final Thread thread = new Thread(r,
								"Rpc Connection status change distributor");
						thread.setDaemon(true);
						return thread;
					}
				});
	}

	/**
	 * private ctor to setup the xmpp connection
	 */
	private XmppConnectionManager(Builder builder) {
		this(builder.context);
		setHost(builder.host);
		setPort(builder.port);
		setDomain(builder.domain);
		setName(builder.name);
		setPassword(builder.password);
		setSource(builder.source);
	}

	private void setSource(String source) {
		XmppConnectionManager.source = source;
	}

	/**
	 * 
	 * CAUTION: XMPPConnection.connect() is a blocking operation
	 * 
	 * Meantime, during the connection/authentication setup phase, a lock is
	 * acquired to exclusively work on the shared connection {@link #connection}
	 * obect.
	 * 
	 * Before the method returns, two cases could happen, 1) either the
	 * connection is down, or 2) the connection is successfully authenticated
	 * and ready to use if the connection is down, a exception(either
	 * ConnectFailureException or AuthFailureException) will be raised,
	 * connection/authentication failed and release the lock, otherwise, the
	 * connection obect is ready for use and release the lock
	 * 
	 * @throws ConnectionInUseException
	 */
	public void connect() throws ConnectionInUseException {

		boolean isLocked = lock.tryLock();

		if (!isLocked) {
			throw new ConnectionInUseException(
					"Connection is in use when about to connect");
		}

		try {
			if (isConnected()) {
				Logger.d(TAG, "already connected");
				return;
			}
			ConnectionConfiguration connConfig = new ConnectionConfiguration(
					host, port, domain);
			connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			connConfig.setSASLAuthenticationEnabled(false);
			connConfig.setRosterLoadedAtLogin(false);
			connConfig.setTruststorePassword(null);
			connConfig.setTruststoreType(null);
			connConfig.setTruststorePath(null);
			connConfig.setReconnectionAllowed(false);
			SmackConfiguration.setKeepAliveInterval(-1);
			connection = new XMPPConnection(connConfig);
			try {
				connection.connect();
			} catch (XMPPException e) {
				e.printStackTrace();
				throw new ConnectFailureException("XMPP connection failed");
			}

			// authentication
			try {
				connection.login(name, password, source);
			} catch (XMPPException e) {
				connection.disconnect();
				throw new AuthFailureException("auth failed");
			}

			// set up the listeners
			connection.addConnectionListener(this);
			connection.addPacketListener(packetDispatcher, null);
			setConnected(true);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * the disconnect operation is also protected by the lock to ensure the
	 * thread exclusive access
	 * 
	 * @throws ConnectionInUseException
	 */
	public void disconnect() throws ConnectionInUseException {

		boolean isLocked = lock.tryLock();

		if (!isLocked) {
			throw new ConnectionInUseException(
					"Connection is in use when about to disconnect");
		}

		try {
			if (!isConnected()) {
				Logger.d(TAG, "Already diconnected");
				return;
			}
			connection.disconnect();
			connection = null;
			setConnected(false);
		} finally {
			lock.unlock();
		}
	}

	public Context getContext() {
		return context;
	}

	public void setHost(String host) {
		if ((host == null) || (host.length() == 0)) {
			throw new IllegalArgumentException("xmpp host can't be empty");
		}
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void setPort(int port) {
		if (port == 0) {
			throw new IllegalArgumentException("xmpp port can't be 0");
		}
		this.port = port;
	}

	public int getPort() {
		return this.port;
	}

	public void setDomain(String domain) {
		if ((domain == null) || (domain.length() == 0)) {
			throw new IllegalArgumentException("xmpp domain can't be empty");
		}
		this.domain = domain;
	}

	public String getDomain() {
		return this.domain;
	}

	public void setName(String name) {
		if ((name == null) || (name.length() == 0)) {
			throw new IllegalArgumentException("xmpp name can't be empty");
		}
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setPassword(String password) {
		if ((password == null) || (password.length() == 0)) {
			throw new IllegalArgumentException("xmpp password can't be empty");
		}
		this.password = password;
	}

	public String getPassword() {
		return this.password;
	}

	private void setConnected(boolean connected) {
		synchronized (this) {
			this.connected = connected;
		}
		notifyStatusChange(connected);
	}

	/**
	 * register the rpc client for connection status change
	 * 
	 * @param observer
	 */
	public void registerStatusListener(ConnectionStatusObserver observer) {
		connectionStatusListeners.add(observer);
	}

	/**
	 * unregister the rpc client for the connection
	 * 
	 * @param observer
	 */
	public void unregisterStatusListener(ConnectionStatusObserver observer) {
		connectionStatusListeners.remove(observer);
	}

	/**
	 * the connection status change is happened, a notification to be sent out
	 * to all the registered rpc clients
	 * 
	 * @param isConnected
	 */
	private void notifyStatusChange(boolean isConnected) {
		statusListenerExecutor.submit(new StatusNotification(isConnected));
	}

	public boolean isConnected() {
		return connected;
	}

	@Override
	public void connectionClosed() {
		// user initiated!!
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Logger.d(TAG, "connection down");

		// flip the connected flag first
		try {
			disconnect();
		} catch (ConnectionInUseException connInUse) {
			Logger.d(TAG, connInUse.getMessage());
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		// no need
	}

	@Override
	public void reconnectionSuccessful() {
		// no need
	}

	@Override
	public void reconnectionFailed(Exception e) {
		// no need
	}

	/**
	 * send out the JsonRpcRequest
	 * 
	 * @param request
	 * @return
	 */
	public boolean sendJsonRpcRequest(JSONRPC2Request request, String Destination) {
		Message message = new Message(Destination, Message.Type.chat);
		message.setBody(request.toString());
		return send(message);
	}

	/**
	 * send out the JsonRpcResponse
	 * 
	 * @param response
	 * @return
	 */
	public boolean sendJsonRpcResponse(JSONRPC2Response response, String Destination) {
		Message message = new Message(Destination, Message.Type.chat);
		message.setBody(response.toString());
		return send(message);
	}

	public boolean send(Packet packet) {
		boolean sent = false;
		XMPPConnection conn = connection;
		if (isConnected() && conn != null) {
			try {
				conn.sendPacket(packet);
				sent = true;
			} catch (IllegalStateException e) {
				// not use usually
				Logger.e(TAG, "Not usually happen");
				try {
					disconnect();
				} catch (ConnectionInUseException e1) {
					Logger.e(TAG, "connection is being used");
				}
			}
		}
		return sent;
	}

	/**
	 * ping and block to wait the pong from the host
	 * 
	 * @throws TimeoutException
	 */
	public void pingAndWaitPong(int timeout) throws TimeoutException {
		pingHandler.pingAndWaitPong(timeout);
	}

	// internal use
	static final private String PING_ID = "ping";

	boolean sendPing() {
		Ping ping = new Ping();
		ping.setPacketID(PING_ID);
		ping.setTo(getDomain());
		ping.setFrom(getName() + "@" + getDomain() + "/" + source);
		ping.setType(IQ.Type.GET);
		return send(ping);
	}

	/**
	 * send out the packet keep live
	 */
	public void sendKeepalive() {
		if (isConnected()) {
			send(new Ping());
		}
	}

	/**
	 * the runnable for status change notification, which is executed in a
	 * separate thread other than the worker thread to avoid the dead-lock of
	 * the connection object
	 * 
	 */
	private class StatusNotification implements Runnable {
		public StatusNotification(boolean isConnected) {
			this.isConnected = isConnected;
		}

		boolean isConnected;

		@Override
		public void run() {
			for (ConnectionStatusObserver oberver : connectionStatusListeners) {
				oberver.update(isConnected);
			}
		}
	}

	/**
	 * a simple builder for the construction of the client object
	 * 
	 */
	public static class Builder {
		private String host;
		private int port;
		private String domain;
		private String name;
		private String password;

		private String source;

		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder Host(String host) {
			if ((host == null) || (host.length() == 0)) {
				throw new IllegalArgumentException("host can't be empty");
			}
			this.host = host;
			return this;
		}

		public Builder Port(int port) {
			if (port == 0) {
				throw new IllegalArgumentException("port can't be 0");
			}
			this.port = port;
			return this;
		}

		public Builder Domain(String domain) {
			if ((domain == null) || (domain.length() == 0)) {
				throw new IllegalArgumentException("Domain can't be empty");
			}
			this.domain = domain;
			return this;
		}

		public Builder Name(String name) {
			if ((name == null) || (name.length() == 0)) {
				throw new IllegalArgumentException("Name can't be empty");
			}
			this.name = name;
			return this;
		}

		public Builder Password(String password) {
			if ((password == null) || (password.length() == 0)) {
				throw new IllegalArgumentException("Password can't be empty");
			}
			this.password = password;
			return this;
		}

		public Builder Source(String source) {
			if ((source == null) || (source.length() == 0)) {
				throw new IllegalArgumentException("Password can't be empty");
			}
			this.source = source;
			return this;
		}

		public XmppConnectionManager build() {
			return new XmppConnectionManager(this);
		}
	}
}
