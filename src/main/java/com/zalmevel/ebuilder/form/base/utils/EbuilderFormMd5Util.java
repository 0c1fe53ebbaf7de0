package com.zalmevel.ebuilder.form.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * MD5 keys of the data distribution image codes.
 */
public class EbuilderFormMd5Util {

    /**
     * Secret mixed into image code keys; set it with the system property ebuilder.distribute.imgCodePwd
     * when several servers must accept each other's keys, otherwise each start picks a random one.
     */
    public static final String distributeImgCodeStaticPwd =
            System.getProperty("ebuilder.distribute.imgCodePwd", UUID.randomUUID().toString());

    private EbuilderFormMd5Util() {
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String getMD5Str(String text) {
        try {
            // A null input is hashed as the text "null"; the result is always 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and prints a negative byte as unsigned, e.g. -1 as ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /** The current time in milliseconds, as text. */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
