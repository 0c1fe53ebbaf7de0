// Stand-in for EncryptionUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/** AES-256 encryption of short ids; the key comes from the setting form.encryption.key (system property or environment). */
public class EncryptionUtils {
    private static SecretKeySpec key() throws Exception {
        String secret = System.getProperty("form.encryption.key", System.getenv().getOrDefault("FORM_ENCRYPTION_KEY", "ebuilder-form"));
        byte[] k = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(k, "AES");
    }

    public static String encryptAES256(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key());
            return Base64.getUrlEncoder().withoutPadding().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptAES256(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key());
            return new String(c.doFinal(Base64.getUrlDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
