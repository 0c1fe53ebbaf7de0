package com.zalmevel.ebuilder.common.util;

/**
 * Download links of stored files.
 */
public class FileDownloadUtil {

    public static final String DOWNLOAD_PATH = "/api/file/download?fileId=";

    private FileDownloadUtil() {
    }

    /** A file id becomes its download path; a value that already is a URL or path stays. */
    public static String getDownloadUrl(String fileIdOrUrl) {
        if (Util.isEmpty(fileIdOrUrl)) {
            return "";
        }
        // A leading '/' or any "://" means the value is already a path or URL, so it is not
        // wrapped a second time.
        if (fileIdOrUrl.startsWith("/") || fileIdOrUrl.contains("://")) {
            return fileIdOrUrl;
        }
        return DOWNLOAD_PATH + fileIdOrUrl;
    }
}
