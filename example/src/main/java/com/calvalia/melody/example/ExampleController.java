/*
 * REST endpoints for trying out the library by hand. /login stores a Login in the session under
 * SESSION_NAME, which the cookie stores carry into later requests. The other endpoints show what
 * the access annotations allow, plus the session, locale and cookie-jar views. The exception
 * handler turns an AccessDeniedException into a 403 with the denial message.
 */
package com.calvalia.melody.example;

import java.util.Arrays;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import com.calvalia.melody.ms.access.AccessDeniedException;
import com.calvalia.melody.ms.access.MsLoginAccess;
import com.calvalia.melody.ms.access.Right;
import com.calvalia.melody.ms.access.RightAccess;
import com.calvalia.melody.ms.access.RolesAccess;
import com.calvalia.melody.ms.access.WithoutAccess;
import com.calvalia.melody.web.cookyjar.Cookyjar;
import com.calvalia.melody.web.locale.VisitorLocale;

@RestController
public class ExampleController {

	/** The login as the library's caller builds it: MsLoginAccess's setters are protected. */
	static class Login extends MsLoginAccess {
		private static final long serialVersionUID = 1L;

		/**
		 * Every login built here sits in right group 1, so a code passed to /login meets
		 * RightAccess for that same code.
		 */
		Login(int[] functions, String[] roles) {
			Right right = new Right();
			right.setRightGroupNo(1);
			right.setFunction(functions);
			setRights(new Right[] { right });
			setRoles(roles);
		}
	}

	@WithoutAccess
	@GetMapping("/login")
	public String login(@RequestParam(defaultValue = "") int[] rights, @RequestParam(defaultValue = "") String[] roles, HttpSession session) {
		session.setAttribute(MsLoginAccess.SESSION_NAME, new Login(rights, roles));
		return "login: rights " + Arrays.toString(rights) + " roles " + Arrays.toString(roles) + "\n";
	}

	@GetMapping("/logout")
	public String logout(HttpSession session) {
		// Has each cookie store remove its cookie and drops every session value.
		session.invalidate();
		return "logged out\n";
	}

	@RightAccess(3)
	@GetMapping("/right")
	public String right() {
		return "right 3 granted\n";
	}

	@RolesAccess("admin")
	@GetMapping("/role")
	public String role() {
		return "role admin granted\n";
	}

	@WithoutAccess
	@GetMapping("/open")
	public String open() {
		return "open to all\n";
	}

	/**
	 * Unmarked, so by default only a logged-in caller reaches it.
	 */
	@GetMapping("/home")
	public String home(HttpSession session) {
		// The last-accessed time is the one loaded from the cookie, that is, the previous
		// request's time, not this one's.
		return "session " + session.getId() + ", created " + session.getCreationTime() + ", last accessed " + session.getLastAccessedTime() + "\n";
	}

	@WithoutAccess
	@GetMapping("/locale")
	public String locale(Locale locale) {
		// Both values come from the same CookyjarVisitorLocaleFilter bean: one through its
		// thread-local, the other through Spring's LocaleResolver.
		return "visitor " + VisitorLocale.getCurrent() + ", spring " + locale + "\n";
	}

	@WithoutAccess
	@GetMapping("/jar")
	public String jar(@RequestParam String name, @RequestAttribute(Cookyjar.CookyjarInRequest) Cookyjar jar) {
		return name + "=" + jar.get(name) + "\n";
	}

	@ExceptionHandler(AccessDeniedException.class)
	@ResponseStatus(HttpStatus.FORBIDDEN)
	public String denied(AccessDeniedException e) {
		return "denied: " + e.getMessage() + "\n";
	}
}
