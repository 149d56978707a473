/*
 * An immutable description of one cookie a store wants written: its name, value, HttpOnly flag,
 * max age and path, all fixed at construction, with no domain. It shares its simple name with
 * javax.servlet.http.Cookie, so code using both must qualify one of them.
 */
package com.calvalia.melody.web.nosession;

/**
 * 存储器要写入的cookie
 */
public class Cookie {
	private final String name;
	private final String value;
	private final boolean httpOnly;
	private final int maxAge;
	private final String path;

	public Cookie(String name, String value, boolean httpOnly, int maxAge, String path) {
		this.name = name;
		this.value = value;
		this.httpOnly = httpOnly;
		this.maxAge = maxAge;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isHttpOnly() {
		return httpOnly;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public String getPath() {
		return path;
	}
}
