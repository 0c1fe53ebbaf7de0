// Stand-in for the platform's transport-crypto library: content that a client sends encrypted with its own AES key.
// This program has no key pair, so the client sends that key as plain Base64 (decryptKey only decodes it); the
// content is Base64 of AES/ECB/PKCS5 under it.
package com.zalmevel.common.security.transfer;

import com.zalmevel.common.security.util.SecurityKey;
import org.springframework.stereotype.Component;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

@Component
public class WeaverCrypto {

    public SecurityKey decryptKey(String encryptKey) {
        return new SecurityKey(Base64.getDecoder().decode(encryptKey));
    }

    public String decrypt(String encryptContent, SecurityKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getKey(), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(encryptContent)), StandardCharsets.UTF_8);
    }
}
