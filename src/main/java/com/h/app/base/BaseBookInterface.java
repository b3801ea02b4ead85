/*
 * Declares one shared constant, THREE_BOOK_1, equal to 1.
 */
package com.h.app.base;

public interface BaseBookInterface
{
	static final int THREE_BOOK_1 = 1;	
}
