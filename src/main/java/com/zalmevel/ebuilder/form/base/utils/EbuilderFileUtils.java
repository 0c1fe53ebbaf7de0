/*
 * Packs form content into a zip archive and uploads it through the injected
 * WeaverFileUploadService, returning the stored file's id. getZipFileId calls getZipHtmlByte,
 * which creates a fresh temp directory, has writeDataToTempFile lay out one file per ZipFileDto,
 * zips the directory with Hutool and reads the archive into bytes. getFileUploadParams builds the
 * RemoteUploadParam passed to getZipFileId. Static helpers give a date-based temp folder path and
 * write raw bytes to disk.
 */
package com.zalmevel.ebuilder.form.base.utils;

import cn.hutool.core.util.ZipUtil;

import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.ebuilder.form.base.dto.ZipFileDto;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.FileServiceException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.WeaverFileUploadService;
import com.zalmevel.file.ud.common.WeaApiResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbuilderFileUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(EbuilderFileUtils.class);

    @Autowired
    private WeaverFileUploadService weaverFileUploadService;

    String ebuilderdownload_url;
    String ebuilderUpload_url;

    public String getEbuilderUploadUrl() {
        return ebuilderUpload_url;
    }

    /**
     * The flag segment is always "true", so base "/dl" and fieldid "12" give "/dl/12/true".
     */
    public String getDownloadUrl(String fieldid) {
        String type = "true";
        return ebuilderdownload_url + "/" + fieldid + "/" + type;
    }

    /**
     * 获取下载的临时文件目录
     */
    public static String getTempDirPath() {
        String filepath = GCONST.getRootPath() + "tempfile" + File.separator;
        // The folder name is the current date string with every hyphen removed, and it ends with a
        // separator so file names can be appended directly.
        filepath += DateUtils.getCurrentDateString().replaceAll("[-]", "") + File.separatorChar;
        return filepath;
    }

    /**
     * 根据byte数组，获取文件
     */
    public static void getFileByBytes(byte[] bytes, String filePath, String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(filePath);
            if (!dir.exists()) {// 判断文件目录是否存在
                dir.mkdirs();
            }
            // filePath and fileName are joined without a separator, so filePath must already end
            // with one, as getTempDirPath's result does.
            file = new File(filePath + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            // The buffered wrapper is closed before the underlying stream, and each close has its
            // own try so one failure still lets the other run.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    LOGGER.error("getFileByBytes IO colse ex：", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOGGER.error("getFileByBytes IO colse ex：", e);
                }
            }
        }
    }

    /**
     * 获取zip压缩文件id
     */
    public Long getZipFileId(List<ZipFileDto> zipFileDtos, Long employeeId, RemoteUploadParam remoteUploadParam) {
        byte[] zipHtmlByte = getZipHtmlByte(zipFileDtos);
        // This changes the caller's parameter object in place before the upload.
        remoteUploadParam.setCreateDoc(false);
        WeaApiResult<FileObj> uploadResult = weaverFileUploadService.upload(zipHtmlByte, employeeId, "zip", remoteUploadParam);
        FileObj fileObj = uploadResult.getData();
        // An upload result with no data becomes a FileServiceException, so a null id is never
        // returned.
        if (Util.isEmpty(fileObj)) {
            throw new FileServiceException();
        }
        return fileObj.getId();
    }

    /**
     * 获取zip压缩包
     */
    public byte[] getZipHtmlByte(List<ZipFileDto> zipFileDtos) {
        Path tempHtmlPath = null;
        File zipFile = null;
        try {
            // Each call gets its own temp directory, so concurrent calls do not mix files.
            tempHtmlPath = Files.createTempDirectory("tempHtmlToPdfDir");
            Path finalTempHtmlPath = tempHtmlPath;
            //生成临时文件
            writeDataToTempFile(finalTempHtmlPath, zipFileDtos);
            //生产临时zip文件
            zipFile = ZipUtil.zip(tempHtmlPath.toFile(), StandardCharsets.UTF_8);
            // The archive is fully read into memory before the finally block deletes the directory
            // and the zip file.
            byte[] bytes = org.apache.commons.io.FileUtils.readFileToByteArray(zipFile);
            return bytes;
        } catch (IOException e) {
            LOGGER.error("getZipHtmlByte IOException ：", e);
            // IOExceptions from the temp directory, zipping or reading are turned into an
            // AppException after logging.
            throw new AppException("压缩html失败！");
        } finally {
            if (tempHtmlPath != null) {
                org.apache.commons.io.FileUtils.deleteQuietly(tempHtmlPath.toFile());
            }
            if (zipFile != null) {
                org.apache.commons.io.FileUtils.deleteQuietly(zipFile);
            }
        }
    }

    /**
     * 生成临时文件
     *
     * @throws IOException
     */
    public File writeDataToTempFile(Path rootPath, List<ZipFileDto> zipFileDtos) throws IOException {
        File rootFile = rootPath.toFile();
        // A null or empty list writes nothing and returns the empty root directory.
        if (Util.isNotEmpty(zipFileDtos)) {
            for (ZipFileDto zipFileDto : zipFileDtos) {
                //创建文件目录
                File fileDir = new File(rootFile, zipFileDto.getFilePath());
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // Only the file name is passed through replaceAllSpecallChar; the directory part
                // is used as given.
                String fileName = FileUtils.replaceAllSpecallChar(zipFileDto.getFileName());
                //创建文件
                File file = new File(fileDir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // When content is empty the file stays as created, so an empty entry still appears
                // in the archive.
                if (Util.isNotEmpty(zipFileDto.getFileContent())) {
                    //写入文件内容
                    org.apache.commons.io.FileUtils.writeByteArrayToFile(file, zipFileDto.getFileContent().getBytes());
                } else {
                    LOGGER.info("file content is null" + zipFileDto);
                }
            }
        }
        return rootFile;
    }


    /**
     * 获取上传zip文件params
     */
    public RemoteUploadParam getFileUploadParams(String fileName) {
        // The current time in milliseconds, as a string, is the second constructor argument, and
        // the module source is ebuilderform.
        return new RemoteUploadParam(fileName, System.currentTimeMillis() + "", ModuleSource.ebuilderform.name());
    }

}
