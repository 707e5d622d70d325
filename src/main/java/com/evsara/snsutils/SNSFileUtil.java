/*
 * Writes the string as UTF-8 bytes; the caller keeps the stream and closes it.
 */
package com.evsara.snsutils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class SNSFileUtil {

	public static void writeTextToOutputStream(OutputStream os, String text) throws IOException {
		os.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
