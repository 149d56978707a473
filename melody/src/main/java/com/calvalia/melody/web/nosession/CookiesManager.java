package com.calvalia.melody.web.nosession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads and writes cookies for the attribute stores. The stores log a SessionEncoderException from
 * writeCookie instead of rethrowing it.
 */
public interface CookiesManager {

	/**
	 * 读取一个cookie值
	 * @param request
	 * @param cookieName
	 * @return
	 */
	String readCookieValue(HttpServletRequest request, String cookieName);


	/**
	 * 写入一个cookie
	 * @param request
	 * @param response
	 * @param cookie
	 */
	void writeCookie( HttpServletRequest request,HttpServletResponse response, Cookie cookie) throws SessionEncoderException;

}
