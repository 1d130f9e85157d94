/*
 * Stand-in for the APK expansion zip library's ZipResourceFile, which no registry serves: it
 * opens a zip file by path and hands out its entries' streams, over java.util.zip.
 */
package com.android.vending.expansion.zipfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

	private final ZipFile zip_file;

	public ZipResourceFile(String zipFileName) throws IOException {
		zip_file = new ZipFile(zipFileName);
	}

	/**
	 * Throws FileNotFoundException for an entry that the zip lacks.
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = zip_file.getEntry(assetPath);
		if (entry == null) {
			// Unlike the library, which returns null here, this stub throws.
			throw new FileNotFoundException(assetPath);
		}
		return zip_file.getInputStream(entry);
	}
}
