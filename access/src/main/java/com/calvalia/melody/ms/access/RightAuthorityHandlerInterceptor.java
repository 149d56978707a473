/*
 * In preInvoke, decides from the session's MsLoginAccess whether the request may proceed, throwing
 * AccessDeniedException otherwise. The check is skipped when ms.is.right is false or when
 * WithoutAccess is on the method or the handler class. With a RightAccess code, the user must hold
 * that function bit in a Right of the configured group. Without one, being logged in is enough,
 * and even that is waived when ms.default.need.login is false.
 */
package com.calvalia.melody.ms.access;

import com.calvalia.melody.util.ArrayUtil;
import com.calvalia.melody.web.adapter.AnnotationMethodHandlerInterceptorAdapter;

import java.lang.reflect.Method;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;

@Component
public class RightAuthorityHandlerInterceptor extends AnnotationMethodHandlerInterceptorAdapter {

	@Value("${ms.right.group.no:1}")
	private int rightGroupNo = 1;

	@Value("${ms.is.right:true}")
	private boolean isRight = true;

	@Value("${ms.default.need.login:true}")
	private boolean defaultNeedLogin = true;

	public RightAuthorityHandlerInterceptor() {
		super();
	}

	@Override
	public void preInvoke(Method handlerMethod, Object handler, ServletWebRequest webRequest) {
		if (!isRight) {
			return;
		}
		// The method annotation wins; the class annotation is read only when the method has none,
		// and RightAccess below is looked up in the same order.
		WithoutAccess withoutAccess = AnnotationUtils.getAnnotation(handlerMethod, WithoutAccess.class);
		if (withoutAccess == null) {
			withoutAccess = handler.getClass().getAnnotation(WithoutAccess.class);
		}
		if (withoutAccess != null) {
			return;
		}

		RightAccess rightAccess = AnnotationUtils.getAnnotation(handlerMethod, RightAccess.class);
		if (rightAccess == null) {
			rightAccess = handler.getClass().getAnnotation(RightAccess.class);
		}

		MsLoginAccess msLoginAccess = (MsLoginAccess) webRequest.getAttribute(MsLoginAccess.SESSION_NAME, WebRequest.SCOPE_SESSION);
		if (rightAccess == null) {
			if (!defaultNeedLogin) {
				return;
			}
			if (msLoginAccess != null) {
				return;
			}
		} else if (msLoginAccess != null && haveFunction(msLoginAccess.rights(), rightAccess.value())) {
			return;
		}
		throw new AccessDeniedException("访问权限不足！");
	}

	private boolean haveFunction(Right[] rights, int function) {
		if (ArrayUtil.isEmpty(rights) || function <= 0) {
			return false;
		}
		// Uses the same bit layout as Right.setFunction: code 70 gives index 1 and mask 1L<<5.
		// Codes of zero or less are refused above.
		int index = (function - 1) / Long.SIZE;
		long mask = 1L << (function - 1) % Long.SIZE;
		for (Right right : rights) {
			if (right.getRightGroupNo() == rightGroupNo) {
				long[] functions = right.getFunctions();
				if (functions == null || index >= functions.length) {
					continue;
				}
				if ((functions[index] & mask) == mask) {
					return true;
				}
			}
		}
		return false;
	}
}
