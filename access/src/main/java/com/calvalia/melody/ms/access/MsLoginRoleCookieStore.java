/*
 * Spring component that tells the cookie-based attribute store which attribute to keep in a
 * cookie: only the MsLoginAccess session attribute matches, and it is written under cookie "_mr"
 * at path "/", HTTP-only, encoded with the injected Encode bean.
 */
package com.calvalia.melody.ms.access;

import com.calvalia.melody.web.nosession.AbstractCookieAttributeStore;
import com.calvalia.melody.web.nosession.Encode;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsLoginRoleCookieStore extends AbstractCookieAttributeStore {
	/**
	 * Static and shared by all instances; it holds just the one attribute name that isMatch also
	 * accepts.
	 */
	private static Set<String> attributeNames = new HashSet<String>();
	static {
		attributeNames.add(MsLoginAccess.SESSION_NAME);
	}
	public static final String cookieName = "_mr";

	private int maxInactiveInterval;

	private String cookieDomainName;

	@Autowired
	private Encode cookiesEncode;

	public MsLoginRoleCookieStore() {
		this.maxInactiveInterval = -1;
	}

	public int getOrder() {
		return 0;
	}

	public boolean isMatch(String attributeName) {
		return MsLoginAccess.SESSION_NAME.equals(attributeName);
	}

	public String getCookieName() {
		return cookieName;
	}

	public Encode getEncode() {
		return cookiesEncode;
	}

	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	public String getPath() {
		return "/";
	}

	public Set<String> getAttributeNames() {
		return attributeNames;
	}

	public String getDomain() {
		return cookieDomainName;
	}
	
	/**
	 * True keeps the cookie out of reach of page scripts.
	 */
	public boolean httpOnly() {
		return true;
	}
}
