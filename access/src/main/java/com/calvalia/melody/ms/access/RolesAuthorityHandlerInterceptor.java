/*
 * Role-based counterpart of RightAuthorityHandlerInterceptor that checks only when ms.is.right is
 * false, so for a given setting just one of the two interceptors enforces access. WithoutAccess
 * skips the check. A RolesAccess list requires the session's MsLoginAccess to hold at least one
 * listed role. Without that annotation, being logged in is required unless ms.default.need.login
 * is false.
 */
package com.calvalia.melody.ms.access;

import com.calvalia.melody.web.adapter.AnnotationMethodHandlerInterceptorAdapter;

import java.lang.reflect.Method;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;

@Component
public class RolesAuthorityHandlerInterceptor extends AnnotationMethodHandlerInterceptorAdapter {

	@Value("${ms.is.right:true}")
	private boolean isRight = true;

	@Value("${ms.default.need.login:true}")
	private boolean defaultNeedLogin = true;

	public RolesAuthorityHandlerInterceptor() {
		super();
	}

	@Override
	public void preInvoke(Method handlerMethod, Object handler, ServletWebRequest webRequest) {
		// This is the inverse of the rights interceptor's guard: with the default of true, this
		// interceptor does nothing.
		if (isRight) {
			return;
		}
		WithoutAccess withoutAccess = AnnotationUtils.getAnnotation(handlerMethod, WithoutAccess.class);
		if (withoutAccess == null) {
			withoutAccess = handler.getClass().getAnnotation(WithoutAccess.class);
		}
		if (withoutAccess != null) {
			return;
		}

		RolesAccess rolesAccess = AnnotationUtils.getAnnotation(handlerMethod, RolesAccess.class);
		if (rolesAccess == null) {
			rolesAccess = handler.getClass().getAnnotation(RolesAccess.class);
		}

		MsLoginAccess msLoginAccess = (MsLoginAccess) webRequest.getAttribute(MsLoginAccess.SESSION_NAME, WebRequest.SCOPE_SESSION);
		if (rolesAccess == null) {
			if (!defaultNeedLogin) {
				return;
			}
			if (msLoginAccess != null) {
				return;
			}
		} else if (msLoginAccess != null && haveRole(msLoginAccess.getRoles(), rolesAccess.value())) {
			return;
		}
		throw new AccessDeniedException("访问权限不足！");
	}

	private boolean haveRole(String[] roles, String[] value) {
		// Any single match between the user's roles and the annotation's roles grants access; an
		// empty array on either side yields false.
		for (String sysRole : roles) {
			for (String userRole : value) {
				if (sysRole.equals(userRole)) {
					return true;
				}
			}
		}
		return false;
	}
}
