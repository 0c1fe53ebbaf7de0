/*
 * Converts text and serializable objects to and from gzip form, and extracts zip archives into a
 * directory. gzip pairs with gunzip through Base64 text, gzipToByte with gunzipWithByte through
 * raw bytes, and gzipObjToByte with unGzipObjByteToObj through Java serialization layered on
 * compressByte and unCompressByte. Failures are logged, not thrown, so callers see null, an empty
 * array or partial data instead of an exception. unzip checks every entry's canonical path against
 * the destination before creating anything, then closes the archive and can delete it, falling
 * back to helper classes loaded by name when a plain delete fails.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import cn.hutool.core.codec.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class CompressUtils {
    private static Logger logger = LoggerFactory.getLogger(CompressUtils.class);

    /**
     * Null, empty or whitespace-only input comes back unchanged, and any compression error yields
     * null after logging.
     */
    public static String gzip(String str) {
        if (StringUtils.isBlank(str)) {
            return str;
        }
        String gzipStr = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            // getBytes uses the platform default charset and gunzip decodes with out.toString(),
            // also the default, so text only round-trips when both sides share that default.
            gzip.write(str.getBytes());
            // The gzip stream must be closed before out is read, because close writes the
            // remaining deflated data and the gzip trailer; reading first would give a truncated
            // stream.
            if (gzip != null) {
                gzip.close();
            }
            // Base64 turns the binary gzip output into a string; gunzip decodes it before
            // inflating.
            gzipStr = Base64.encode(out.toByteArray());
        } catch (Exception e) {
            logger.error(Util.null2String(e), e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                logger.error(Util.null2String(e), e);
            }
        }
        return gzipStr;
    }

    /**
     * Same steps as gzip but returns the raw gzip bytes, and blank input gives null rather than
     * the input.
     */
    public static byte[] gzipToByte(String str) {
        if (StringUtils.isBlank(str)) {
            return null;
        }
        byte[] bytes = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            if (gzip != null) {
                gzip.close();
            }
            bytes = out.toByteArray();
        } catch (Exception e) {
            logger.error(Util.null2String(e), e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                logger.error(Util.null2String(e), e);
            }
        }
        return bytes;
    }

    /**
     * Reverses gzip: Base64-decodes, inflates in 4096-byte chunks and decodes the result with the
     * default charset; any failure while inflating returns null.
     */
    public static String gunzip(String compressedStr) {
        if (StringUtils.isBlank(compressedStr)) {
            return compressedStr;
        }
        byte[] compressed = Base64.decode(compressedStr);
        String gunzipStr = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(compressed);
        GZIPInputStream ginzip = null;
        int bufferSize = 4096;
        try {
            ginzip = new GZIPInputStream(in, bufferSize);
            byte[] buffer = new byte[bufferSize];
            int len = -1;
            // Each read may fill less than the buffer, so len bounds the write; 5000 inflated
            // bytes arrive as 4096 then 904, then -1 ends the loop.
            while ((len = ginzip.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
            if (ginzip != null) {
                ginzip.close();
            }
            if (in != null) {
                in.close();
            }
            out.flush();
            gunzipStr = out.toString();
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
            logger.error(Util.null2String(e), e);
        }
        return gunzipStr;
    }

    /**
     * Same inflate loop as gunzip, but the input is already raw gzip bytes; null input returns
     * null.
     */
    public static String gunzipWithByte(byte[] compressedByte) {
        if (compressedByte == null) {
            return null;
        }
        String gunzipStr = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(compressedByte);
        GZIPInputStream ginzip = null;
        int bufferSize = 4096;
        try {
            ginzip = new GZIPInputStream(in, bufferSize);
            byte[] buffer = new byte[bufferSize];
            int len = -1;
            while ((len = ginzip.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
            if (ginzip != null) {
                ginzip.close();
            }
            if (in != null) {
                in.close();
            }
            out.flush();
            gunzipStr = out.toString();
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
            logger.error(Util.null2String(e), e);
        }
        return gunzipStr;
    }

    /**
     * A failure on any entry leaves the loop, because the catch sits outside it, so later entries
     * are not extracted; the archive is still closed and, when deleteZipFile is set, deleted.
     */
    public static void unzip(String src, String dest, boolean deleteZipFile) {
        try {
            ZipFile zipFile = new ZipFile(InstallerFileUtil.newFile(src));
            try {
                File destDir = InstallerFileUtil.newFile(dest + File.separator);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Directory entries only create folders, after the same containment check as
                    // files.
                    if (entry.isDirectory()) {
                        File directory = InstallerFileUtil.newFile(dest + File.separator + entry.getName());
                        checkInsideDir(destDir, directory, entry.getName());
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        continue;
                    }
                    File destFile = InstallerFileUtil.newFile(dest, entry.getName());
                    // The check runs before anything is written, so a name such as "../x" that
                    // resolves outside dest throws and stops the extraction.
                    checkInsideDir(destDir, destFile, entry.getName());
                    if (!destFile.exists()) {
                        // Parent folders are created because an archive may list a file before, or
                        // without, its directory entry.
                        InstallerFileUtil.newFile(destFile.getParent()).mkdirs();
                    }
                    FileOutputStream out = null;
                    BufferedOutputStream Bout = null;
                    InputStream is = null;
                    BufferedInputStream bis = null;
                    try {
                        is = zipFile.getInputStream(entry);
                        bis = new BufferedInputStream(is);
                        out = new FileOutputStream(destFile);
                        Bout = new BufferedOutputStream(out);
                        byte[] buff = new byte[8192];
                        int len;
                        while (((len = bis.read(buff)) != -1)) {
                            Bout.write(buff, 0, len);
                        }
                        Bout.flush();
                    } finally {
                        // The buffered wrapper is closed before the raw stream so its last
                        // buffered bytes reach the file; close swallows errors so each stream
                        // still gets closed.
                        close(Bout);
                        close(out);
                        close(bis);
                        close(is);
                    }
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            } finally {
                close(zipFile);
                if (deleteZipFile) {
                    deleteFile(src);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator on the prefix
     * keeps a sibling such as /data/out2 from matching base /data/out; /data/out/../x becomes
     * /data/x, matches neither, and throws.
     */
    private static void checkInsideDir(File baseDir, File target, String entryName) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
    }

    private static void close(Closeable os) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * A null or blank path returns false without touching the disk.
     */
    private static boolean deleteFile(String filepath) {
        if (filepath == null || filepath.trim().isEmpty()) {
            return false;
        }
        File file = InstallerFileUtil.newFile(filepath);
        return deleteFile(file);
    }

    /**
     * Only existing regular files are deleted; directories give false. The method returns true
     * only when the plain delete succeeds; otherwise it runs the fallbacks while the file still
     * exists.
     */
    private static boolean deleteFile(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return false;
        }
        try {
            if (file.delete()) {
                return true;
            }
        } catch (Exception ignored) {
        }
        if (file.exists()) {
            deleteFileWithSecurity(file);
        }
        return false;
    }

    private static boolean deleteFileWithSecurity(File file) {
        // The second helper runs only if the first did not remove the file, because || stops at
        // the first true.
        if (deleteByFileSecurityUtil(file) || deleteByFileDeleteUtil(file)) {
            return true;
        }
        return false;
    }

    private static boolean deleteByFileDeleteUtil(File file) {
        try {
            // The class is loaded by name at run time, so when it is absent the exception path
            // returns false instead of failing to link.
            Class<?> FileDeleteUtilClass = Class.forName("weaver.file.util.FileDeleteUtil");
            Method method = FileDeleteUtilClass.getMethod("deleteFile", File.class);
            Object instance = FileDeleteUtilClass.newInstance();
            method.invoke(instance, file);
            // Success is judged by the file being gone, not by the helper's return value.
            return !file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean deleteByFileSecurityUtil(File file) {
        try {
            Class<?> FileSecurityUtilClass = Class.forName("weaver.file.FileSecurityUtil");
            Method method = FileSecurityUtilClass.getMethod("deleteFile", File.class);
            // Invoked with a null target because this deleteFile is called as a static method.
            method.invoke(null, file);
            return !file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 将对象序列化为byte数组，之后采用gzip压缩传为byte数组
     *
     * @return {@link byte[] }
     */
    public static byte[] gzipObjToByte(Object obj) {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // The object graph must be Serializable; otherwise writeObject throws and the error is
            // logged.
            oos.writeObject(obj);
        } catch (Exception e) {
            logger.error(Util.null2String(e), e);
        } finally {
            // Closing oos flushes its internal block buffer into bos; reading bos before that
            // could miss the tail of the serialized data.
            closeStream(oos);
            closeStream(bos);
        }
        // bos is non-null whenever its constructor ran, and closing a ByteArrayOutputStream has no
        // effect, so toByteArray still returns the written bytes.
        return Objects.nonNull(bos) ? compressByte(bos.toByteArray()) : new byte[]{};
    }

    /**
     * 解压传入的byte数组，之后将解压后的数组反序列化为对象
     *
     * @return {@link Object }
     */
    public static Object unGzipObjByteToObj(byte[] zipBtArr) {
        // Null or empty input returns null without attempting to inflate.
        if (null == zipBtArr || zipBtArr.length == 0) {
            return null;
        }

        // On corrupt input unCompressByte returns what it managed to inflate, possibly nothing;
        // the ObjectInputStream constructor then fails on the missing header, leaving ois null and
        // the result null.
        byte[] objByArr = unCompressByte(zipBtArr);
        ByteArrayInputStream bin = null;
        ObjectInputStream ois = null;
        try {
            bin = new ByteArrayInputStream(objByArr);
            ois = new ObjectInputStream(bin);
        } catch (Exception e) {
            logger.error(Util.null2String(e), e);
        } finally {
            closeStream(ois);
            closeStream(bin);
        }
        Object result = null;
        try {
            // readObject needs the serialized object's class on the classpath; a missing class is
            // logged and null is returned.
            result = Objects.nonNull(ois) ? ois.readObject(): null;
        } catch (Exception e) {
            logger.error(Util.null2String(e), e);
        }
        return result;
    }


    /**
     * 将传入的byte数组压缩
     *
     * @return {@link byte[] }
     */
    public static byte[] compressByte(byte[] btArr) {
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gzipOs = null;
        try {
            bos = new ByteArrayOutputStream();
            gzipOs = new GZIPOutputStream(bos);
            gzipOs.write(btArr);
        } catch (Exception e) {
            logger.error(Util.null2String(e), e);
        } finally {
            // gzipOs must be closed before bos is read, since close finishes deflation and writes
            // the trailer.
            closeStream(gzipOs);
            closeStream(bos);
        }
        return Objects.nonNull(bos) ? bos.toByteArray(): new byte[]{};
    }
    /**
     * 将传入的压缩后的byte数组解压返回byte数组
     *
     * @return {@link byte[] }
     */
    public static byte[] unCompressByte(byte[] zipBtArr) {
        GZIPInputStream gzipIn = null;
        ByteArrayOutputStream btAos = null;
        ByteArrayInputStream btArrIn = null;
        try {
            btArrIn = new ByteArrayInputStream(zipBtArr);
            gzipIn = new GZIPInputStream(btArrIn);
            btAos = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int temp = -1;

            // A read into a non-empty buffer returns at least one byte until end of stream, where
            // it returns -1, so the > 0 test stops exactly at the end.
            while ((temp = gzipIn.read(b)) > 0) {
                btAos.write(b, 0, temp);
            }
        } catch (Exception e) {
            logger.error(Util.null2String(e), e);
        } finally {
            // Whatever was inflated before an error is still returned, so a truncated stream
            // yields partial bytes rather than an exception.
            closeStream(btAos);
            closeStream(gzipIn);
            closeStream(btArrIn);
        }
        return Objects.nonNull(btAos) ? btAos.toByteArray(): new byte[]{};
    }
    /**
     * Null streams are ignored, and an IOException on close is logged rather than passed to the
     * caller.
     */
    public static void closeStream(Closeable stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                stream = null;
                logger.error(Util.null2String(e), e);
            }
        }
    }


}
