// Stand-in for the platform's security library: a reversible cipher of texts (Base64 text out).
package com.zalmevel.common.security.encryption;

public interface EncryptionAlgorithm {

    String encrypt(String plainText);

    String decrypt(String cipherText);
}
