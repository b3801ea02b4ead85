/*
 * Unchecked exception taking an optional message, raised without any throws clause or catch block
 * required.
 */
package com.landeno.push.jabberd.exception;

/**
 *@description 未知的消息类型或消息体返回异常 
 */
public class UnknownMessageException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	public UnknownMessageException(String message) {
        super(message);
    }
	
	public UnknownMessageException() {
		super();
	}
}
