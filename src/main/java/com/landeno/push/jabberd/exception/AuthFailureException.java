/*
 * Unchecked exception with an optional message, so callers need not declare or catch it.
 */
package com.landeno.push.jabberd.exception;

/**
 *@description xmpp账户认证失败异常
 */
public class AuthFailureException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AuthFailureException(String msg) {
		super(msg);
	}
	
	public AuthFailureException() {
		super();
	}
	
}
