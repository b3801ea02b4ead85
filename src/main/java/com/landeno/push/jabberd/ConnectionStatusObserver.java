/*
 * Callback contract through which listeners learn whether a connection is currently up.
 */
package com.landeno.push.jabberd;

public interface ConnectionStatusObserver {
	public void update(boolean isconnected);
}
