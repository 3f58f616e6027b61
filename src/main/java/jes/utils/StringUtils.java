package jes.utils;

import java.util.Collection;

/**
 * Blank checks and joining of collections.
 */
public final class StringUtils {
	private StringUtils() {
	}

	public static boolean isBlank(String s) {
		// Delegates so both classes agree on what is blank.
		return StringUtil.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** The elements' texts joined by the separator. */
	public static String join(Collection<?> c, String separator) {
		// Null elements appear as the text null.
		return StringUtil.collectionToDelimitedString(c, separator);
	}
}
