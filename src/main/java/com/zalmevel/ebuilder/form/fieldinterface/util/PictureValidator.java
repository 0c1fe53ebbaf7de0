/*
 * Decides whether a file name ends in a known image extension, taking the text after the last dot
 * and comparing it case-insensitively.
 */
package com.zalmevel.ebuilder.form.fieldinterface.util;

import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PictureValidator {

    private static final Set<String> IMAGE_EXTENSIONS = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList(
                    "bmp", "dib", "gif", "jfif", "jpe", "jpeg", "jpg",
                    "png", "tif", "tiff", "ico", "webp", "svg", "apng"
            )
    ));

    public static boolean isPicture(String pInput) {
        if (Util.isEmpty(pInput)) {
            return false;
        }
        int lastDotIndex = pInput.lastIndexOf('.');
        // No dot, or a dot as the last character, means there is no extension; e.g. "photo." gives
        // false and "a.JPG" gives true.
        if (lastDotIndex == -1 || lastDotIndex == pInput.length() - 1) {
            // 文件名中没有找到扩展名
            return false;
        }
        String extension = pInput.substring(lastDotIndex + 1).toLowerCase();
        return IMAGE_EXTENSIONS.contains(extension);
    }
}
