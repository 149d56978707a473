/*
 * A servlet filter that stores a writable CookyjarSimpleImpl under Cookyjar.CookyjarInRequest. The
 * jar is built over this request and response, then the chain continues. The jar writes its
 * cookies straight to this response.
 */
package com.calvalia.melody.web.cookyjar;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.GenericFilterBean;

/**
 * Puts a writable jar on the request unless one is there. Map it before CookyjarVisitorLocaleFilter;
 * ReadonlyCookyjarInterceptor then reuses this jar.
 */
public class CookyjarFilter extends GenericFilterBean {
	/**
	 * Left unset, it is null, and the jar then falls back to a default CookyjarConfigure: path
	 * "/", no domain, max age -1.
	 */
	private CookyjarConfigure cookyjarConfigure;

	public void setCookyjarConfigure(CookyjarConfigure cookyjarConfigure) {
		this.cookyjarConfigure = cookyjarConfigure;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// An existing jar is kept, so running the filter twice on one request does not replace it
		// or lose the values it already set.
		if (request.getAttribute(Cookyjar.CookyjarInRequest) == null) {
			request.setAttribute(Cookyjar.CookyjarInRequest, new CookyjarSimpleImpl((HttpServletRequest) request, (HttpServletResponse) response, cookyjarConfigure));
		}
		chain.doFilter(request, response);
	}
}
