package jes.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List helpers.
 */
public final class ListUtil {
	private ListUtil() {
	}

	/** A modifiable list of the given items. */
	@SafeVarargs
	public static <T> List<T> makeList(T... items) {
		// Copied into an ArrayList so add and remove work; the Arrays.asList view alone is
		// fixed-size.
		return new ArrayList<T>(Arrays.asList(items));
	}
}
