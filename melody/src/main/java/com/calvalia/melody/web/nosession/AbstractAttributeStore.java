/*
 * Contract for stores that each own a subset of attribute names: they report those names, tell
 * whether a name belongs to them, and can be invalidated, with Ordered setting their precedence.
 */
package com.calvalia.melody.web.nosession;

import java.util.Set;

import org.springframework.core.Ordered;

/**
 * 存储属性数据,所有的属性存储集,都需要继承此接口
 *
 */
public interface AbstractAttributeStore extends Ordered{
	
	public static final String SESSION_ID="jsessionId";
	/**
	 * 创建时间
	 */
	static final String CREATION_TIME = "creationTime";
	/**
	 * 属性明被最后访问时间
	 */
	static final String LAST_ACCESSED_TIME = "lastAccessedTime";
	
	/**
	 * 销毁属性集
	 */
	void invalidate();
	/**
	 * 获取所有属性名称
	 * @return
	 */
	Set<String> getAttributeNames();
	/**
	 * 属性明是否存储在本代码内
	 * @param key
	 * @return
	 */
	boolean isMatch(String key);
}
