/*
 * A request wrapper that builds an HttpSession from cookie attribute stores. On the first
 * getSession call, every store's loaded values are merged into one map, each flagged unmodified. A
 * session exists only if a store supplied a session id, or if create asks for one. In that case a
 * UUID id and the current time as both creation and last-access time are added. Every change, and
 * the session's own construction, saves at once by handing the whole map to every store and then
 * clearing the modified flags. Invalidate has each store remove its cookies and clears the map.
 */
package com.calvalia.melody.web.nosession;

import static com.calvalia.melody.web.nosession.AbstractAttributeStore.CREATION_TIME;
import static com.calvalia.melody.web.nosession.AbstractAttributeStore.LAST_ACCESSED_TIME;
import static com.calvalia.melody.web.nosession.AbstractAttributeStore.SESSION_ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * Request whose session is loaded from the cookie attribute stores the first time it is asked
 * for, and handed back to every store at once on each change, before the response is committed.
 */
public class CookieSessionRequest extends HttpServletRequestWrapper {
	private final HttpServletResponse response;
	private final List<CookieAttributeStore> stores;
	/**
	 * Null until the first getSession call; it holds values paired with a modified flag. When two
	 * stores load the same name, the store later in the list wins.
	 */
	private Map<String, StoreContext> values;
	private CookieSession session;

	public CookieSessionRequest(HttpServletRequest request, HttpServletResponse response, List<CookieAttributeStore> stores) {
		super(request);
		this.response = response;
		this.stores = stores;
	}

	@Override
	public HttpSession getSession() {
		return getSession(true);
	}

	@Override
	public HttpSession getSession(boolean create) {
		// Loading happens once per request, even for getSession(false).
		if (values == null) {
			values = new HashMap<String, StoreContext>();
			for (CookieAttributeStore store : stores) {
				Map<String, Object> loaded = store.loadValue(this);
				if (loaded != null) {
					for (Map.Entry<String, Object> entry : loaded.entrySet()) {
						values.put(entry.getKey(), new StoreContext(entry.getValue(), false));
					}
				}
			}
			// Loaded values without a session id give no session, so getSession(false) returns
			// null while those values stay in the map.
			if (values.containsKey(SESSION_ID)) {
				session = new CookieSession(false);
			}
		}
		// After invalidate the map is empty but not null, so nothing is reloaded, and create
		// builds a fresh session with a new id.
		if (session == null && create) {
			// Boxed to Long because StoreContext holds an Object and the session's getters cast
			// its values back to Long.
			Long now = System.currentTimeMillis();
			values.put(SESSION_ID, new StoreContext(UUID.randomUUID().toString(), true));
			values.put(CREATION_TIME, new StoreContext(now, true));
			values.put(LAST_ACCESSED_TIME, new StoreContext(now, true));
			session = new CookieSession(true);
		}
		return session;
	}

	/**
	 * Hands every value to every store, then marks them saved so a cookie is written once per change.
	 */
	private void save() {
		// Every store sees the whole map with its flags and decides for itself which entries and
		// changes to write.
		for (CookieAttributeStore store : stores) {
			store.setValue(values, this, response);
		}
		// Replacing values through the entries is not a structural change, so it is allowed during
		// this iteration.
		for (Map.Entry<String, StoreContext> entry : values.entrySet()) {
			entry.setValue(new StoreContext(entry.getValue().getValue(), false));
		}
	}

	private class CookieSession implements HttpSession {
		private final boolean isNew;
		/**
		 * Captured before the constructor overwrites the stored time. For example, if the loaded
		 * time is 1000 and the current time is 5000, this returns 1000 while the stores receive
		 * 5000. For a new session it equals the creation time.
		 */
		private final long lastAccessedTime;

		/**
		 * Records this request's access as the new last-accessed time and saves it.
		 */
		CookieSession(boolean isNew) {
			this.isNew = isNew;
			this.lastAccessedTime = (Long) values.get(LAST_ACCESSED_TIME).getValue();
			values.put(LAST_ACCESSED_TIME, new StoreContext(System.currentTimeMillis(), true));
			// Every request that reaches a session therefore saves once; whether a cookie follows
			// is up to each store.
			save();
		}

		public long getCreationTime() {
			return (Long) values.get(CREATION_TIME).getValue();
		}

		public String getId() {
			return (String) values.get(SESSION_ID).getValue();
		}

		public long getLastAccessedTime() {
			return lastAccessedTime;
		}

		public ServletContext getServletContext() {
			return CookieSessionRequest.this.getServletContext();
		}

		/**
		 * Each store keeps the max age of its own cookie.
		 */
		public void setMaxInactiveInterval(int interval) {
		}

		public int getMaxInactiveInterval() {
			// Always -1, whatever setMaxInactiveInterval was given.
			return -1;
		}

		@Deprecated
		public HttpSessionContext getSessionContext() {
			return null;
		}

		public Object getAttribute(String name) {
			StoreContext context = values.get(name);
			// An absent name and a removed name both read as null.
			return context == null ? null : context.getValue();
		}

		public Object getValue(String name) {
			return getAttribute(name);
		}

		public Enumeration<String> getAttributeNames() {
			List<String> names = new ArrayList<String>();
			for (Map.Entry<String, StoreContext> entry : values.entrySet()) {
				// Removed names are left out here, even though their modified null stays in the
				// map for the stores.
				if (entry.getValue().getValue() != null) {
					names.add(entry.getKey());
				}
			}
			return Collections.enumeration(names);
		}

		public String[] getValueNames() {
			return Collections.list(getAttributeNames()).toArray(new String[0]);
		}

		public void setAttribute(String name, Object value) {
			values.put(name, new StoreContext(value, true));
			// Each set makes a full pass over the stores, so with n stores, three sets mean 3n
			// store calls, and all of them must run before the response is committed.
			save();
		}

		public void putValue(String name, Object value) {
			setAttribute(name, value);
		}

		/**
		 * Kept as a modified null, so the store that holds the name rewrites its cookie without it.
		 */
		public void removeAttribute(String name) {
			setAttribute(name, null);
		}

		public void removeValue(String name) {
			removeAttribute(name);
		}

		public void invalidate() {
			// Each store removes its own cookies first. The map is then cleared and the session
			// dropped, so getAttribute returns null and getSession(false) returns null for the
			// rest of the request.
			for (CookieAttributeStore store : stores) {
				store.invalidate(CookieSessionRequest.this, response);
			}
			values.clear();
			session = null;
		}

		public boolean isNew() {
			return isNew;
		}
	}
}
