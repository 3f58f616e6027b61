package jes.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/**
 * Response headers for file downloads.
 */
public final class DownloadUtil {
	private DownloadUtil() {
	}

	/** Marks the response as a download of the named file (the name UTF-8 encoded). */
	public static void makeResponseHeader(HttpServletResponse response, String fileName) {
		String name;
		try {
			// URLEncoder writes a space as +, which would stay in the file name; %20 decodes to a
			// space. Both filename forms carry the same encoded name.
			name = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		response.setCharacterEncoding(StandardCharsets.UTF_8.name());
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", "attachment;filename=" + name + ";filename*=UTF-8''" + name);
	}
}
