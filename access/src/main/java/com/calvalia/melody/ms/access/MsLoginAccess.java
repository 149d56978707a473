/*
 * Serializable holder for a signed-in user's role names and per-group Right bitmaps, kept as a
 * session attribute under SESSION_NAME and read by both authority interceptors.
 */
package com.calvalia.melody.ms.access;

import java.io.Serializable;

public class MsLoginAccess implements Serializable {
	private static final long serialVersionUID = -7617472739797513290L;

	public static final String SESSION_NAME = "_msLoginAccess";

	private Right[] rights;
	private String[] roles;

	public MsLoginAccess() {
	}

	public String[] getRoles() {
		return roles;
	}

	/**
	 * The setters are protected, so only subclasses or classes in this package can fill in the
	 * data.
	 */
	protected void setRoles(String[] roles) {
		this.roles = roles;
	}

	public Right[] rights() {
		return rights;
	}

	protected void setRights(Right[] rights) {
		this.rights = rights;
	}
}
