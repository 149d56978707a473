package com.calvalia.melody.ms.access;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置允许访问的授权角色。
 * 
 */
@Target({ ElementType.METHOD, ElementType.TYPE, ElementType.PACKAGE })
@Retention(RetentionPolicy.RUNTIME)
public @interface RolesAccess {
	/**
	 * 允许访问的授权角色。
	 */
	String[] value();
}
