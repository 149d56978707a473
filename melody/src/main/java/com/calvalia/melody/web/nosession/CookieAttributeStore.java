package com.calvalia.melody.web.nosession;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 使用一个专用的cookie存储,数据是被加密的
 *
 */
public interface CookieAttributeStore extends AbstractAttributeStore {
	/**
	 * 从cookie中读取值
	 * @return
	 */
	Map<String,Object> loadValue(HttpServletRequest httpServletRequest);
	
	
	/**
	 * 设置值
	 * @param values
	 */
	void setValue(Map<String,StoreContext> values,HttpServletRequest httpServletRequest,HttpServletResponse httpServletResponse);
	
	/**
	 * 使一个cookie无效
	 * @param httpServletRequest
	 * @param httpServletResponse
	 */
	void invalidate(HttpServletRequest httpServletRequest,HttpServletResponse httpServletResponse);
	
}
