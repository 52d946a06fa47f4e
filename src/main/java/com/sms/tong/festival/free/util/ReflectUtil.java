package com.sms.tong.festival.free.util;

import java.lang.reflect.Method;

public class ReflectUtil {

	/**
	 * Calls a method of the target by name, hidden ones included.
	 */
	public static Object invoke(Object target, String method, Class[] types, Object[] args)
			throws Exception {
		Method m = target.getClass().getDeclaredMethod(method, types);
		m.setAccessible(true);
		return m.invoke(target, args);
	}
}
