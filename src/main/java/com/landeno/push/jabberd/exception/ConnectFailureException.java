/*
 * Unchecked exception with an optional message, so callers need not declare or catch it.
 */
package com.landeno.push.jabberd.exception;

/**
 *@description 像xmpp服务器建立连接失败异常
 */
public class ConnectFailureException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConnectFailureException(String msg) {
		super(msg);
	}
	
	public ConnectFailureException() {
		super();
	}
}
