package cn.com.solbevex.tools;

/**
 * String helpers; also handed to the templates as $StringUtils for its static methods.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
