package jes.utils.third;

/**
 * Base64 text of binary data.
 */
public final class Base64 {
	private Base64() {
	}

	public static String encode(byte[] data) {
		// Standard alphabet with padding and no line breaks.
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
