package com.calvalia.melody.web.locale;

import java.util.Locale;

import org.springframework.util.StringUtils;

import com.calvalia.melody.web.cookyjar.SelfDependence;

/**
 * The visitor's locale as CookyjarVisitorLocaleFilter keeps it in the jar, as its text ("en_US").
 */
public class LocaleStore implements SelfDependence {
	private Locale locale;

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String lieDown() {
		return locale.toString();
	}

	public SelfDependence riseUp(String jsonString) {
		this.locale = StringUtils.parseLocaleString(jsonString);
		return this;
	}
}
