// Stand-in for the platform's security library: the cipher of a kind/name. This program has one symmetric
// cipher, AES-128 with the key of the setting ebuilder.security.key (environment EBUILDER_SECURITY_KEY), used for
// every name; texts encrypted elsewhere with other keys are not readable with it.
package com.zalmevel.common.security.util;

import com.zalmevel.common.security.encryption.EncryptionAlgorithm;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

public class EncryptionAlgorithmManager {

    private static volatile EncryptionAlgorithm symmetric;

    private EncryptionAlgorithmManager() {
    }

    public static EncryptionAlgorithm getInstance(String kind, String name) {
        if (symmetric == null) {
            synchronized (EncryptionAlgorithmManager.class) {
                if (symmetric == null) {
                    symmetric = new Aes(key());
                }
            }
        }
        return symmetric;
    }

    private static byte[] key() {
        String secret = System.getProperty("ebuilder.security.key", System.getenv("EBUILDER_SECURITY_KEY"));
        if (secret == null || secret.isEmpty()) {
            throw new IllegalStateException("no encryption key: set ebuilder.security.key or EBUILDER_SECURITY_KEY");
        }
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Aes implements EncryptionAlgorithm {

        private final SecretKeySpec key;

        private Aes(byte[] key) {
            this.key = new SecretKeySpec(key, "AES");
        }

        @Override
        public String encrypt(String plainText) {
            if (plainText == null) {
                return null;
            }
            return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, plainText.getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public String decrypt(String cipherText) {
            if (cipherText == null) {
                return null;
            }
            return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        }

        private byte[] run(int mode, byte[] input) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(mode, key);
                return cipher.doFinal(input);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("cipher failed", e);
            }
        }
    }
}
