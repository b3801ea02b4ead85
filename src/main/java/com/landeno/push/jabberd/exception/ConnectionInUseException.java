/*
 * Checked exception with an optional message; throwing methods must declare it and callers must
 * handle it.
 */
package com.landeno.push.jabberd.exception;

/**
 *@description 连接忙异常
 */
public class ConnectionInUseException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public ConnectionInUseException(String msg) {
		super(msg);
	}
	
	public ConnectionInUseException() {
		super();
	}
	
}
