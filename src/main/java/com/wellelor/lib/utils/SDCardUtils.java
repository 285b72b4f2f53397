/*
 * Reads a whole input stream into a UTF-8 string.
 */
package com.wellelor.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SDCardUtils {

	/** Reads a stream to its end as UTF-8 text and closes it. */
	public static String readTextFromSDcard(InputStream inputStream) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// All bytes are collected before decoding, so a multi-byte character split across two
			// 4096-byte reads is decoded whole.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			// The stream is closed even when a read throws.
			inputStream.close();
		}
	}
}
