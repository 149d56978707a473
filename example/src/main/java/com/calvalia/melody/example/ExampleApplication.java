/*
 * A Spring Boot application that wires the library together. Component scanning of the access
 * package supplies the two access interceptors, which run on every handler after the read-only
 * cookie-jar interceptor. Three filters run in a fixed order. The cookie-backed session filter
 * runs first on every path. The cookie-jar filter and then the visitor-locale filter run only on
 * /locale. One CookyjarVisitorLocaleFilter instance serves both as a filter and as Spring's
 * LocaleResolver.
 */
package com.calvalia.melody.example;

import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.i18n.LocaleChangeInterceptor;

import com.calvalia.melody.ms.access.RightAuthorityHandlerInterceptor;
import com.calvalia.melody.ms.access.RolesAuthorityHandlerInterceptor;
import com.calvalia.melody.web.cookyjar.CookyjarFilter;
import com.calvalia.melody.web.cookyjar.ReadonlyCookyjarInterceptor;
import com.calvalia.melody.web.locale.CookyjarVisitorLocaleFilter;
import com.calvalia.melody.web.locale.LocaleStore;
import com.calvalia.melody.web.nosession.CookieAttributeStore;
import com.calvalia.melody.web.nosession.CookieSessionFilter;
import com.calvalia.melody.web.nosession.CookiesManager;
import com.calvalia.melody.web.nosession.CookiesManagerSimpleImpl;
import com.calvalia.melody.web.nosession.Encode;
import com.calvalia.melody.web.nosession.EncodeSimpleImpl;
import com.calvalia.melody.web.nosession.SessionModelCookieStore;

/**
 * Wires both parts as a host application does: the session kept in cookies, the cookie jar and
 * visitor locale on /locale, and the access interceptors on every handler.
 */
@SpringBootApplication(scanBasePackages = { "com.calvalia.melody.ms.access", "com.calvalia.melody.example" })
public class ExampleApplication implements WebMvcConfigurer {
	// Shared by the cookie-jar filter, the locale filter and the LocaleChangeInterceptor, so all
	// three cover the same path.
	private static final String LOCALE_PAGES = "/locale";

	// Found through the scan of com.calvalia.melody.ms.access declared on the class.
	@Autowired
	private RightAuthorityHandlerInterceptor rightInterceptor;

	@Autowired
	private RolesAuthorityHandlerInterceptor rolesInterceptor;

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// Registered for every path, unlike the locale change interceptor below.
		registry.addInterceptor(new ReadonlyCookyjarInterceptor());
		// Spring's LocaleChangeInterceptor reads a locale request parameter and passes it to the
		// context's LocaleResolver, here the localeResolver bean.
		registry.addInterceptor(new LocaleChangeInterceptor()).addPathPatterns(LOCALE_PAGES);
		// Interceptors run in registration order, so the right check happens before the role
		// check.
		registry.addInterceptor(rightInterceptor);
		registry.addInterceptor(rolesInterceptor);
	}

	@Bean
	public CookiesManager cookiesManager() {
		return new CookiesManagerSimpleImpl();
	}

	@Bean
	public Encode cookiesEncode(@Value("${melody.cookie.key}") String key) throws GeneralSecurityException {
		EncodeSimpleImpl encode = new EncodeSimpleImpl();
		encode.setKey(key);
		return encode;
	}

	@Bean
	public SessionModelCookieStore sessionModelCookieStore() {
		return new SessionModelCookieStore();
	}

	@Bean
	public FilterRegistrationBean<CookieSessionFilter> cookieSessionFilter(List<CookieAttributeStore> stores) {
		CookieSessionFilter filter = new CookieSessionFilter();
		filter.setStores(stores);
		FilterRegistrationBean<CookieSessionFilter> registration = new FilterRegistrationBean<CookieSessionFilter>(filter);
		// Order 1 puts the cookie-backed session in place before the other filters and every
		// handler ask for it.
		registration.setOrder(1);
		return registration;
	}

	@Bean
	public FilterRegistrationBean<CookyjarFilter> cookyjarFilter() {
		FilterRegistrationBean<CookyjarFilter> registration = new FilterRegistrationBean<CookyjarFilter>(new CookyjarFilter());
		registration.addUrlPatterns(LOCALE_PAGES);
		// Order 2 places the writable jar on the request before the locale filter at order 3 needs
		// it.
		registration.setOrder(2);
		return registration;
	}

	/** Named localeResolver, so Spring MVC takes it as its LocaleResolver too. */
	@Bean
	public CookyjarVisitorLocaleFilter localeResolver() {
		CookyjarVisitorLocaleFilter filter = new CookyjarVisitorLocaleFilter();
		// Test runs show an en-US browser resolving to en_US, which is kept in the jar through
		// LocaleStore. The default, simplified Chinese, covers the other cases.
		filter.setSupportLocales(new String[] { "zh_CN", "en_US" });
		filter.setDefaultLocale(Locale.SIMPLIFIED_CHINESE);
		filter.setStoreClass(LocaleStore.class);
		return filter;
	}

	@Bean
	public FilterRegistrationBean<CookyjarVisitorLocaleFilter> localeFilter(CookyjarVisitorLocaleFilter localeResolver) {
		// Registers the very instance that also serves as the LocaleResolver, so the filter and
		// Spring MVC share its state.
		FilterRegistrationBean<CookyjarVisitorLocaleFilter> registration = new FilterRegistrationBean<CookyjarVisitorLocaleFilter>(localeResolver);
		registration.addUrlPatterns(LOCALE_PAGES);
		registration.setOrder(3);
		return registration;
	}
}
