/*
 * Turns a raw column value into a form that is easy to show or serialise. Large text values are
 * read out in full and byte arrays are decoded as UTF-8. Dates become "yyyy-MM-dd HH:mm:ss" text
 * and decimals become plain digits. Any other value, null included, is returned as it is.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The text form of a column value read from a database (large text, bytes, dates, decimals).
 */
public final class TransferUtil {

    private TransferUtil() {
    }

    public static Object getObjectValue(Object value) {
        if (value instanceof Clob) {
            // The try-with-resources closes the reader whether or not reading succeeds; any
            // failure is rethrown unchecked, with its cause kept.
            try (Reader reader = ((Clob) value).getCharacterStream()) {
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = reader.read(buf)) > 0) {
                    sb.append(buf, 0, n);
                }
                return sb.toString();
            } catch (Exception e) {
                throw new IllegalStateException("cannot read text value: " + e.getMessage(), e);
            }
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        if (value instanceof Date) {
            // A new SimpleDateFormat is made on each call because one instance is not safe to
            // share between threads; milliseconds are dropped.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation: a value of 1E+3 comes out as "1000".
            return ((BigDecimal) value).toPlainString();
        }
        return value;
    }
}
