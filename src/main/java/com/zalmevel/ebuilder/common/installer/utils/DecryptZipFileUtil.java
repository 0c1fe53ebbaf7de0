package com.zalmevel.ebuilder.common.installer.utils;

import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import org.springframework.stereotype.Component;

/**
 * Packages of type .ief are encrypted by the packing side of the maker's platform. This program holds no key for
 * them: a .ief that is in fact a plain zip is taken as it is, an encrypted one is refused.
 */
@Component
public class DecryptZipFileUtil {

    private static final byte[] ZIP_MAGIC = {0x50, 0x4b, 0x03, 0x04};

    public byte[] decryptZipByByte(byte[] data) {
        // Null or fewer than four bytes cannot be a zip and is refused like an encrypted package.
        if (data != null && data.length >= ZIP_MAGIC.length) {
            boolean zip = true;
            for (int i = 0; i < ZIP_MAGIC.length; i++) {
                // All four bytes are compared; the result is the same as stopping at the first
                // mismatch.
                zip &= data[i] == ZIP_MAGIC[i];
            }
            if (zip) {
                // The same array is returned, not a copy.
                return data;
            }
        }
        throw new EbInstallerException("encrypted import packages (.ief) are not supported");
    }
}
