/*
 * A filter that replaces the container session by wrapping each request in a CookieSessionRequest.
 * Every wrapper shares this filter's sorted store list, and the wrapper gets the original response
 * so the stores can write cookies to it.
 */
package com.calvalia.melody.web.nosession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.OrderComparator;
import org.springframework.web.filter.GenericFilterBean;

/**
 * 不使用容器的session: the request's session lives only in the cookies of the given stores.
 */
public class CookieSessionFilter extends GenericFilterBean {
	private List<CookieAttributeStore> stores = new ArrayList<CookieAttributeStore>();

	public void setStores(List<? extends CookieAttributeStore> stores) {
		// Copies the caller's list, so later changes to it have no effect. OrderComparator sorts
		// by Ordered, and stores that do not implement it keep their given relative order.
		this.stores = new ArrayList<CookieAttributeStore>(stores);
		OrderComparator.sort(this.stores);
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// The wrapper writes its cookies straight to this response, so session changes must happen
		// before the response is committed.
		chain.doFilter(new CookieSessionRequest((HttpServletRequest) request, (HttpServletResponse) response, stores), response);
	}
}
