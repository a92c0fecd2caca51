package com.teltara.ui.util;

/**
 * Utility methods for detecting the operating system.
 */
public class EnvironmentUtils {

	/**
	 * Tests if this is Windows based system.
	 */
	public static boolean isWindowsSystem() {
		// This is a case-sensitive prefix test on the "os.name" property.
		return getEnvOs().startsWith("Windows");
	}

	/**
	 * Tests if this is Linux or Unix based system.
	 */
	public static boolean isLinuxUnixSystem() {
		// Anything not detected as Windows or Mac, including unknown systems, counts as
		// Linux/Unix.
		if (!isWindowsSystem() && !isMacOsSytem()) {
			return true;
		}
		return false;
	}

	/**
	 * Tests if this is Mac OS X system.
	 */
	public static boolean isMacOsSytem() {
		return getEnvOs().startsWith("Mac");
	}

	/**
	 * Returns the name of the current environment
	 */
	public static String getEnvOs() {
		return System.getProperty("os.name");
	}


}
