/*
 * Stand-in for the platform export-import (ei) library: CompressUtils, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP of strings and (serialized) objects, as bytes or as Base64 text.
 */
public final class CompressUtils {

    private static final Logger logger = LoggerFactory.getLogger(CompressUtils.class);

    private CompressUtils() {
    }

    private static byte[] gzipBytes(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] gunzipBytes(byte[] data) {
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = gz.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] serialize(Object o) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream os = new ObjectOutputStream(out)) {
            os.writeObject(o);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static Object deserialize(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            logger.error(Util.null2String(e), e);
            return null;
        }
    }

    /** GZIP of the text, as Base64. */
    public static String gzip(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        return Base64.getEncoder().encodeToString(gzipBytes(str.getBytes(StandardCharsets.UTF_8)));
    }

    /** The text of a Base64 GZIP (see {@link #gzip(String)}). */
    public static String gunzip(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        return new String(gunzipBytes(Base64.getDecoder().decode(str)), StandardCharsets.UTF_8);
    }

    public static byte[] gzipToByte(String str) {
        return gzipBytes(str == null ? new byte[0] : str.getBytes(StandardCharsets.UTF_8));
    }

    public static String gunzipWithByte(byte[] data) {
        return data == null ? null : new String(gunzipBytes(data), StandardCharsets.UTF_8);
    }

    /** GZIP of the serialized object. */
    public static byte[] gzipObjToByte(Object obj) {
        return gzipBytes(serialize(obj));
    }

    /** The object of {@link #gzipObjToByte(Object)}. */
    public static Object unGzipObjByteToObj(byte[] data) {
        return data == null ? null : deserialize(gunzipBytes(data));
    }

    /** The serialized object, GZIP, as Base64 text. */
    public static String getValueStr(Object obj) {
        return obj == null ? null : Base64.getEncoder().encodeToString(gzipBytes(serialize(obj)));
    }

    /** The object of {@link #getValueStr(Object)}. */
    public static Object getValueFromByteStr(String str) {
        return str == null || str.isEmpty() ? null : deserialize(gunzipBytes(Base64.getDecoder().decode(str)));
    }
}
