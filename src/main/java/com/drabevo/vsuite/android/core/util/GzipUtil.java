/*
 * Turns Base64 text holding gzip data back into UTF-8 text, reading the decompressed stream in
 * 4096-byte chunks until it ends; an IOException, including one for data that is not gzip, becomes
 * IllegalArgumentException.
 */
package com.drabevo.vsuite.android.core.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class GzipUtil {

    /**
     * Decodes the Base64 text and unzips it to UTF-8 text.
     */
    public static String decompressFromBase64(String base64) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            // Bytes are gathered first so multi-byte characters split across chunks decode whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("Not gzip data in Base64", e);
        }
    }
}
