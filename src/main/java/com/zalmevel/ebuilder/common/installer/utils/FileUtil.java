/*
 * Reads whole files into byte arrays and writes streams to files through NIO channels, and builds
 * the temporary paths used for an install task's zip packages. Every path is a string
 * concatenation under EbuilderInstallerConst.TEMP_DIR: a per-task directory, a per-task temp
 * directory, a per-table subdirectory and zip file names. Two of the path builders also append an
 * id from IdGenerator. The two I/O methods close their resources in reverse order of opening, and
 * a close failure is attached as a suppressed exception to the primary error, which is the
 * expanded form of try-with-resources.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.installer.common.consts.EbuilderInstallerConst;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

@Deprecated
public class FileUtil {
    public FileUtil() {
    }

    /**
     * Returns the file's bytes by transferring from a read channel into an in-memory channel. Any
     * failure, such as a missing path, ends in the outer catch and yields an empty array, so a
     * caller cannot tell an error from an empty file.
     */
    public static byte[] getFileByte(String fileAbp) {
        try {
            FileChannel classFileChannel = FileChannel.open(Paths.get(fileAbp), StandardOpenOption.READ);
            Throwable fileChannelError = null;

            byte[] bytes;
            try {
                // This second stream is opened on the same path only so available() can supply the
                // byte count; it reads nothing itself.
                FileInputStream classInputStream = new FileInputStream(fileAbp);
                Throwable inputStreamError = null;

                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    Throwable outputStreamError = null;

                    try {
                        // Wraps the in-memory buffer as a channel so that transferTo can write
                        // into it.
                        WritableByteChannel writableByteChannel = Channels.newChannel(byteArrayOutputStream);
                        Throwable writableChannelError = null;

                        try {
                            // Copies from position 0 for the number of bytes available() reports;
                            // transferTo may move fewer bytes in one call, and only what it moved
                            // ends up in the array.
                            classFileChannel.transferTo(0L, (long)classInputStream.available(), writableByteChannel);
                            bytes = byteArrayOutputStream.toByteArray();
                        } catch (Throwable t) {
                            // Remembering the primary error lets each finally block below attach a
                            // close failure to it instead of replacing it.
                            writableChannelError = t;
                            throw t;
                        } finally {
                            if (writableByteChannel != null) {
                                if (writableChannelError != null) {
                                    try {
                                        writableByteChannel.close();
                                    } catch (Throwable closeError) {
                                        writableChannelError.addSuppressed(closeError);
                                    }
                                } else {
                                    // With no primary error, a close failure propagates on its own
                                    // and, through the outer catch, still produces the empty
                                    // array.
                                    writableByteChannel.close();
                                }
                            }

                        }
                    } catch (Throwable t) {
                        outputStreamError = t;
                        throw t;
                    } finally {
                        if (byteArrayOutputStream != null) {
                            if (outputStreamError != null) {
                                try {
                                    byteArrayOutputStream.close();
                                } catch (Throwable closeError) {
                                    outputStreamError.addSuppressed(closeError);
                                }
                            } else {
                                byteArrayOutputStream.close();
                            }
                        }

                    }
                } catch (Throwable t) {
                    inputStreamError = t;
                    throw t;
                } finally {
                    if (classInputStream != null) {
                        if (inputStreamError != null) {
                            try {
                                classInputStream.close();
                            } catch (Throwable closeError) {
                                inputStreamError.addSuppressed(closeError);
                            }
                        } else {
                            classInputStream.close();
                        }
                    }

                }
            } catch (Throwable t) {
                fileChannelError = t;
                throw t;
            } finally {
                if (classFileChannel != null) {
                    if (fileChannelError != null) {
                        try {
                            classFileChannel.close();
                        } catch (Throwable closeError) {
                            fileChannelError.addSuppressed(closeError);
                        }
                    } else {
                        classFileChannel.close();
                    }
                }

            }

            // Reached only when every resource closed without throwing.
            return bytes;
        } catch (Exception e) {
            // Only Exception is caught here, so an Error still propagates to the caller.
            return new byte[0];
        }
    }

    /**
     * Writes the stream's bytes to the file from offset 0 and creates the file if it is absent;
     * unlike getFileByte, it lets an IOException reach the caller. The caller's stream is closed
     * through its wrapping channel when the method finishes.
     */
    public static void persistenceFile(String fileAbp, InputStream inputStream) throws IOException {
        ReadableByteChannel readableByteChannel = Channels.newChannel(inputStream);
        Throwable readableChannelError = null;

        try {
            // Opened with WRITE and CREATE but not TRUNCATE_EXISTING, so an existing file is
            // overwritten in place from the start, and any bytes past the newly written length
            // remain.
            FileChannel classFileChannel = FileChannel.open(Paths.get(fileAbp), StandardOpenOption.WRITE, StandardOpenOption.CREATE);
            Throwable fileChannelError = null;

            try {
                // The byte count is what inputStream.available() reports at this moment; for a
                // stream that reports 0, nothing is copied.
                classFileChannel.transferFrom(readableByteChannel, 0L, (long)inputStream.available());
            } catch (Throwable t) {
                fileChannelError = t;
                throw t;
            } finally {
                if (classFileChannel != null) {
                    if (fileChannelError != null) {
                        try {
                            classFileChannel.close();
                        } catch (Throwable closeError) {
                            fileChannelError.addSuppressed(closeError);
                        }
                    } else {
                        classFileChannel.close();
                    }
                }

            }
        } catch (Throwable t) {
            readableChannelError = t;
            throw t;
        } finally {
            if (readableByteChannel != null) {
                if (readableChannelError != null) {
                    try {
                        readableByteChannel.close();
                    } catch (Throwable closeError) {
                        readableChannelError.addSuppressed(closeError);
                    }
                } else {
                    readableByteChannel.close();
                }
            }

        }

    }

    /**
     * Example: taskId 42 gives TEMP_DIR + "42/"; a null taskId gives "null/" through string
     * concatenation.
     */
    public static String getZipFileDirAbp(Long taskId) {
        return EbuilderInstallerConst.TEMP_DIR + taskId + "/";
    }

    /**
     * Example: serviceName "svc" and taskId 42 give TEMP_DIR + "svc-42.zip", a file that sits
     * beside the per-task directories rather than inside them.
     */
    public static String getZipFileAbp(Long taskId, String serviceName) {
        return EbuilderInstallerConst.TEMP_DIR + serviceName + "-" + taskId + ".zip";
    }

    /**
     * The "temp" suffix is joined directly to the id, so taskId 42 gives TEMP_DIR + "42temp/", a
     * sibling of the "42/" directory.
     */
    public static String getZipTempFileDirAbp(Long taskId) {
        return EbuilderInstallerConst.TEMP_DIR + taskId + "temp/";
    }

    /**
     * Nests one directory per table under the task directory, for example TEMP_DIR + "42/form/".
     */
    public static String getZipFileTableDirAbp(Long taskId, String tableName) {
        return getZipFileDirAbp(taskId) + tableName + "/";
    }

    /**
     * Adds a subdirectory, named by whatever IdGenerator.generate() returns, under the task's temp
     * directory.
     */
    public static String getZipTempRandomFileDirAbp(Long taskId) {
        return getZipTempFileDirAbp(taskId) + IdGenerator.generate() + "/";
    }

    /**
     * Builds a zip path inside the table directory, named by IdGenerator.generate(), for example
     * TEMP_DIR + "42/form/<generated>.zip".
     */
    public static String getZipFileTableRandomAbp(Long taskId, String tableName) {
        return getZipFileTableDirAbp(taskId, tableName) + IdGenerator.generate() + ".zip";
    }
}
