/*
 * Reads the zip file's entries one at a time from a stream and writes each one under the target
 * folder, creating parent folders first; any I/O error is logged and ends extraction, leaving
 * files already written in place.
 */
package com.norvilix.ppoyo.pororo.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip file under a folder, making the folders it needs.
 */
public class Decompress {

	private String zipFile;
	private String location;

	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() {
		try {
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry ze;
			byte[] buffer = new byte[8192];
			while ((ze = zin.getNextEntry()) != null) {
				File file = new File(location, ze.getName());
				if (ze.isDirectory()) {
					file.mkdirs();
				} else {
					// An entry can arrive without a directory entry before it, so the file's
					// parent folders are made here.
					file.getParentFile().mkdirs();
					FileOutputStream fout = new FileOutputStream(file);
					int count;
					while ((count = zin.read(buffer)) != -1)
						fout.write(buffer, 0, count);
					fout.close();
				}
				zin.closeEntry();
			}
			zin.close();
		} catch (IOException e) {
			Log.e("Decompress", "unzip", e);
		}
	}
}
