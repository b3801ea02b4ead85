package com.landeno.push.jabberd;

import java.util.concurrent.TimeoutException;

public class XmppPingHandler extends Thread {

	/**
	 * a simple data holder
	 * 
	 */
	static class PlaceHolder {

		/**
		 * indicate the waiting is done, flipped by pong()
		 */
		private boolean done = false;

		private PlaceHolder() {
		};

		/**
		 * block the thread for condition unless the condition is set by pong()
		 * or timeout
		 * 
		 * @param timeout
		 */
		public synchronized void ping(int timeout) throws TimeoutException {

			long waitingTime = (timeout < 0) ? 0 : timeout;

			// to avoid the false wakeup
			long lastStopTime = System.currentTimeMillis();
			long elapseTime = 0;
			while (!done) {
				waitingTime -= elapseTime;
				if (waitingTime <= 0) {
					break;
				}

				try {
					wait(waitingTime);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}

				final long now = System.currentTimeMillis();
				elapseTime = now - lastStopTime;
				lastStopTime = now;
			}

			if (!done) {
				throw new TimeoutException("xmpp ping timeout");
			}
		}

		/**
		 * set done flag to true. racing: this could happen after ping method
		 * has timed off, therefore, the pong method could be executed to return
		 * immediately
		 */
		public synchronized void pong() {
			done = true;
			notifyAll();
		}
	}

	/**
	 * the shared place holder
	 */
	private PlaceHolder placeHolder = null;

	/**
	 * the underlying xmpp connection
	 */
	private XmppConnectionManager connection = null;

	/**
	 * ctor
	 * 
	 * @param connection
	 */
	XmppPingHandler(XmppConnectionManager connection) {

		if (connection == null) {
			throw new IllegalArgumentException("connection can't be null");
		}
		this.connection = connection;
	}

	/**
	 * send ping and wait for pong
	 * 
	 * @throws TimeoutException
	 */
	public void pingAndWaitPong(int timeout) throws TimeoutException {
		PlaceHolder tmp;

		synchronized (this) {
			placeHolder = new PlaceHolder();
			tmp = placeHolder;
		}

		final boolean isSent = connection.sendPing();
		// no use when not connected
		if (!isSent)
			throw new IllegalStateException("connection is down");

		tmp.ping(timeout);
	}

	/**
	 * pong or timeout
	 */
	public void pong() {

		PlaceHolder tmp;

		synchronized (this) {
			tmp = placeHolder;
			placeHolder = null;
		}

		if (tmp != null) {
			tmp.pong();
		}
	}
}
