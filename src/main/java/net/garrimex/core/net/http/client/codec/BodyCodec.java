/*
 * Gzip bytes are unpacked before being read as UTF-8; any other bytes are read as they are.
 */
package net.garrimex.core.net.http.client.codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * A request body as text: gzip is unpacked, the bytes read as UTF-8.
 */
public class BodyCodec {
    public static String decode(byte[] bytes) {
        // 0x1f 0x8b is the gzip header. The & 0xff maps Java's signed bytes to 0 to 255, so they
        // compare with those values.
        if (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A broken gzip stream falls through, and its raw bytes are read as text below.
                e.printStackTrace();
            }
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
