/*
 * Tests which handler methods RightAuthorityHandlerInterceptor and
 * RolesAuthorityHandlerInterceptor let through. Each check calls preHandle on a fresh mock request
 * whose session holds a given login, or no login. Handlers carries one method per access
 * annotation, and one unmarked method. The helpers expect either true or an AccessDeniedException.
 * The interceptors' private settings defaultNeedLogin and isRight are flipped by reflection to
 * show how each one changes the outcome.
 */
package com.calvalia.melody.ms.access;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.method.HandlerMethod;

import com.calvalia.melody.web.adapter.AnnotationMethodHandlerInterceptorAdapter;

class AccessInterceptorsTest {

	static class Login extends MsLoginAccess {
		private static final long serialVersionUID = 1L;

		/**
		 * Builds a login holding one Right, in group rightGroupNo, with the given function codes,
		 * plus the given roles.
		 */
		Login(int rightGroupNo, int[] functions, String... roles) {
			Right right = new Right();
			right.setRightGroupNo(rightGroupNo);
			right.setFunction(functions);
			setRights(new Right[] { right });
			setRoles(roles);
		}
	}

	static class Handlers {
		@RightAccess(3)
		public void right() {
		}

		@RightAccess(130)
		public void high() {
		}

		@RolesAccess({ "admin", "root" })
		public void role() {
		}

		@WithoutAccess
		public void open() {
		}

		public void home() {
		}
	}

	/**
	 * The class-level WithoutAccess wins over the method's RightAccess(3): the test below expects
	 * right() to pass with no login at all.
	 */
	@WithoutAccess
	static class OpenHandlers {
		@RightAccess(3)
		public void right() {
		}
	}

	/**
	 * The login goes into the session under SESSION_NAME only when it is non-null, so null means a
	 * request with no login. HandlerMethod finds the method on the bean by name, which is why
	 * every handler takes no arguments.
	 */
	static boolean preHandle(AnnotationMethodHandlerInterceptorAdapter interceptor, Object bean, String method, MsLoginAccess login) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		if (login != null) {
			request.getSession().setAttribute(MsLoginAccess.SESSION_NAME, login);
		}
		return interceptor.preHandle(request, new MockHttpServletResponse(), new HandlerMethod(bean, method));
	}

	private static void allowed(AnnotationMethodHandlerInterceptorAdapter interceptor, String method, MsLoginAccess login) throws Exception {
		assertTrue(preHandle(interceptor, new Handlers(), method, login));
	}

	private static void denied(AnnotationMethodHandlerInterceptorAdapter interceptor, String method, MsLoginAccess login) {
		assertThrows(AccessDeniedException.class, () -> preHandle(interceptor, new Handlers(), method, login));
	}

	@Test
	void rightCodeAccess() throws Exception {
		RightAuthorityHandlerInterceptor interceptor = new RightAuthorityHandlerInterceptor();
		allowed(interceptor, "right", new Login(1, new int[] { 1, 3 }));
		denied(interceptor, "right", new Login(1, new int[] { 2 }));
		// The function code alone is not enough: code 3 held in group 2 does not satisfy
		// RightAccess(3), while the same code in group 1 does.
		denied(interceptor, "right", new Login(2, new int[] { 3 }));
		denied(interceptor, "right", null);
		allowed(interceptor, "high", new Login(1, new int[] { 130 }));
		// As the test expects, code 130 is met only by listing 130 itself; holding 2 and 66 does
		// not grant it.
		denied(interceptor, "high", new Login(1, new int[] { 2, 66 }));

		allowed(interceptor, "open", null);
		assertTrue(preHandle(interceptor, new OpenHandlers(), "right", null));
		// An unmarked method needs a login by default, but any login passes, even one with no
		// function codes.
		denied(interceptor, "home", null);
		allowed(interceptor, "home", new Login(1, new int[0]));
	}

	@Test
	void settingsOpenUnmarkedHandlersOrSwitchTheRightCheckOff() throws Exception {
		RightAuthorityHandlerInterceptor interceptor = new RightAuthorityHandlerInterceptor();
		// With defaultNeedLogin off, unmarked methods open to anonymous callers, while RightAccess
		// methods still refuse them.
		ReflectionTestUtils.setField(interceptor, "defaultNeedLogin", false);
		allowed(interceptor, "home", null);
		denied(interceptor, "right", null);

		// With isRight off, the right check is skipped entirely, so right() passes even without a
		// login.
		ReflectionTestUtils.setField(interceptor, "isRight", false);
		allowed(interceptor, "right", null);
	}

	@Test
	void roleAccess() throws Exception {
		RolesAuthorityHandlerInterceptor interceptor = new RolesAuthorityHandlerInterceptor();
		// With isRight at its default, this interceptor lets role() through with no login; roles
		// are only checked after isRight is set to false below.
		allowed(interceptor, "role", null);

		ReflectionTestUtils.setField(interceptor, "isRight", false);
		// Holding any one of the listed roles is enough: "root" matches, even though "user" does
		// not.
		allowed(interceptor, "role", new Login(1, new int[0], "user", "root"));
		denied(interceptor, "role", new Login(1, new int[0], "user"));
		denied(interceptor, "role", null);
		allowed(interceptor, "open", null);
		denied(interceptor, "home", null);
		allowed(interceptor, "home", new Login(1, new int[0]));
	}
}
