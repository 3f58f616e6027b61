package jes.pub.runtime.dao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.springframework.stereotype.Repository;

import jes.utils.FileUtil;

/**
 * Files shipped with the program, by subsystem and name: the classpath resource
 * {@code files/<ssId>/<fileName>}, handed out as a copy in the temporary directory.
 */
@Repository
public class SysSpringJdbcDAO {
	/**
	 * The name, under {@link FileUtil#TEMP_PATH_NAME}, of the copy of the file; it is copied there
	 * first if it is not there yet.
	 */
	public String getFileEx(String ssId, String fileName) {
		// The ssId prefix keeps same-named files of different subsystems apart.
		String name = ssId + "_" + fileName;
		File file = new File(FileUtil.TEMP_PATH_NAME + name);
		// An existing copy is reused as it is, even if the resource has changed since.
		if (!file.exists()) {
			String resource = "files/" + ssId + "/" + fileName;
			try (InputStream in = SysSpringJdbcDAO.class.getClassLoader().getResourceAsStream(resource)) {
				if (in == null) {
					throw new FileNotFoundException("classpath:" + resource);
				}
				file.getParentFile().mkdirs();
				// Copying to a ".part" file first means the final name never holds a half-written
				// file. Callers that race may both copy, and the last move wins.
				File part = new File(file.getPath() + ".part");
				Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
				Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new IllegalStateException("cannot copy " + resource, e);
			}
		}
		return name;
	}
}
