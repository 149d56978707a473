/*
 * Boots the whole example application and drives it through MockMvc. A right-protected endpoint is
 * refused until the cookies from /login are replayed. A locale picked from Accept-Language is kept
 * by the returned cookies.
 */
package com.calvalia.melody.example;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class ExampleApplicationTest {

	@Autowired
	private MockMvc mvc;

	@Test
	void rightCodeNeedsTheLoginKeptInCookies() throws Exception {
		// No cookies means no login, so the right interceptor refuses and the exception handler
		// answers 403.
		mvc.perform(get("/right")).andExpect(status().isForbidden());
		// Logging in with right 3 returns the cookies that carry both the session and the login.
		Cookie[] cookies = mvc.perform(get("/login").param("rights", "3")).andExpect(status().isOk()).andReturn().getResponse().getCookies();
		mvc.perform(get("/right").cookie(cookies)).andExpect(status().isOk());
	}

	@Test
	void localeFollowsTheBrowserAndIsKept() throws Exception {
		String expected = "visitor en_US, spring en_US\n";
		Cookie[] cookies = mvc.perform(get("/locale").header("Accept-Language", "en-US")).andExpect(content().string(expected))
				.andReturn().getResponse().getCookies();
		// The second request sends no Accept-Language header; the same result proves the locale
		// came back from the jar cookie.
		mvc.perform(get("/locale").cookie(cookies)).andExpect(content().string(expected));
	}
}
