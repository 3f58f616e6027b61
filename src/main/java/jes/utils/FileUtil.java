package jes.utils;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * The application's temporary directory and file removal.
 */
public final class FileUtil {
	/** The temporary directory (under java.io.tmpdir), ending with a separator. */
	public static final String TEMP_PATH_NAME;

	static {
		File dir = new File(System.getProperty("java.io.tmpdir"), "jes");
		// The result of mkdirs is ignored, so a directory that could not be made only shows up
		// when a file is written there.
		dir.mkdirs();
		TEMP_PATH_NAME = dir.getAbsolutePath() + File.separator;
	}

	private FileUtil() {
	}

	/** The temporary file name of a subsystem's stored file; with fullPath, prefixed by {@link #TEMP_PATH_NAME}. */
	public static String getJesTempFileName(String ssId, String fileKey, boolean fullPath) {
		// Characters that Windows forbids in file names become underscores: ssId a with key b/c
		// gives a_b_c.
		String name = (ssId + "_" + fileKey).replaceAll("[\\\\/:*?\"<>|]", "_");
		return fullPath ? TEMP_PATH_NAME + name : name;
	}

	/** Deletes the directory with everything in it (or the file); false when something stays. */
	public static boolean deleteDirectory(File dir) {
		return dir != null && FileUtils.deleteQuietly(dir);
	}

	/** Deletes the file or directory at the path. */
	public static boolean deleteDir(String path) {
		return deleteDirectory(new File(path));
	}
}
