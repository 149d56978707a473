/*
 * Base for attribute stores that keep their own attributes in one encoded cookie. loadValue reads
 * the cookie named by getCookieName through the CookiesManager and decodes it into a map; setValue
 * encodes the matching entries back into that cookie; invalidate overwrites the cookie with a null
 * value and max age 0. Subclasses supply the cookie name, path and max age, and decide which keys
 * match.
 */
package com.calvalia.melody.web.nosession;

import com.calvalia.melody.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.SerializationException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 存储器保存数据到cookie上
 *
 */
public abstract class AbstractCookieAttributeStore implements CookieAttributeStore {
	private static final Log logger = LogFactory.getLog(AbstractCookieAttributeStore.class);
	private Encode cookiesEncode;
	private CookiesManager cookiesManager;
	
	@Autowired
	public void setCookiesManager(CookiesManager cookiesManager) {
		this.cookiesManager = cookiesManager;
	}
	
	@Autowired
	public void setCookiesEncode(Encode cookiesEncode) {
		this.cookiesEncode = cookiesEncode;
	}
	
	public Encode getCookiesEncode() {
		return cookiesEncode;
	}
	
	public CookiesManager getCookiesManager() {
		return cookiesManager;
	}
	
	public abstract int getMaxInactiveInterval();

	/**
	 * The key-based loadValue, the no-arg invalidate and the one-argument setValue do nothing
	 * here; only the request-based overloads do the work.
	 */
	public Map<String, Object> loadValue(String key) {
		return null;
	}

	public void invalidate() {
		
	}

	public void setValue(Map<String, StoreContext> values) {
	}

	public abstract String getCookieName();

	public abstract String getPath();

	public Map<String, Object> loadValue(HttpServletRequest httpServletRequest) {

		try {
			String cookieValue = cookiesManager.readCookieValue(httpServletRequest, getCookieName());
			// A missing or empty cookie yields null, and so does a decode failure, which is only
			// printed.
			if (StringUtil.isEmpty(cookieValue)) {
				return null;
			}
			
			@SuppressWarnings("unchecked")
			Map<String, Object> res = (Map<String, Object>) cookiesEncode.decode(cookieValue);
			return res;
		} catch (SerializationException e) {
			e.printStackTrace();
		}

		return null;
	}

	public void setValue(Map<String, StoreContext> values, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		Map<String, Object> tmp = new HashMap<String, Object>();
		boolean allNotModified = true;
		for (Map.Entry<String, StoreContext> entry : values.entrySet()) {
			if (isMatch(entry.getKey())) {//要存储的key
				if (entry.getValue().isModified()) {
					allNotModified = false;
				}
				tmp.put(entry.getKey(), entry.getValue().getValue());
			}
		}

		try {
			// With max age -1 and nothing modified, the cookie is not rewritten; any other max age
			// rewrites it on every call, which refreshes its expiry.
			if (getMaxInactiveInterval() == -1 && allNotModified) {// 没有改变且不需要存储
				return;
			}
			cookiesManager.writeCookie(httpServletRequest, httpServletResponse, new Cookie(getCookieName(), cookiesEncode.encode(tmp), true, getMaxInactiveInterval(), getPath())
			);

		} catch (SessionEncoderException e) {
			logger.error("load meta data from cookie error !", e);

		} catch (SerializationException e) {
			logger.error("load meta data from cookie error !", e);
		}

	}

	public void invalidate(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {

		try {
			// Max age 0 tells the browser to delete the cookie.
			cookiesManager.writeCookie(httpServletRequest, httpServletResponse, new Cookie(getCookieName(), null, true, 0, getPath()
					));
		} catch (SessionEncoderException e) {
			logger.error("invalidate meta data from cookie error !", e);
		}
	}
}
