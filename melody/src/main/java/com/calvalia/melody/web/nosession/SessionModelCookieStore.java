/*
 * Cookie store for session metadata, meaning the session id, the creation time and the last
 * accessed time, held together in one cookie named "_h" at path "/" unless configured otherwise.
 */
package com.calvalia.melody.web.nosession;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.SerializationException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionModelCookieStore extends AbstractCookieAttributeStore{
	private static final Log log=LogFactory.getLog(SessionModelCookieStore.class);

	/**
	 * Static and shared by all instances; isMatch and getAttributeNames both read it.
	 */
	private static Set<String> keyNames=new HashSet<String>();
	
	private String cookieName="_h";
	
	private String path="/";
	
	/**
	 * A value of -1 means the cookie is written only when a tracked value other than the last
	 * accessed time has changed.
	 */
	private int maxInactiveInterval = -1;
	
	static{
		keyNames.add(CREATION_TIME);
		keyNames.add(SESSION_ID);
		keyNames.add(LAST_ACCESSED_TIME);
	}

	public void setMaxInactiveInterval(int maxInactiveInterval) {
		this.maxInactiveInterval = maxInactiveInterval;
	}

	@Override
	public int getMaxInactiveInterval() {
		return this.maxInactiveInterval;
	}

	@Override
	public String getCookieName() {
		return cookieName;
	}

	@Override
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public void setValue(Map<String, StoreContext> values, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		Map<String,Object> tmp=new HashMap<String,Object>();
		boolean allNotModified=true;
		for(Map.Entry<String,StoreContext> entry:values.entrySet()){
			// Unlike the base class, a change to the last accessed time alone does not count as a
			// modification, so with max age -1 a plain access does not rewrite the cookie; the new
			// time is still included whenever the cookie is written.
			if(isKeyMatch(entry.getKey())){//最后访问时间的变化不算作修改
				if(entry.getValue().isModified()){
					allNotModified=false;
				}
			}
			if(isMatch(entry.getKey())){//要存储的key
				tmp.put(entry.getKey(), entry.getValue().getValue());
			}
		}
		
		try{
			if(getMaxInactiveInterval()==-1 && allNotModified){//没有改变且不需要存储
				return ;
			}			
			getCookiesManager().writeCookie(httpServletRequest, httpServletResponse, new Cookie(getCookieName(), getCookiesEncode().encode(tmp),
					true, getMaxInactiveInterval(), getPath()
					));
		}catch(SessionEncoderException e){
			log.error("load meta data from cookie error !",e);
		}catch(SerializationException e){
			log.error("load meta data from cookie error !",e);
		}
	}

	public void setCookieName(String cookieName) {
		this.cookieName = cookieName;
	}

	@Override
	public int getOrder() {
		// Lowest possible order value, which under Ordered gives this store the highest
		// precedence.
		return Integer.MIN_VALUE;
	}
	
	public boolean isKeyMatch(String key){
		if(LAST_ACCESSED_TIME.equals(key)){
			return false;
		}
		return isMatch(key);
	}
	
	public boolean isMatch(String key){
		return keyNames.contains(key);
	}

	@Override
	public Set<String> getAttributeNames() {
		return keyNames;
	}
}
