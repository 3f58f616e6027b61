package jes.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jes.tools.Entry;

/**
 * Zip archives of a folder's files or of named byte contents.
 */
public final class ZipUtil {
	private ZipUtil() {
	}

	/**
	 * Zips the files under the source folder (or the single source file) into zipFile, which
	 * defaults to the source path plus ".zip". Entry names are the paths relative to the source,
	 * prefixed by base when given; folders get no entries of their own.
	 */
	public static void zip(String zipFile, String base, String source) throws IOException {
		File src = new File(source);
		// Without zipFile the archive goes beside the source: source "out/data" writes
		// "out/data.zip".
		File target = new File(StringUtil.isBlank(zipFile) ? src.getPath() + ".zip" : zipFile);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
			// Backslashes become slashes and a trailing slash is added: base a\b gives prefix
			// "a/b/".
			String prefix = StringUtil.isBlank(base) ? "" : base.replace('\\', '/').replaceAll("/*$", "/");
			if (src.isDirectory()) {
				add(out, src, prefix);
			} else {
				// A single file is stored under its name alone, after the prefix.
				put(out, prefix + src.getName(), Files.readAllBytes(src.toPath()));
			}
		}
	}

	private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
		// listFiles gives null for a folder that cannot be read, which then adds nothing.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Folders only extend the prefix, so an empty folder leaves no trace in the
					// archive.
					add(out, f, prefix + f.getName() + "/");
				} else {
					// Each file is read whole into memory before it is written.
					put(out, prefix + f.getName(), Files.readAllBytes(f.toPath()));
				}
			}
		}
	}

	/** Writes a zip of the named contents to the stream and finishes it (the stream stays open). */
	public static void filezip(List<Entry<String, byte[]>> files, OutputStream os) throws IOException {
		// Not closed, since closing would close the caller's stream; finish writes the archive's
		// end instead.
		ZipOutputStream out = new ZipOutputStream(os);
		Set<String> names = new HashSet<String>();
		for (Entry<String, byte[]> e : files) {
			String name = e.getKey();
			// ZipOutputStream rejects repeated entry names, so repeats get a counter: a second
			// "a.txt" becomes "1_a.txt", a third "2_a.txt".
			for (int i = 1; !names.add(name); i++) {
				name = i + "_" + e.getKey();
			}
			// A null content is stored as an empty entry.
			put(out, name, e.getValue() == null ? new byte[0] : e.getValue());
		}
		out.finish();
		out.flush();
	}

	private static void put(ZipOutputStream out, String name, byte[] data) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}
}
