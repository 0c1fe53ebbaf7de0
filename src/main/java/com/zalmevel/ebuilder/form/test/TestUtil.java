/*
 * Reads a file's text, binds it as JSON to the requested class, and returns null after logging
 * when either step throws.
 */
package com.zalmevel.ebuilder.form.test;

import com.zalmevel.framework.util.JsonUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestUtil {

    private static final Logger log = LoggerFactory.getLogger(TestUtil.class);

    public static <T> T fileToObject(String path, Class<T> clazz) {
        try {
            // No charset is passed, so FileUtils decodes with the platform default encoding.
            String json = FileUtils.readFileToString(new File(path));
            return JsonUtil.parseBean(json, clazz);
        } catch (Exception e) {
            log.error("fileToObject failed", e);
            return null;
        }
    }


}
