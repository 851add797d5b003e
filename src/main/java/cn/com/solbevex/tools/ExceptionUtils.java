/*
 * Renders a throwable's full stack trace as one string through Guava's Throwables.
 */
package cn.com.solbevex.tools;

import com.google.common.base.Throwables;

/**
 * Exception helpers.
 */
public class ExceptionUtils {

	public static String getStackTraceAsString(Throwable throwable) {
		return Throwables.getStackTraceAsString(throwable);
	}
}
