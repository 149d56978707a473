/*
 * Exercises the cookie jar that CookyjarFilter and ReadonlyCookyjarInterceptor put on the request
 * under Cookyjar.CookyjarInRequest. It covers reading URL-encoded values and stored objects from
 * request cookies, writing every set, remove and clean to the response at once, and refusing
 * writes on the jar the interceptor made. Each test starts from fresh mock request and response
 * fields, since JUnit creates a new instance per test.
 */
package com.calvalia.melody.web.cookyjar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.calvalia.melody.web.locale.LocaleStore;

class CookyjarTest {
	private final MockHttpServletRequest request = new MockHttpServletRequest();
	private final MockHttpServletResponse response = new MockHttpServletResponse();

	private Cookyjar filteredJar() throws Exception {
		// The mock chain ends right away, and the jar is still on the request after the filter
		// returns.
		new CookyjarFilter().doFilter(request, response, new MockFilterChain());
		return (Cookyjar) request.getAttribute(Cookyjar.CookyjarInRequest);
	}

	@Test
	void readsValuesAndObjectsFromRequestCookies() throws Exception {
		// The value is URL-encoded UTF-8, with the space becoming "+", and jar.get decodes it
		// back.
		request.setCookies(new Cookie("name", URLEncoder.encode("张 三", "UTF-8")), new Cookie(LocaleStore.class.getName(), "en_US"));
		Cookyjar jar = filteredJar();

		assertEquals("张 三", jar.get("name"));
		// Object lookups by class or by class name both use the class name as the cookie name, and
		// "en_US" becomes Locale.US.
		assertEquals(Locale.US, ((LocaleStore) jar.getObject(LocaleStore.class)).getLocale());
		assertEquals(Locale.US, ((LocaleStore) jar.getObject(LocaleStore.class.getName())).getLocale());
		// A name with no cookie gives null rather than an exception.
		assertNull(jar.getObject("absent", LocaleStore.class));
	}

	@Test
	void writableJarWritesEachChangeToTheResponse() throws Exception {
		request.setCookies(new Cookie("old", "1"), new Cookie("other", "2"));
		Cookyjar jar = filteredJar();
		LocaleStore store = new LocaleStore();
		store.setLocale(Locale.CHINA);

		jar.set("n", 42L);
		// The second argument is the max age in seconds, asserted as 10 below.
		jar.set(store, 10);
		assertEquals("42", jar.get("n"));
		assertEquals(Locale.CHINA, ((LocaleStore) jar.getObject(LocaleStore.class)).getLocale());
		Cookie n = response.getCookie("n");
		assertEquals("42", n.getValue());
		// A set without an age gives -1, a browser-session cookie, with the path "/".
		assertEquals(-1, n.getMaxAge());
		assertEquals("/", n.getPath());
		assertEquals(10, response.getCookie(LocaleStore.class.getName()).getMaxAge());

		// remove returns the old value and also writes a cookie with max age 0 to expire it.
		assertEquals("1", jar.remove("old"));
		assertNull(jar.get("old"));
		assertEquals(0, response.getCookie("old").getMaxAge());

		jar.clean();
		assertTrue(jar.getAll().isEmpty());
		Cookie[] cookies = response.getCookies();
		Set<String> removed = new HashSet<String>();
		// clean appends one expiring cookie per remaining entry: n, other and the LocaleStore one,
		// since "old" is already gone. Their order is not fixed, so the names are compared as a
		// set.
		for (int i = cookies.length - 3; i < cookies.length; i++) {
			assertEquals(0, cookies[i].getMaxAge());
			removed.add(cookies[i].getName());
		}
		assertEquals(new HashSet<String>(Arrays.asList("n", "other", LocaleStore.class.getName())), removed);
	}

	@Test
	void interceptorJarRefusesWritesAndAJarOnTheRequestIsReused() throws Exception {
		ReadonlyCookyjarInterceptor interceptor = new ReadonlyCookyjarInterceptor();
		// preHandle returns true, so the handler still runs.
		assertTrue(interceptor.preHandle(request, response, null));
		Cookyjar readonly = (Cookyjar) request.getAttribute(Cookyjar.CookyjarInRequest);
		assertThrows(UnsupportedOperationException.class, () -> readonly.set("a", "b"));
		assertThrows(UnsupportedOperationException.class, () -> readonly.remove("a"));
		assertThrows(UnsupportedOperationException.class, readonly::clean);

		// Removing the attribute lets the filter build a new writable jar, which the interceptor
		// then keeps instead of replacing it.
		request.removeAttribute(Cookyjar.CookyjarInRequest);
		Cookyjar writable = filteredJar();
		interceptor.preHandle(request, response, null);
		assertSame(writable, request.getAttribute(Cookyjar.CookyjarInRequest));
	}
}
