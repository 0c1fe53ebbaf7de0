/*
 * Stand-in for the platform export-import (ei) library: EiEnWithDecryptUtils, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;
import org.apache.commons.lang3.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Encrypts / decrypts column values that are stored encrypted. The rule names the scheme: "base64", or any
 * other text, which is then the AES key (its SHA-256) for Base64 text. The third argument is the value on
 * failure when not blank, else the input.
 */
public final class EiEnWithDecryptUtils {

    private EiEnWithDecryptUtils() {
    }

    private static AES aes(String rule) {
        try {
            return SecureUtil.aes(MessageDigest.getInstance("SHA-256").digest(rule.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encryptString(String rule, String value, String fallback) {
        if (StringUtils.isEmpty(value) || StringUtils.isBlank(rule)) {
            return value;
        }
        try {
            return "base64".equalsIgnoreCase(rule.trim())
                    ? Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8))
                    : aes(rule.trim()).encryptBase64(value, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return StringUtils.isNotBlank(fallback) ? fallback : value;
        }
    }

    public static String decryptString(String rule, String value, String fallback) {
        if (StringUtils.isEmpty(value) || StringUtils.isBlank(rule)) {
            return value;
        }
        try {
            return "base64".equalsIgnoreCase(rule.trim())
                    ? new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8)
                    : aes(rule.trim()).decryptStr(value, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return StringUtils.isNotBlank(fallback) ? fallback : value;
        }
    }
}
