/*
 * A cookie jar that decodes every request cookie into a name-to-value map once, at construction.
 * Each set overload ends in set(name, String, maxAge), which checks writability, adds the
 * URL-encoded cookie to the response, then updates the map so later reads see it. SelfDependence
 * objects are stored as their lieDown text, by default under their class name, and are read back
 * with newInstance().riseUp. Removal writes an empty cookie with max age 0.
 */
package com.calvalia.melody.web.cookyjar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookyjar over the request's cookies. Values are URL-encoded (UTF-8) in the cookie. A writable jar
 * writes each change to the response at once and sees it in later reads; a read-only jar refuses
 * every change.
 */
public class CookyjarSimpleImpl implements Cookyjar {
	private static final String ENCODING = "UTF-8";
	/**
	 * Decoded values. When the request carries two cookies of one name, the later one in
	 * getCookies wins.
	 */
	private final Map<String, String> values = new HashMap<String, String>();
	/**
	 * Null for a read-only jar; checkWritable throws before any write could reach it.
	 */
	private final HttpServletResponse response;
	private final CookyjarConfigure configure;
	private final boolean readonly;

	public CookyjarSimpleImpl(HttpServletRequest request, CookyjarConfigure configure, boolean readonly) {
		this(request, null, configure, readonly);
	}

	public CookyjarSimpleImpl(HttpServletRequest request, HttpServletResponse response, CookyjarConfigure configure) {
		this(request, response, configure, false);
	}

	private CookyjarSimpleImpl(HttpServletRequest request, HttpServletResponse response, CookyjarConfigure configure, boolean readonly) {
		this.response = response;
		// Null means the defaults: path "/", no domain, max age -1.
		this.configure = configure == null ? new CookyjarConfigure() : configure;
		this.readonly = readonly;
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				try {
					// URLDecoder also turns '+' into a space, which is the inverse of how set
					// encodes spaces.
					values.put(cookie.getName(), URLDecoder.decode(cookie.getValue(), ENCODING));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public void set(String name, String value) {
		set(name, value, configure.getMaxAge());
	}

	public void set(String name, Long value) {
		set(name, value, configure.getMaxAge());
	}

	public void set(String name, SelfDependence value) {
		set(name, value, configure.getMaxAge());
	}

	public void set(String name, SelfDependence value, int maxAge) {
		set(name, value.lieDown(), maxAge);
	}

	public void set(SelfDependence object) {
		set(object, configure.getMaxAge());
	}

	/**
	 * The key is the fully qualified class name; a LocaleStore, for example, is kept under
	 * com.calvalia.melody.web.locale.LocaleStore.
	 */
	public void set(SelfDependence object, int maxAge) {
		set(object.getClass().getName(), object, maxAge);
	}

	/**
	 * A null Long throws a NullPointerException here, before anything is written.
	 */
	public void set(String name, Long value, int maxAge) {
		set(name, value.toString(), maxAge);
	}

	/**
	 * Checking writability first means a read-only jar neither adds a cookie nor changes the map.
	 * For example, "a b" goes out as "a+b" and reads back as "a b" on the next request.
	 */
	public void set(String name, String value, int maxAge) {
		checkWritable();
		try {
			addCookie(name, URLEncoder.encode(value, ENCODING), maxAge);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		values.put(name, value);
	}

	public String get(String name) {
		return values.get(name);
	}

	@SuppressWarnings("unchecked")
	public SelfDependence getObject(String name) {
		try {
			// The name must itself be a class name, as set(SelfDependence) uses; an unknown class
			// becomes an IllegalArgumentException.
			return getObject(name, (Class<? extends SelfDependence>) Class.forName(name));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public SelfDependence getObject(Class<? extends SelfDependence> type) {
		return getObject(type.getName(), type);
	}

	public SelfDependence getObject(String name, Class<? extends SelfDependence> type) {
		String value = values.get(name);
		// An absent name gives null without creating an instance.
		if (value == null) {
			return null;
		}
		try {
			// The type needs an accessible no-argument constructor, and whatever riseUp returns is
			// the result.
			return type.newInstance().riseUp(value);
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Map<String, String> getAll() {
		// A read-only view that still reflects later sets and removes on this jar.
		return Collections.unmodifiableMap(values);
	}

	public String remove(String name) {
		checkWritable();
		// Writes the deletion even when the name is absent, using the configured path and domain;
		// a browser drops a cookie only when those match the ones it was set with. Returns the
		// previous decoded value, or null.
		addCookie(name, "", 0);
		return values.remove(name);
	}

	public void remove(Class<? extends SelfDependence> type) {
		remove(type.getName());
	}

	public void clean() {
		checkWritable();
		// Iterates over a copy of the keys, because remove changes the map and would otherwise
		// break the iteration.
		for (String name : new ArrayList<String>(values.keySet())) {
			remove(name);
		}
	}

	private void checkWritable() {
		if (readonly) {
			throw new UnsupportedOperationException("cookyjar is readonly");
		}
	}

	private void addCookie(String name, String value, int maxAge) {
		Cookie cookie = new Cookie(name, value);
		cookie.setMaxAge(maxAge);
		cookie.setPath(configure.getPath());
		// Without a configured domain the cookie carries none, so the browser keeps it for the
		// exact host only.
		if (configure.getDomain() != null) {
			cookie.setDomain(configure.getDomain());
		}
		response.addCookie(cookie);
	}
}
