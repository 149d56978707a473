package com.calvalia.melody.web.nosession;

import org.apache.commons.lang.SerializationException;

/**
 * 编码解码
 *
 */
public interface Encode {
	
	/**
	 * 编码,对象转换成字符串
	 * @param obj
	 * @return
	 * @throws SerializationException
	 */
	String encode(Object obj) throws SerializationException ;
	
	
	/**
	 * 解码,字符串转换成对象
	 * @param value
	 * @return
	 * @throws SerializationException
	 */
	Object decode(String value) throws SerializationException;
}
