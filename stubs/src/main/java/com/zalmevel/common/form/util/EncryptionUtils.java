// Stand-in for EncryptionUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;

public class EncryptionUtils {
    public static String encryptAES256(String arg0) {
        return null;
    }
    public static String decryptAES256(String arg0) {
        return null;
    }
}
