package com.calvalia.melody.web.nosession;

/**
 * An attribute's value, and whether this request modified it.
 */
public class StoreContext {
	private final Object value;
	private final boolean modified;

	public StoreContext(Object value, boolean modified) {
		this.value = value;
		this.modified = modified;
	}

	public Object getValue() {
		return value;
	}

	public boolean isModified() {
		return modified;
	}
}
