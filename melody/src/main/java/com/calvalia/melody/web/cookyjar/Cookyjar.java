/*
 * Declares a per-request jar of named string values and of SelfDependence objects, written with an
 * optional maxAge, read back by name or by class, read in bulk, removed one at a time or cleared.
 */
package com.calvalia.melody.web.cookyjar;

import java.util.Map;

public interface Cookyjar {
	/**
	 * Request attribute key under which the interceptor and the locale filter place and find the
	 * jar for the current request.
	 */
	public static final String CookyjarInRequest="cookyjar";
	
	void set(String name,String value);
	
	void set(String name,Long value);
	
	void set(String name,SelfDependence value);
	
	void set(String name,SelfDependence value, int maxAge);
	
	void set(SelfDependence object);
	
	void set(SelfDependence object, int maxAge);
	
	void set(String name,String value, int maxAge);
	
	void set(String name,Long value, int maxAge);
	
	String get(String name);
	
	SelfDependence getObject(String name);
	
	SelfDependence getObject(Class<? extends SelfDependence> type);
	
	SelfDependence getObject(String name,Class<? extends SelfDependence> type);
	
	Map<String,String> getAll();
	
	String remove(String name);
	
	void remove(Class<? extends SelfDependence> type);	
	
	void clean();
}
