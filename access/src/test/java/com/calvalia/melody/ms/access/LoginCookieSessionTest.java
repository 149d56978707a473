/*
 * Drives CookieSessionFilter with a login store and a session model store that share one encoder
 * and one cookie manager. A session and login set in one request come back from the cookies in the
 * next. Invalidating deletes both cookies. Cookies are written only when something has to change,
 * or when a positive max inactive interval must be refreshed. A tampered cookie, or one encoded
 * with another key, is dropped.
 */
package com.calvalia.melody.ms.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.servlet.FilterChain;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.method.HandlerMethod;

import com.calvalia.melody.web.nosession.AbstractCookieAttributeStore;
import com.calvalia.melody.web.nosession.CookieSessionFilter;
import com.calvalia.melody.web.nosession.CookiesManagerSimpleImpl;
import com.calvalia.melody.web.nosession.EncodeSimpleImpl;
import com.calvalia.melody.web.nosession.SessionModelCookieStore;

class LoginCookieSessionTest {
	/**
	 * Name under which the session model store is expected to write its cookie.
	 */
	private static final String SESSION_COOKIE = "_h";

	/**
	 * Both stores get the same Encode keyed by key, and interval goes only to the session store.
	 * The filter re-sorts the list with OrderComparator, so the order given here need not be the
	 * order in which the stores run.
	 */
	private static CookieSessionFilter filter(String key, int interval) throws Exception {
		EncodeSimpleImpl encode = new EncodeSimpleImpl();
		encode.setKey(key);
		SessionModelCookieStore sessionStore = new SessionModelCookieStore();
		sessionStore.setMaxInactiveInterval(interval);
		MsLoginRoleCookieStore loginStore = new MsLoginRoleCookieStore();
		for (AbstractCookieAttributeStore store : Arrays.asList(sessionStore, loginStore)) {
			store.setCookiesEncode(encode);
			store.setCookiesManager(new CookiesManagerSimpleImpl());
		}
		CookieSessionFilter filter = new CookieSessionFilter();
		filter.setStores(Arrays.asList(loginStore, sessionStore));
		return filter;
	}

	/**
	 * Null cookies means a first visit. The response is returned so its written cookies can be
	 * read or replayed.
	 */
	private static MockHttpServletResponse request(CookieSessionFilter filter, Cookie[] cookies, FilterChain handler) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(cookies);
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, handler);
		return response;
	}

	private static HttpSession session(javax.servlet.ServletRequest request, boolean create) {
		return ((HttpServletRequest) request).getSession(create);
	}

	@Test
	void loginIsKeptInCookiesUntilInvalidated() throws Exception {
		CookieSessionFilter filter = filter("secret", -1);
		HttpSession[] first = new HttpSession[1];
		// The first request creates the session and stores a login holding right code 3 in group
		// 1, which must produce both cookies.
		MockHttpServletResponse login = request(filter, null, (req, res) -> {
			first[0] = session(req, true);
			first[0].setAttribute(MsLoginAccess.SESSION_NAME, new AccessInterceptorsTest.Login(1, new int[] { 3 }));
		});
		assertTrue(first[0].isNew());
		assertNotNull(login.getCookie(SESSION_COOKIE));
		assertNotNull(login.getCookie(MsLoginRoleCookieStore.cookieName));

		// Replaying every cookie restores the same session: same id, same creation time, not new.
		// The login rebuilt from its cookie then satisfies RightAccess(3).
		MockHttpServletResponse next = request(filter, login.getCookies(), (req, res) -> {
			HttpSession session = session(req, false);
			assertFalse(session.isNew());
			assertEquals(first[0].getId(), session.getId());
			assertEquals(first[0].getCreationTime(), session.getCreationTime());
			try {
				assertTrue(new RightAuthorityHandlerInterceptor().preHandle((HttpServletRequest) req, null, new HandlerMethod(new AccessInterceptorsTest.Handlers(), "right")));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// After invalidate the values are cleared and not reloaded, so getSession(true) makes
			// a brand new session.
			session.invalidate();
			assertTrue(session(req, true).isNew());
		});
		Cookie[] deleted = next.getCookies();
		// The first two cookies must be the deletions, with max age 0, for the session cookie and
		// then the login cookie. They come before anything the new session adds.
		assertEquals(SESSION_COOKIE + 0 + MsLoginRoleCookieStore.cookieName + 0,
				deleted[0].getName() + deleted[0].getMaxAge() + deleted[1].getName() + deleted[1].getMaxAge());
	}

	@Test
	void cookiesAreWrittenOnlyWhenNeededAndRefusedWhenChanged() throws Exception {
		// A request that never asks for a session writes no cookie at all.
		assertEquals(0, request(filter("secret", -1), null, (req, res) -> assertNull(session(req, false))).getCookies().length);

		MockHttpServletResponse login = request(filter("secret", -1), null, (req, res) -> session(req, true).setAttribute(MsLoginAccess.SESSION_NAME, new MsLoginAccess()));
		// Only reading the session still saves the new access time, yet with interval -1 no cookie
		// comes back.
		assertEquals(0, request(filter("secret", -1), login.getCookies(), (req, res) -> session(req, false)).getCookies().length);
		// With a 60-second interval, the same read rewrites the session cookie with max age 60.
		MockHttpServletResponse access = request(filter("secret", 60), login.getCookies(), (req, res) -> session(req, false));
		assertEquals(60, access.getCookie(SESSION_COOKIE).getMaxAge());

		Cookie changed = login.getCookie(MsLoginRoleCookieStore.cookieName);
		char[] value = changed.getValue().toCharArray();
		// Flips the middle character, 'A' to 'B' or anything else to 'A', so the value always
		// differs from the original.
		value[value.length / 2] = value[value.length / 2] == 'A' ? 'B' : 'A';
		request(filter("secret", -1), new Cookie[] { login.getCookie(SESSION_COOKIE), new Cookie(changed.getName(), new String(value)) },
				(req, res) -> assertNull(session(req, false).getAttribute(MsLoginAccess.SESSION_NAME)));
		// Under a different key neither cookie can be read, so there is no session at all.
		request(filter("other", -1), login.getCookies(), (req, res) -> assertNull(session(req, false)));
	}
}
