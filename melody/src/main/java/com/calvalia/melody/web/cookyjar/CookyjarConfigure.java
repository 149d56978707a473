package com.calvalia.melody.web.cookyjar;

/**
 * Settings of the cookies a jar writes: path, domain (none by default) and the max age used when a
 * set gives none (-1, the browser session).
 */
public class CookyjarConfigure {
	private String path = "/";
	private String domain;
	private int maxAge = -1;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}
}
