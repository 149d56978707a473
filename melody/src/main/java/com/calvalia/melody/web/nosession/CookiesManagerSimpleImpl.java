/*
 * Bridges the package's own Cookie type and the servlet API. Reads look a cookie up by name with
 * Spring's WebUtils, and writes copy the cookie's fields onto a new servlet cookie added to the
 * response.
 */
package com.calvalia.melody.web.nosession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.WebUtils;

public class CookiesManagerSimpleImpl implements CookiesManager {

	public String readCookieValue(HttpServletRequest request, String cookieName) {
		javax.servlet.http.Cookie cookie = WebUtils.getCookie(request, cookieName);
		// A missing cookie gives null rather than an exception.
		return cookie == null ? null : cookie.getValue();
	}

	public void writeCookie(HttpServletRequest request, HttpServletResponse response, Cookie cookie) {
		javax.servlet.http.Cookie servletCookie = new javax.servlet.http.Cookie(cookie.getName(), cookie.getValue());
		servletCookie.setHttpOnly(cookie.isHttpOnly());
		servletCookie.setMaxAge(cookie.getMaxAge());
		servletCookie.setPath(cookie.getPath());
		response.addCookie(servletCookie);
	}
}
