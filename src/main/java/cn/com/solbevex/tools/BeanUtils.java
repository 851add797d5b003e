/*
 * Turns a bean into a map from property name to value by wrapping it in a Spring BeanWrapper and
 * reading each readable property it reports.
 */
package cn.com.solbevex.tools;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Bean helpers.
 */
public class BeanUtils {

	/**
	 * Each readable property of the bean, name to value, without "class".
	 */
	public static Map<Object, Object> Bean2Map(Object bean) {
		Map<Object, Object> map = new HashMap<>();
		BeanWrapper wrapper = new BeanWrapperImpl(bean);
		for (PropertyDescriptor descriptor : wrapper.getPropertyDescriptors()) {
			String name = descriptor.getName();
			// Every object exposes getClass, so "class" must be skipped; the readable check skips
			// write-only properties, whose value cannot be fetched.
			if (!"class".equals(name) && wrapper.isReadableProperty(name)) {
				map.put(name, wrapper.getPropertyValue(name));
			}
		}
		return map;
	}
}
