/*
 * Base for Spring MVC interceptors that check a controller method before it runs. preHandle
 * unwraps a HandlerMethod into its reflective Method and its bean, and wraps the request and
 * response as a ServletWebRequest for preInvoke. Since preHandle always returns true, a subclass
 * can stop a request only by throwing from preInvoke.
 */
package com.calvalia.melody.web.adapter;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Hands each annotated controller method to preInvoke before it runs; the request goes on unless
 * preInvoke throws.
 */
public abstract class AnnotationMethodHandlerInterceptorAdapter extends HandlerInterceptorAdapter {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// Other handler kinds are not HandlerMethods, so they pass with no check.
		if (handler instanceof HandlerMethod) {
			HandlerMethod handlerMethod = (HandlerMethod) handler;
			preInvoke(handlerMethod.getMethod(), handlerMethod.getBean(), new ServletWebRequest(request, response));
		}
		return true;
	}

	/**
	 * Receives the reflective method, its bean and the wrapped request; a normal return lets the
	 * request go on.
	 */
	public abstract void preInvoke(Method handlerMethod, Object handler, ServletWebRequest webRequest);
}
