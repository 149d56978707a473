/*
 * Runs CookyjarVisitorLocaleFilter behind CookyjarFilter, because the locale filter needs the jar
 * on the request, with zh_CN and en_US supported and China as the default. The tests fix the order
 * of choice: a locale stored in the LocaleStore cookie comes first, then the first supported
 * Accept-Language entry, then the default. A chosen locale is written as a cookie only when none
 * was stored, and after the chain VisitorLocale.getCurrent gives China again.
 */
package com.calvalia.melody.web.locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.FilterChain;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.calvalia.melody.web.cookyjar.CookyjarFilter;

class CookyjarVisitorLocaleFilterTest {
	private static final String COOKIE = LocaleStore.class.getName();
	private final CookyjarVisitorLocaleFilter localeFilter = new CookyjarVisitorLocaleFilter();
	private final MockHttpServletRequest request = new MockHttpServletRequest();
	private final MockHttpServletResponse response = new MockHttpServletResponse();

	@BeforeEach
	void setUp() throws Exception {
		localeFilter.setSupportLocales(new String[] { "zh_CN", "en_US" });
		localeFilter.setDefaultLocale(Locale.CHINA);
		localeFilter.setStoreClass(LocaleStore.class);
		// The setters must come first, because afterPropertiesSet works from the configured
		// values.
		localeFilter.afterPropertiesSet();
	}

	/** The jar filter, then the locale filter, as an app maps them; gives VisitorLocale inside the chain. */
	private Locale visit(FilterChain handler) throws Exception {
		AtomicReference<Locale> seen = new AtomicReference<Locale>();
		// VisitorLocale is read after the handler but still inside the locale filter, so it sees
		// any change the handler made.
		new CookyjarFilter().doFilter(request, response, (req, res) -> localeFilter.doFilter(req, res, (r, s) -> {
			handler.doFilter(r, s);
			seen.set(VisitorLocale.getCurrent());
		}));
		return seen.get();
	}

	private Locale visit() throws Exception {
		return visit(new MockFilterChain());
	}

	@Test
	void firstVisitGetsTheBrowsersSupportedLocale() throws Exception {
		// fr-FR carries the higher weight but is unsupported, so en-US at q=0.8 is picked.
		request.addHeader("Accept-Language", "fr-FR,en-US;q=0.8");

		assertEquals(Locale.US, visit());
		assertEquals(Locale.US, localeFilter.resolveLocale(request));
		assertEquals("en_US", response.getCookie(COOKIE).getValue());
		assertEquals(Locale.CHINA, VisitorLocale.getCurrent());
	}

	@Test
	void storedLocaleWinsElseTheDefault() throws Exception {
		request.addHeader("Accept-Language", "zh-CN");
		request.setCookies(new Cookie(COOKIE, "en_US"));
		assertEquals(Locale.US, visit());
		// The stored en_US wins over the zh-CN header, and no Set-Cookie is sent because the value
		// is already stored.
		assertNull(response.getCookie(COOKIE));

		MockHttpServletRequest plain = new MockHttpServletRequest();
		new CookyjarFilter().doFilter(plain, response, (req, res) -> localeFilter.doFilter(req, res, new MockFilterChain()));
		// With no cookie and no header, resolution falls back to the default, China.
		assertEquals(Locale.CHINA, localeFilter.resolveLocale(plain));
	}

	@Test
	void setLocaleStoresOnlyASupportedLocale() throws Exception {
		request.setCookies(new Cookie(COOKIE, "zh_CN"));
		assertEquals(Locale.US, visit((req, res) -> {
			// France is not supported, so no cookie is written and the current locale stays the
			// stored zh_CN.
			localeFilter.setLocale((HttpServletRequest) req, (HttpServletResponse) res, Locale.FRANCE);
			assertNull(response.getCookie(COOKIE));
			assertEquals(Locale.CHINA, VisitorLocale.getCurrent());
			localeFilter.setLocale((HttpServletRequest) req, (HttpServletResponse) res, Locale.US);
		}));
		assertEquals("en_US", response.getCookie(COOKIE).getValue());
		assertEquals(Locale.US, localeFilter.resolveLocale(request));
	}

	@Test
	void noJarOnTheRequestIsAnError() {
		// Without CookyjarFilter there is no jar on the request, and the locale filter throws.
		assertThrows(IllegalArgumentException.class, () -> localeFilter.doFilter(new MockHttpServletRequest(), response, new MockFilterChain()));
	}
}
