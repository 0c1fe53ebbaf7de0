package com.zalmevel.ebuilder.form.base.utils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of UTF-8 text, as the front end sends encoded links and SQL.
 */
public class Base64Util {

    private Base64Util() {
    }

    public static String encode(String text) {
        return text == null ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String base64) {
        // The MIME decoder accepts line breaks and other non-alphabet characters in the input,
        // which the basic decoder rejects.
        return base64 == null ? null : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    /** Decodes text that was URL-encoded and then Base64-encoded. */
    public static String urlDecode(String base64) {
        String decoded = decode(base64);
        try {
            // URL decoding also turns "+" into a space.
            return decoded == null ? null : URLDecoder.decode(decoded, "UTF-8");
        } catch (Exception e) {
            // If the percent-escapes are malformed, the Base64-decoded text is returned as it is.
            return decoded;
        }
    }
}
