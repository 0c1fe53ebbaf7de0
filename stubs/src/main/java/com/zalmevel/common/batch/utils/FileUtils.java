// Stand-in for the platform's batch-export library: the MIME type of a file name.
package com.zalmevel.common.batch.utils;

import java.net.URLConnection;

public class FileUtils {

    private FileUtils() {
    }

    public static String getContentType(String fileName) {
        String type = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
        if (type != null) {
            return type;
        }
        String lower = fileName == null ? "" : fileName.toLowerCase();
        if (lower.endsWith(".json")) {
            return "application/json";
        }
        if (lower.endsWith(".xlsx")) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        }
        if (lower.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }
}
