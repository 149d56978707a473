/*
 * Spring MVC interceptor that makes sure each request carries a Cookyjar before the handler runs,
 * building a CookyjarSimpleImpl from the injected configuration with true as its third argument.
 */
package com.calvalia.melody.web.cookyjar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class ReadonlyCookyjarInterceptor extends HandlerInterceptorAdapter{
	private CookyjarConfigure cookyjarConfigure;
	
	public void setCookyjarConfigure(CookyjarConfigure cookyjarConfigure) {
		this.cookyjarConfigure = cookyjarConfigure;
	}

	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		Cookyjar cookyjar=(Cookyjar) request.getAttribute(Cookyjar.CookyjarInRequest);
		// A jar already set by an earlier component is kept rather than replaced.
		if(cookyjar==null){
			cookyjar=new CookyjarSimpleImpl(request, cookyjarConfigure,true);
			request.setAttribute(Cookyjar.CookyjarInRequest, cookyjar);
		}
		// Never stops the request.
		return true;
	}
}
