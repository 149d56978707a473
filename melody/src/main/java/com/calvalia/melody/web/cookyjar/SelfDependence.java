/*
 * Objects that flatten to a string and rebuild from JSON.
 */
package com.calvalia.melody.web.cookyjar;

public interface SelfDependence {
	
	public String lieDown();
	
	public SelfDependence riseUp(String jsonString);
}
