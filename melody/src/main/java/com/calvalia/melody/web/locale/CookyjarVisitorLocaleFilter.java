/*
 * Picks each visitor's locale from a LocaleStore object kept in the request's Cookyjar, falling
 * back first to the most preferred Accept-Language locale that is supported and then to a
 * configured default, and saves that choice back to the jar. doFilter publishes the locale through
 * VisitorLocale for the rest of the chain and records it in a request attribute, which
 * resolveLocale later reads, so Spring's locale resolution depends on this filter having run
 * first. setLocale lets Spring change the locale, but only to one of the supported locales. Both
 * paths need a Cookyjar already in the request under Cookyjar.CookyjarInRequest.
 */
package com.calvalia.melody.web.locale;

import com.calvalia.melody.web.cookyjar.Cookyjar;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.GenericFilterBean;
import org.springframework.web.servlet.LocaleResolver;

/***
 * 实现基于Cookyjar的游客个性化设置
 */
public class CookyjarVisitorLocaleFilter extends GenericFilterBean implements Filter,LocaleResolver{
	private static final Log logger=LogFactory.getLog(CookyjarVisitorLocaleFilter.class);
	/**
	 * Request attribute key, an underscore plus the short class name, giving
	 * "_CookyjarVisitorLocaleFilter"; it marks the request as handled and holds the chosen locale.
	 */
	private static final String ThisTag=new StringBuilder("_").append(ClassUtils.getShortClassName(CookyjarVisitorLocaleFilter.class)).toString();
	private Class<? extends LocaleStore> storeClass;
	private Locale[] supportLocales;
	private Locale defaultLocale;
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain chain) throws IOException, ServletException {
		// If the filter already ran for this request, the locale set then is kept and the lookup
		// is skipped.
		if(request.getAttribute(ThisTag)!=null){
			chain.doFilter(request, response);
			return;
		}
		
		Cookyjar cookyjar=(Cookyjar) request.getAttribute(Cookyjar.CookyjarInRequest);
		if(cookyjar==null){
			throw new IllegalArgumentException("cookyjar not find in request,do you config it and mapping before this filter?");
		}
		
		LocaleStore store=(LocaleStore) cookyjar.getObject(storeClass);
		if(store==null){
			store=createNewStore(request);
		}
		
		Locale locale=store.getLocale();
		// Only a new store, or one without a locale, gets a locale chosen and written back, so an
		// existing choice is not overwritten on each request.
		if(locale==null){
			locale=getDefaultLocale(request);
			store.setLocale(locale);
			cookyjar.set(store);			
		}
		
		VisitorLocale.setCurrent(locale);
		request.setAttribute(ThisTag, locale);
		// removeCurrent runs even if the chain throws, so each setCurrent is paired with its
		// removal.
		try{
			chain.doFilter(request, response);
		}finally{
			VisitorLocale.removeCurrent();
		}
	}
	
	private Locale getDefaultLocale(ServletRequest request) {
		Locale locale=getLocaleFromRequest(request);
		if(locale!=null){
			if(logger.isDebugEnabled()){
				logger.debug(new StringBuilder("get locale from request get locale:").append(locale).toString());
			}
			return locale;
		}
		if(logger.isDebugEnabled()){
			logger.debug(new StringBuilder("get default locale:").append(this.defaultLocale).toString());
		}
		return this.defaultLocale;
	}

	private Locale getLocaleFromRequest(ServletRequest request) {
		// Walks the client's locales in order of preference and returns the first that exactly
		// equals a supported one; with supported [zh_CN, en] and a request listing en_US then en,
		// the result is en, because en_US does not equal en.
		Enumeration<Locale> locales=request.getLocales();
		while(locales.hasMoreElements()){
			Locale locale=locales.nextElement();
			for(int i=0;i<this.supportLocales.length;i++){
				if(locale.equals(this.supportLocales[i])){
					return locale;
				}
			}
		}
		return null;
	}

	/**
	 * Builds storeClass through its no-arg constructor; a failure becomes an unchecked
	 * RuntimeException.
	 */
	protected LocaleStore createNewStore(ServletRequest request){
		try {
			return this.storeClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void afterPropertiesSet() throws ServletException {
		super.afterPropertiesSet();
		
		// Publishes the configured default to VisitorLocale once, when the filter is initialised.
		VisitorLocale.setDefault(this.defaultLocale);
	}

	@Override
	public Locale resolveLocale(HttpServletRequest request) {
		// Returns null until doFilter or setLocale has stored a locale on this request.
		return (Locale)request.getAttribute(ThisTag);
	}

	@Override
	public void setLocale(HttpServletRequest request,HttpServletResponse response, Locale locale) {
		// Locales outside supportLocales are ignored without any error.
		if(!supportLocale(locale)){
			return;
		}		
		
		Cookyjar cookyjar=(Cookyjar) request.getAttribute(Cookyjar.CookyjarInRequest);
		if(cookyjar==null){
			throw new UnsupportedOperationException("cookyjar not find in request,do you config it and mapping before this filter?");
		}
		
		LocaleStore store=(LocaleStore) cookyjar.getObject(this.storeClass);
		if(store==null){
			store=createNewStore(request);
		}
		
		store.setLocale(locale);
		// Writes the store back so the choice persists in the jar, then updates the current locale
		// and the request attribute so later resolveLocale calls on this request see it at once.
		cookyjar.set(store);			
		
		VisitorLocale.setCurrent(locale);
		request.setAttribute(ThisTag, locale);
	}
	
	private boolean supportLocale(Locale locale){
		for(int i=0;i<this.supportLocales.length;i++){
			if(locale.equals(this.supportLocales[i])){
				return true;
			}
		}
		return false;
	}	

	public Class<? extends LocaleStore> getStoreClass() {
		return storeClass;
	}

	public void setStoreClass(Class<? extends LocaleStore> storeClass) {
		this.storeClass = storeClass;
	}

	public Locale getDefaultLocale() {
		return defaultLocale;
	}


	public void setDefaultLocale(Locale defaultLocale) {
		this.defaultLocale = defaultLocale;
	}

	/**
	 * Parses strings such as "zh_CN" or "en" with Spring's parseLocaleString; it must be called
	 * before requests arrive, since both locale lookups read this array.
	 */
	public void setSupportLocales(String[] supportLocales) {
		this.supportLocales=new Locale[supportLocales.length];
		for(int i=0;i<supportLocales.length;i++){
			this.supportLocales[i]=StringUtils.parseLocaleString(supportLocales[i]);
		}
	}
}
