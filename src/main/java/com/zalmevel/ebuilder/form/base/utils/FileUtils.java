package com.zalmevel.ebuilder.form.base.utils;

import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the form service: file names, html files, zip and download.
 */
public class FileUtils {

    /** Characters a file name may not hold on common file systems. */
    private static final Pattern SPECIAL_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\r\\n\\t]");

    /** Longest file name kept (characters). */
    private static final int MAX_FILE_NAME_LENGTH = 200;

    private FileUtils() {
    }

    /**
     * False for null, blank names, or names holding any character of SPECIAL_CHARS. Length is not
     * checked here.
     */
    public static boolean isValidFileName(String fileName) {
        return fileName != null && !fileName.trim().isEmpty() && !SPECIAL_CHARS.matcher(fileName).find();
    }

    /** The name with every character a file name may not hold replaced by "_". */
    public static String replaceAllSpecallChar(String fileName) {
        // Null stays null. Each forbidden character is replaced on its own, so "a:b" becomes
        // "a_b".
        return fileName == null ? null : SPECIAL_CHARS.matcher(fileName).replaceAll("_");
    }

    /** The name cut to the longest length kept. */
    public static String checkFileNameLength(String fileName) {
        // A 250-character name keeps only its first 200 characters, so any extension at the end is
        // cut off too.
        if (fileName == null || fileName.length() <= MAX_FILE_NAME_LENGTH) {
            return fileName;
        }
        return fileName.substring(0, MAX_FILE_NAME_LENGTH);
    }

    /** Creates the directory (and its parents) when missing; clean empties an existing one first. */
    public static void creartDirWhenNotExist(String dirPath, boolean clean) throws IOException {
        Path dir = Paths.get(dirPath);
        // Cleaning deletes only regular files directly inside the directory; subdirectories and
        // their contents stay. A missing directory skips cleaning.
        if (clean && Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                for (Path p : files.collect(Collectors.toList())) {
                    if (!Files.isDirectory(p)) {
                        Files.delete(p);
                    }
                }
            }
        }
        // Does nothing for an existing directory; fails when the path exists as a plain file.
        Files.createDirectories(dir);
    }

    /** The file at path; a path inside the program's jar (a class-path resource's path there, "...jar!/...") is read from it. */
    public static String readHtml(String path) {
        try {
            // "!/" marks an entry inside an archive. The path must already carry its own scheme,
            // as in "file:/x.jar!/a.html", so that the "jar:" prefix yields a valid URL.
            if (path.contains("!/")) {
                try (InputStream in = new URL("jar:" + path).openStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static void writeHtml(String path, String html) {
        try {
            Path file = Paths.get(path);
            // A bare file name has no parent and is written relative to the working directory.
            // Files.write creates the file or truncates an existing one.
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.write(file, html.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Zips the files of the directory (its tree) into zipPath with the given compression level (0-9). */
    public static void doZip(String dirPath, String zipPath, int level) throws IOException {
        Path dir = Paths.get(dirPath);
        List<Path> files;
        // The walk is closed to release directory handles. Only regular files become entries, so
        // empty directories are not kept in the zip.
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        // The file list is collected before the zip is opened, so a new zip created inside dirPath
        // does not include itself.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(Paths.get(zipPath)))) {
            // Level is clamped into 0..9, e.g. 12 becomes 9 and -3 becomes 0.
            zip.setLevel(Math.max(Deflater.NO_COMPRESSION, Math.min(Deflater.BEST_COMPRESSION, level)));
            for (Path file : files) {
                // Entry names are relative to dir and use '/' on every platform, as zip entry
                // names require.
                zip.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
    }

    /** Sends the file as an attachment of the given name and content type. */
    public static void downloadFile(String fileName, String filePath, String contentType, HttpServletResponse response) throws IOException {
        Path file = Paths.get(filePath);
        response.setContentType(contentType);
        // URLEncoder writes spaces as "+", which browsers would show literally. Replacing them
        // with "%20" keeps the spaces in the saved name. Both the plain and the UTF-8 filename
        // parameters carry the same encoded text.
        response.setHeader("Content-Disposition", "attachment; filename=\""
                + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20") + "\"; filename*=UTF-8''"
                + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
        // The length is set before the body is written, while headers can still change.
        response.setContentLengthLong(Files.size(file));
        try (OutputStream out = response.getOutputStream()) {
            Files.copy(file, out);
        }
    }
}
