/*
 * Extracts a ZIP archive into a directory and packs a list of files into a flat ZIP. unzip reads
 * entries one at a time, keeps each inside the target directory, and reports success as a boolean.
 * zip writes each non-empty file as a top-level entry and only prints its errors.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import strings.StringDecoder;

public class ZipUtils {

	public static boolean unzip(File zipFileName, File targetDirectory) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ZipInputStream zipIs = null;
		boolean success = false;

		try {
			byte[] buffer = new byte[8192];

			fis = new FileInputStream(zipFileName);
			bis = new BufferedInputStream(fis);

			zipIs = new ZipInputStream(bis);
			ZipEntry zi = null;

			while ((zi = zipIs.getNextEntry()) != null) {
				File newFile = new File(targetDirectory, zi.getName());

				// Canonical paths resolve '..' and links, so entries landing outside
				// targetDirectory are skipped without error, as is the directory itself, because
				// the prefix ends with a separator.
				String newFileAbsPath = newFile.getCanonicalPath();
				String dirAbsPath = targetDirectory.getCanonicalPath() + File.separator;

				/* Avoid ZIP Path Traversal Vulnerability */
				if (newFileAbsPath.startsWith(dirAbsPath)) {

					final File dirCreate;
					if (zi.isDirectory()) {
						dirCreate = newFile;
					} else {
						dirCreate = newFile.getParentFile();
					}

					// A directory that can't be created aborts the whole extraction, so unzip
					// returns false.
					if ((!dirCreate.isDirectory()) && (!dirCreate.mkdirs())) {
						throw new FileNotFoundException(StringDecoder.decode("", "") + dirCreate.getAbsolutePath());
					} else if (zi.isDirectory()) {
						//Was a folder, nothing more needed
						continue;
					}

					// Existing files are overwritten; a read error here is printed and swallowed,
					// so success can still be true for a partly written file.
					FileOutputStream fos = new FileOutputStream(newFile);
					try {
						int size;
						// ZipInputStream.read returns -1 at the end of the current entry, not at
						// the end of the archive.
						while ((size = zipIs.read(buffer)) != -1) {
							fos.write(buffer, 0, size);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						fos.close();
					}
				}
			}

			//Reached end without problems, set success to true
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			try {
				if (fis != null) {
					fis.close();
				}

				if (bis != null) {
					bis.close();
				}

				if (zipIs != null) {
					zipIs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return success;
	}

	public static void zip(List<String> files, String zipFileName) {
		FileOutputStream fos = null;
		ZipOutputStream zipOutputStream = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(zipFileName);
			zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fos));

			byte[] buffer = new byte[1024];
			for (String filePath : files) {
				File input = new File(filePath);
				// length() is also 0 for missing files, so empty and absent paths are both
				// skipped.
				if (input.length() <= 0) {
					continue;
				}
				try {
					fis = new FileInputStream(input);
					// Entries use only the file name, so a second input with the same name makes
					// putNextEntry throw and that file is skipped.
					ZipEntry ze = new ZipEntry(input.getName());
					zipOutputStream.putNextEntry(ze);

					int len;
					while ((len = fis.read(buffer)) > 0) {
						zipOutputStream.write(buffer, 0, len);
					}

					zipOutputStream.closeEntry();
					fis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			zipOutputStream.flush();
			// Closing the ZIP stream also closes fos; the second close in the finally block does
			// nothing further.
			zipOutputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
