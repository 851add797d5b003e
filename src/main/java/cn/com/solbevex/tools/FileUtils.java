package cn.com.solbevex.tools;

/**
 * File helpers.
 */
public class FileUtils extends org.apache.commons.io.FileUtils {
}
