/*
 * Copies one file to another in 8 KB chunks and closes both streams even when reading or writing
 * fails.
 */
package com.telmero.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtilities {

	/**
	 * Copies the source file over the destination file.
	 */
	public static void copyFile(File source, File destination) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			// The output is opened inside the first try, so the input is still closed when the
			// destination cannot be opened.
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// read returns -1 at end of file, which ends the loop; each chunk written is
				// exactly the bytes read.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
