/*
 * Unchecked exception that the access interceptors throw to refuse a request, carrying only a
 * message.
 */
package com.calvalia.melody.ms.access;

/**
 * 访问权限不足。
 */
public class AccessDeniedException extends RuntimeException {
	private static final long serialVersionUID = -2316417496212185683L;

	public AccessDeniedException(String message) {
		super(message);
	}
}
