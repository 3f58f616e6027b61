package jes.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class IOUtil {
	private IOUtil() {
	}

	/** Copies the input to the output; neither is closed. Returns the bytes copied. */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		// transferTo reads up to the end of the stream, and the flush pushes out anything still
		// buffered in the output.
		long n = in.transferTo(out);
		out.flush();
		return n;
	}
}
