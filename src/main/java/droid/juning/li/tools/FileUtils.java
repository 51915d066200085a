/*
 * Creates a directory path, or an empty file together with any missing parent directories.
 */
package droid.juning.li.tools;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * 确保目录或文件存在：目录时建出整条路径，文件时先建父目录再建空文件
	 */
	public static void ensureFileExists(String path, boolean isDirectory) {
		File file = new File(path);
		if (isDirectory) {
			file.mkdirs();
		} else {
			// getParentFile is null for a bare file name, and then no parent is created.
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			try {
				// createNewFile leaves an existing file untouched. An IOException is printed and
				// not rethrown.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
