package com.calvalia.melody.web.locale;

import java.util.Locale;

/**
 * The visitor's locale for the current thread, as CookyjarVisitorLocaleFilter sets it, else the
 * default.
 */
public class VisitorLocale {
	private static final ThreadLocal<Locale> current = new ThreadLocal<Locale>();
	private static volatile Locale defaultLocale;

	public static Locale getCurrent() {
		Locale locale = current.get();
		return locale != null ? locale : defaultLocale;
	}

	public static void setCurrent(Locale locale) {
		current.set(locale);
	}

	public static void removeCurrent() {
		current.remove();
	}

	public static void setDefault(Locale locale) {
		defaultLocale = locale;
	}
}
