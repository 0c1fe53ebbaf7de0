/*
 * Moves installer files between the local disk and a remote file service, and turns downloaded
 * packages into in-memory data maps. Downloads and uploads retry in a loop bounded by the
 * TRY_COUNT_MAX constant and throw once every attempt has failed. A package is fetched by
 * getZipFile, which decrypts .ief content first, and is unpacked by unzipFile, which tries the
 * platform default charset, then UTF-8, then GBK. Its nested .zip or .zip_byte members are then
 * merged into maps from strings to lists of maps. Each scratch directory comes from getTempDir and
 * is force-deleted in a finally block, and the local paths built here go through newFile, which
 * runs the suffix check before creating the File.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.batch.service.BatchFileUploadService;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.map.bridge.EiSpringBeanBridge;
import com.zalmevel.common.ei.utils.EiMapUtils;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerFileConfig;
import com.zalmevel.ebuilder.common.installer.common.consts.EbuilderInstallerConst;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerErrorEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.file.ud.api.FileUploadService;
import com.zalmevel.teams.domain.EntityType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

/**
 * Spring bean whose injected services do the remote transfers; the static helpers (getContentType,
 * getFileExtension, downloadBigStringData, checkFileType, newFile) can be called without an
 * instance.
 */
@Component
public class InstallerFileUtil {

    private static final Logger logger = LoggerFactory.getLogger(InstallerFileUtil.class);

    @Resource
    private InstallerFileConfig fileConfig;

    /**
     * Supplies FileData to fetchFileData, downloadFile, fetchEiFileData and the instance methods
     * that wrap them; getZipFile uses its downloadFileCross call instead.
     */
    @Resource
    private FileDownloadService fileDownloadService;

    /**
     * Decrypts the bytes of .ief packages in getZipFile before they are written to disk as .zip.
     */
    @Resource
    private DecryptZipFileUtil decryptZipFileUtil;

    /**
     * Performs the uploads for uploadFile and uploadFileByModule; a returned id above zero counts
     * as success.
     */
    @Resource
    private BatchFileUploadService batchFileUploadService;

    /**
     * Used only by uploadAppFile, which uploads raw bytes without writing a temp file.
     */
    @Autowired
    private FileUploadService fileUploadService;

    /**
     * 通过fileId获取文件数据
     * @param fileId fileId
     * @return String fileData
     */
    public String fetchFileData(Long fileId) {
        // Stays empty until a non-empty download is decoded, so the method either returns decoded
        // text or throws.
        String fileData = "";
        // 文件下载成功标志
        boolean downloadSuccess = false;
        // 文件下载重试次数
        int tryCount = 0;
        //try  dowload again
        while (tryCount < GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !downloadSuccess) {
            try {
                tryCount++;
                // A null FileData and a null payload both collapse to null here, so they are
                // retried like an empty array instead of throwing.
                byte[] data = Optional.ofNullable(fileDownloadService.downloadFile(fileId)).map(FileData::getData).orElse(null);
                if (ArrayUtil.isEmpty(data)) {
                    logger.error("下载文件的字节数组为空，文件ID:{}", fileId, new Exception());
                    // The count is already incremented, so a file that always comes back empty
                    // uses up the attempts and ends in the RuntimeException below.
                    continue;
                }
                // new String(byte[]) decodes with the platform default charset, so how non-ASCII
                // text comes out depends on the JVM's default encoding.
                fileData = new String(data);
                downloadSuccess = true;
            } catch (Exception e) {
                // Each exception is logged with its attempt number and swallowed so the loop can
                // try again; only the success flag decides the outcome.
                logger.error("第【{}】次文件下载失败, 文件ID：{}，错误信息：{}", tryCount, fileId, e.getMessage(), e);
            }
        }
        if (!downloadSuccess) {
            throw new RuntimeException("download file failed");
        }
        return fileData;
    }

    /**
     * 下载文件到临时目录
     *
     */
    public File downloadFile(Long fileId) {
        // Passing null makes the two-argument overload create a fresh id-named subdirectory under
        // SYS_TMP_DIR.
        return downloadFile(null, fileId);
    }

    public File downloadFile(String dir, Long fileId) {
        // 文件下载成功标志
        boolean downloadSuccess = false;
        // 文件下载重试次数
        int tryCount = 0;
        File file = null;
        //如果目录为空，创建目录
        if(StringUtils.isBlank(dir)) {
            // Each call gets its own subdirectory named by a newly generated id under SYS_TMP_DIR,
            // and the file keeps its remote name inside it.
            long generate = IdGenerator.generate();
            dir = EbuilderInstallerConst.SYS_TMP_DIR + File.separator + generate;
        }
        //try  dowload again
        while (tryCount < GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !downloadSuccess) {
            try {
                tryCount++;
                FileData fileData = fileDownloadService.downloadFile(fileId);
                byte[] data = Optional.ofNullable(fileData).map(FileData::getData).orElse(null);
                String fileName = Optional.ofNullable(fileData).map(FileData::getFileObj).map(FileObj::getName).orElse(null);
                if (ArrayUtil.isEmpty(data)) {
                    logger.error("下载文件的字节数组为空，文件ID:{}", fileId, new Exception());
                    continue;
                }
                // A payload without a file name is not written and the flag stays false, so that
                // attempt counts as a failure and the loop retries.
                if (Objects.nonNull(fileName)) {
                    file = newFile(dir, fileName);
                    // Commons IO creates missing parent directories, so the generated directory
                    // does not have to exist beforehand.
                    FileUtils.writeByteArrayToFile(file, data);
                    downloadSuccess = true;
                }

            } catch (Exception e) {
                logger.error("第【{}】次文件下载失败, 文件ID：{}，错误信息：{}", tryCount, fileId, e.getMessage(), e);
            }
        }
        if (!downloadSuccess) {
            throw new RuntimeException("download file failed");
        }
        // Non-null whenever the method returns, because the flag is only set after the write
        // succeeds.
        return file;
    }

    /**
     * 获取压缩文件
     * @param dir 指定目录
     * @param zipFileId 文件Id
     * @return File
     */
    public File getZipFile(String dir, Long zipFileId) {
        // 文件下载成功标志
        boolean downloadSuccess = false;
        // 文件下载重试次数
        int tryCount = 0;
        File zipFile = null;
        // Unlike downloadFile, a blank dir falls back to SYS_TMP_DIR itself with no per-call
        // subdirectory; the generated file name below gives each download its own name.
        if (StringUtils.isBlank(dir)) {
            dir = EbuilderInstallerConst.SYS_TMP_DIR;
        }
        // Keeps the message of the latest failed attempt, so the final exception reports why the
        // last try failed.
        String errMsg = null;
        //try  dowload again
        while (tryCount < GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !downloadSuccess) {
            try {
                tryCount++;
                FileData fileData = fileDownloadService.downloadFileCross(zipFileId);
                // A missing FileData or file name throws inside the try, so it is logged and
                // retried like any other failure.
                String fileName = Optional.ofNullable(fileData).map(FileData::getFileObj).map(FileObj::getName)
                    .orElseThrow(() -> new EbInstallerException(EbInstallerErrorEnum.DOWNLOAD_FILE_ERROR));
                // Only names ending in .zip or .ief pass: 'pkg.ief' goes on and is decrypted,
                // 'pkg.rar' throws here. That exception is caught by the loop too, so a wrong
                // suffix is retried until the attempts run out and then reported as
                // FILE_DOWNLOAD_EXCEPTION.
                if (!StringUtils.endsWithAny(fileName,".zip",".ief")){
                    logger.error("EbuilderInstallerTaskPublicService ==> getZipFile, file is not zip, originFileName:{}",fileName, new Exception());
                    throw new EbInstallerException(EbInstallerErrorEnum.IMPORT_FILE_NOT_ZIP_SUFFIX);
                }
                // Defaults to an empty array so the empty check below also covers a missing
                // payload.
                byte[] data = Optional.ofNullable(fileData).map(FileData::getData).orElse(new byte[0]);
                if (ArrayUtil.isEmpty(data)) {
                    logger.error("下载文件的字节数组为空，文件ID:{}", zipFileId, new Exception());
                    continue;
                }
                if (StringUtils.endsWith(fileName, ".ief")) {
                    //如果压缩包是.ief结尾，说明是加密文件要先进行解密
                    data = decryptZipFileUtil.decryptZipByByte(data);
                }
                // The local name is a fresh id plus .zip, so decrypted .ief content is handled as
                // a plain zip from here on.
                fileName = IdGenerator.generate() + ".zip";
                zipFile = newFile(dir, fileName);
                FileUtils.writeByteArrayToFile(zipFile, data);
                downloadSuccess = true;
            } catch (Exception e) {
                logger.error("第【{}】次文件下载失败, 文件ID：{}，错误信息：{}", tryCount, zipFileId, e.getMessage(), e);
                errMsg = e.getMessage();
            }
        }
        if (!downloadSuccess) {
            throw new EbInstallerException(EbInstallerErrorEnum.FILE_DOWNLOAD_EXCEPTION, errMsg);
        }
        // A written file of 10 bytes or fewer is reported as blank instead of being returned.
        if (Objects.isNull(zipFile) || zipFile.length() <= 10L) {
            throw new EbInstallerException(EbInstallerErrorEnum.DOWNLOAD_FILE_IS_BLACK);
        }
        return zipFile;
    }

    /**
     * 上传文件
     *
     * @param file 文件
     * @return 文件id
     */
    public Long uploadFile(File file,Long employeeId) {
        //文件id 0,上传失败
        Long fileId = 0L;
        boolean uploadSuccess = false;
        int tryCount = 0;
        //try upload again
        while (tryCount < GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !uploadSuccess) {
            try {
                tryCount++;
                // The module is fixed to "ebuilder" here; uploadFileByModule runs the same loop
                // with a module chosen by the caller.
                fileId = batchFileUploadService
                    .remoteNewRpcUploadFile("ebuilder", employeeId, file);
                // An id of zero or less counts as a failed attempt and is retried; a null return
                // fails on unboxing, and the catch handles that as a failed attempt too.
                if (fileId > 0L) {
                    uploadSuccess = true;
                }
            } catch (Exception e) {
                logger.error("第【{}】次文件上传失败, 文件名：{}，错误信息：{}", tryCount, file.getName(), e.getMessage(), e);
            }
        }
        // Tested on the id rather than the flag; the flag is only set when the id is positive, so
        // both give the same result.
        if (fileId > 0L) {
            return fileId;
        }
        throw new EbInstallerException(EbInstallerErrorEnum.FILE_UPLOAD_FILE);
    }

    /**
     * 上传文件
     *
     * @param file 文件
     * @return 文件id
     */
    public Long uploadFileByModule(File file, Long employeeId, String module) {
        //文件id 0,上传失败
        Long fileId = 0L;
        boolean uploadSuccess = false;
        int tryCount = 0;
        // A blank module falls back to the systemei entity type name, so null or "  " becomes
        // "systemei".
        module = StringUtils.isBlank(module) ? EntityType.systemei.name() : module;
        //try upload again
        while (tryCount < GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !uploadSuccess) {
            try {
                tryCount++;
                fileId = batchFileUploadService
                        .remoteNewRpcUploadFile(module, employeeId, file);
                if (fileId > 0L) {
                    uploadSuccess = true;
                }
            } catch (Exception e) {
                logger.error("第【{}】次文件上传失败, 文件名：{}，错误信息：{}", tryCount, file.getName(), e.getMessage(), e);
            }
        }
        if (fileId > 0L) {
            return fileId;
        }
        throw new EbInstallerException(EbInstallerErrorEnum.FILE_UPLOAD_FILE);
    }

    /**
     * 上传文件
     *
     * @param dataStr 文件数据
     * @param employeeId 员工ID
     * @return 文件id
     */
    public Long uploadData(String dataStr, Long employeeId) {
        // Encoded explicitly as UTF-8 before it is written to the temp file.
        byte[] dataArray = dataStr.getBytes(StandardCharsets.UTF_8);
        // The temp file sits directly in SYS_TMP_DIR and is named by a generated id with a .json
        // suffix.
        File file = newFile(EbuilderInstallerConst.SYS_TMP_DIR, IdGenerator.generate() + ".json");
        try {
            try {
                FileUtils.writeByteArrayToFile(file, dataArray);
            } catch (IOException e) {
                logger.error("error:{}", e.getMessage(), e);
            }
            // The upload result is returned from inside the try, so the finally below deletes the
            // temp file whether the upload succeeds or throws.
            return uploadFile(file, employeeId);
        } finally {
            try {
                // A failed delete is only logged, so cleanup never replaces the upload's result or
                // exception.
                FileUtils.forceDelete(file);
            } catch (Exception e) {
                logger.error("InstallerFileUtil#uploadData delete template file fail", e);
            }
        }
    }

    /**
     * 上传文件
     *
     * @param dataBt 文件数据
     * @param employeeId 员工ID
     * @return 文件id
     */
    public Long uploadEiData(byte[] dataBt, Long employeeId) {
        // Same flow as uploadData, but the bytes are written as given under a .json_byte name.
        File file = newFile(EbuilderInstallerConst.SYS_TMP_DIR, IdGenerator.generate() + ".json_byte");
        try {
            try {
                FileUtils.writeByteArrayToFile(file, dataBt);
            } catch (IOException e) {
                logger.error("error:{}", e.getMessage(), e);
            }
            return uploadFile(file, employeeId);
        } finally {
            try {
                FileUtils.forceDelete(file);
            } catch (Exception e) {
                logger.error("InstallerFileUtil#uploadEiData delete template file fail", e);
            }
        }
    }

    /**
     * 通过fileId获取文件数据
     * @param fileId fileId
     * @return 解压后的数据
     */
    public Map<String, List<Map<String, Object>>> fetchEiFileData(Long fileId) {
        // Null until an attempt decodes successfully.
        Map<String, List<Map<String, Object>>> result = null;
        // 文件下载成功标志
        boolean downloadSuccess = false;
        // 文件下载重试次数
        int tryCount = 0;
        //try  dowload again
        while (tryCount < GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !downloadSuccess) {
            try {
                tryCount++;
                byte[] data = Optional.ofNullable(fileDownloadService.downloadFile(fileId)).map(FileData::getData).orElse(null);
                if (ArrayUtil.isEmpty(data)) {
                    logger.error("下载文件的字节数组为空，文件ID:{}", fileId, new Exception());
                    continue;
                }
                // The payload is decoded by CompressUtils.unGzipObjByteToObj and cast to the map
                // type; the cast checks only that the object is a Map, not its key or element
                // types. A decoding error is caught and retried like a failed download.
                result = (Map<String, List<Map<String, Object>>>)com.zalmevel.common.ei.utils.CompressUtils.unGzipObjByteToObj(data);
                downloadSuccess = true;
            } catch (Exception e) {
                logger.error("第【{}】次文件下载失败, 文件ID：{}，错误信息：{}", tryCount, fileId, e.getMessage(), e);
            }
        }
        if (!downloadSuccess) {
            throw new RuntimeException("download file failed");
        }
        return result;
    }

    /**
     * 编码集解压文件
     * @param zipFile 文件
     * @param dir zip目录
     * @return List<File>
     */
    public List<File> unzipFile(String dir, File zipFile) {
        // Every caller in this class uses this overload, so its listings include files at any
        // nesting level.
        return unzipFile(dir, zipFile, -1);
    }

    /**
     * 编码集解压文件
     * @param zipFile 文件
     * @param dir zip目录
     * @param maxDepth 最大深度
     * @return List<File>
     */
    public List<File> unzipFile(String dir, File zipFile, int maxDepth) {
        // Each call extracts into a new id-named subfolder of dir, so several archives unpacked
        // into the same temp dir stay apart.
        String subDir = String.valueOf(IdGenerator.generate());
        File file = newFile(dir, subDir);
        File unzip;
        // The first attempt reads from the stream opened here; each fallback opens its own new
        // stream because the failed attempt may have consumed part of this one.
        try (BufferedInputStream zis = FileUtil.getInputStream(zipFile)) {
            logger.info("迁入文件解析debug, dir:{}, subDir:{},", dir, subDir);
            try {
                // The charset decodes entry names, so an archive whose names do not decode in one
                // charset is retried with the next: default, then UTF-8, then GBK.
                unzip  = ZipUtil.unzip(zis, file, Charset.defaultCharset());
            } catch (Exception e) {
                logger.error("{}默认编码解压文件异常，", Charset.defaultCharset().name(), e);
                try (BufferedInputStream zis2 = FileUtil.getInputStream(zipFile)) {
                    logger.error("{}UTF-8编码解压文件异常，", Charset.defaultCharset().name(), e);
                    unzip  = ZipUtil.unzip(zis2, file, StandardCharsets.UTF_8);
                } catch (Exception e2) {
                    try (BufferedInputStream zis3 = FileUtil.getInputStream(zipFile)) {
                        unzip = ZipUtil.unzip(zis3, file, Charset.forName("GBK"));
                    } catch (Exception e3) {
                        //放最后
                        logger.error("{}GBK编码解压文件异常，", Charset.defaultCharset().name(), e);
                        // Reached only when all three charsets fail; the outer catch turns it into
                        // UNZIP_FILE_CHARSET_ERROR.
                        throw new RuntimeException("all-encode-charset-unzipFile-error");
                    }
                }
            }
            //unzip, 结果展示, -1代表所有项
            return FileUtil.loopFiles(unzip, maxDepth, null);
        } catch (Exception e) {
            // Any failure here, including one while listing the extracted files, ends as the same
            // charset error code.
            logger.error("解压文件 或者 遍历解压后文件内容异常: ", e);
            throw new EbInstallerException(EbInstallerErrorEnum.UNZIP_FILE_CHARSET_ERROR);
        }
    }

    /**
     * 获取服务EIMAP
     * @param servicenames 服务名
     * @param zipFiles zip文件
     */
    public Map<String, List<Map<String, List<Map<String, Object>>>>> getServicesDataMap(List<String> servicenames, List<File> zipFiles) {
        // Times each phase under one named StopWatch and prints the result in the finally block;
        // every start must be matched by a stop before the next start, because Spring's StopWatch
        // throws if a task is started while another is running.
        StopWatch stopWatch = new StopWatch("获取多服务的datamaps,getServicesDataMap:" + servicenames);
        // All archives share this one scratch directory, which is deleted as a whole when the
        // method ends.
        File tempDir = getTempDir();

        Map<String, List<Map<String, List<Map<String, Object>>>>> serviceDataMap = new HashMap<>();
        List<Map<String, List<Map<String, Object>>>> dataMaps = new ArrayList<>();
        try {
            for (File zipFile : zipFiles) {
                stopWatch.start("解压zip");
                List<File> unzipFile = unzipFile(tempDir.getAbsolutePath(), zipFile);
                stopWatch.stop();

                // 过滤出含有服务关键字的ZIP文件
                stopWatch.start("过滤非数据文件");
                // Keeps .zip or .zip_byte names that do not start with a digit and contain at
                // least one requested service name; for services ["form"], 'form_data.zip' stays
                // while '1form.zip' and 'report.zip' are dropped.
                unzipFile = unzipFile.stream()
                        .filter(v -> ((v.getName().endsWith(".zip_byte") && !StringUtils.isNumeric(v.getName().substring(0,1))) || (v.getName().endsWith(".zip") && !StringUtils.isNumeric(v.getName().substring(0,1)))) && servicenames.stream().anyMatch(v.getName()::contains))
                        .collect(Collectors.toList());
                stopWatch.stop();

                stopWatch.start("判断是否有zipbyte文件");
                // If any remaining file ends in .zip_byte, the whole archive is read in byte mode
                // and its plain .zip members are skipped; otherwise only the .zip members are
                // read.
                boolean zipByteFlag = existZipByteFile(unzipFile);//判断是否为byte文件
                stopWatch.stop();

                // Each file is grouped under the first service name, in list order, that its name
                // contains; with ["form", "formx"] the file 'formx_1.zip' goes under "form".
                stopWatch.start("根据文件名进行分组");
                // 根据文件名进行分组
                Map<String, List<File>> fileMap = unzipFile.stream()
                        .filter(file -> zipByteFlag ? file.getName().endsWith(".zip_byte") : file.getName().endsWith(".zip"))
                        .collect(Collectors.groupingBy(file -> servicenames.stream()
                                .filter(keyword -> file.getName().contains(keyword)).findFirst().orElse("Unknown")));
                stopWatch.stop();

                // 按服务解析数据文件
                fileMap.forEach((servicename, unzipFiles) -> {
                    for (File file : unzipFiles) {
                        String fileName = file.getName();
                        Map<String, List<Map<String, Object>>> dataMap = new HashMap<>();
                        String dataStr = "";
                        if (zipByteFlag) {
                            if (fileName.endsWith(".zip_byte") && !StringUtils.isNumeric(fileName.substring(0, 1))) {
                                // In byte mode each file is merged straight from disk by
                                // EiMapUtils.toMergeByteFile.
                                stopWatch.start("处理zipByte文件");
                                dataMap = EiMapUtils.toMergeByteFile(file);
                                stopWatch.stop();
                                dataMaps.add(dataMap);
                            }
                        } else {
                            if (fileName.endsWith(".zip") && !StringUtils.isNumeric(fileName.substring(0, 1))) {
                                stopWatch.start("处理zip文件");
                                // A plain zip is expanded into a SYS_TMP_DIR folder named by the
                                // part of its name before the first dot, so 'form.data.zip' uses
                                // 'form'; that folder is not inside tempDir.
                                File dir = newFile(EbuilderInstallerConst.SYS_TMP_DIR, StringUtils.substringBefore(fileName, "."));
                                dataStr = ImportUtils.toMergeJsonFileByMultiThread(file, dir);
                                // fastjson returns null for empty text, so an empty merge result
                                // becomes an empty map before rebuildDatas processes it.
                                dataMap = Optional.ofNullable(JSON.parseObject(dataStr, new TypeReference<Map<String, List<Map<String, Object>>>>() {
                                }, new Feature[0])).orElse(new HashMap<>());
                                dataMap = ImportUtils.rebuildDatas(dataMap);
                                stopWatch.stop();
                                dataMaps.add(dataMap);
                            }
                        }
                    }
                    serviceDataMap.put(servicename, dataMaps);
                });
            }
        } finally {
            try {
                // Deletes the scratch tree even when unzipping or parsing throws; a failed delete
                // is only logged.
                FileUtils.forceDelete(tempDir);
            } catch (Exception e) {
                logger.error("InstallerFileUtil#getServiceDataMap delete template file fail", e);
            }
            // Printed on failure as well, listing the phases that finished before the error.
            logger.info(stopWatch.prettyPrint());
        }
        return serviceDataMap;
    }

    /**
     * 获取服务EIMAP
     *
     * @param servicename 服务名
     * @param zipFiles zip文件
     */
    public List<Map<String, List<Map<String, Object>>>> getServiceDataMap(String servicename, List<File> zipFiles) {
        // Runs the same steps as getServicesDataMap for a single service, without timing; the
        // service name is checked per file inside the loop rather than in the stream filter.
        File tempDir = getTempDir();

        List<Map<String, List<Map<String, Object>>>> dataMaps = new ArrayList<>();
        try {
            for (File zipFile : zipFiles) {
                List<File> unzipFile = unzipFile(tempDir.getAbsolutePath(), zipFile);
                // Keeps the .zip and .zip_byte members whose names do not start with a digit; the
                // service name is tested further down.
                unzipFile = unzipFile.stream().filter(v -> (v.getName().endsWith(".zip_byte") && !StringUtils.isNumeric(v.getName().substring(0,1))) || (v.getName().endsWith(".zip") && !StringUtils.isNumeric(v.getName().substring(0,1)))).collect(Collectors.toList());
                // The mode is decided before the service name is tested, across every data member
                // in the archive, not only this service's files.
                boolean zipByteFlag = existZipByteFile(unzipFile);//判断是否为byte文件
                for (File file : unzipFile) {
                    String fileName = file.getName();
                    Map<String, List<Map<String, Object>>> dataMap = new HashMap<>();
                    String dataStr = "";
                    if (zipByteFlag) {
                        if (fileName.contains(servicename) && fileName.endsWith(".zip_byte") && !StringUtils.isNumeric(fileName.substring(0,1))) {
                            dataMap = EiMapUtils.toMergeByteFile(file);
                            dataMaps.add(dataMap);
                        }
                    } else {
                        if (fileName.contains(servicename) && fileName.endsWith(".zip") && !StringUtils.isNumeric(fileName.substring(0,1))) {
                            // Expanded into a folder under SYS_TMP_DIR named by the part of the
                            // file name before its first dot, outside tempDir.
                            File dir = newFile(EbuilderInstallerConst.SYS_TMP_DIR, StringUtils.substringBefore(fileName, "."));
                            dataStr = ImportUtils.toMergeJsonFileByMultiThread(file, dir);
                            dataMap =  Optional.ofNullable(JSON.parseObject(dataStr, new TypeReference<Map<String, List<Map<String, Object>>>>() {}, new Feature[0])).orElse(new HashMap<>());
                            dataMap = ImportUtils.rebuildDatas(dataMap);
                            dataMaps.add(dataMap);
                        }
                    }
                }
            }
        } finally {
            try {
                FileUtils.forceDelete(tempDir);
            } catch (Exception e) {
                logger.error("InstallerFileUtil#getServiceDataMap delete template file fail", e);
            }
        }
        // Holds one map per matching data file, in the order the archives and their listed members
        // were visited; it is empty when nothing matches.
        return dataMaps;
    }

    /**
     * 获取服务EIMAP
     *
     * @param servicename 服务名
     * @param zipFiles zip文件
     */
    public List<Map<String, List<Map<String, Object>>>> getServiceDataMap(String servicename, List<File> zipFiles,List<String> tableNames) {
        // Same as the two-argument overload, except that tableNames is passed on to both merge
        // routines.
        File tempDir = getTempDir();

        List<Map<String, List<Map<String, Object>>>> dataMaps = new ArrayList<>();
        try {
            for (File zipFile : zipFiles) {
                List<File> unzipFile = unzipFile(tempDir.getAbsolutePath(), zipFile);
                unzipFile = unzipFile.stream().filter(v -> (v.getName().endsWith(".zip_byte") && !StringUtils.isNumeric(v.getName().substring(0,1))) || (v.getName().endsWith(".zip") && !StringUtils.isNumeric(v.getName().substring(0,1)))).collect(Collectors.toList());
                boolean zipByteFlag = existZipByteFile(unzipFile);//判断是否为byte文件
                for (File file : unzipFile) {
                    String fileName = file.getName();
                    Map<String, List<Map<String, Object>>> dataMap = new HashMap<>();
                    String dataStr = "";
                    if (zipByteFlag) {
                        if (fileName.contains(servicename) && fileName.endsWith(".zip_byte") && !StringUtils.isNumeric(fileName.substring(0,1))) {
                            dataMap = EiMapUtils.toMergeByteFile(file,tableNames);
                            dataMaps.add(dataMap);
                        }
                    } else {
                        if (fileName.contains(servicename) && fileName.endsWith(".zip") && !StringUtils.isNumeric(fileName.substring(0,1))) {
                            File dir = newFile(EbuilderInstallerConst.SYS_TMP_DIR, StringUtils.substringBefore(fileName, "."));
                            dataStr = ImportUtils.toMergeJsonFileByMultiThread(file, dir,tableNames);
                            dataMap =  Optional.ofNullable(JSON.parseObject(dataStr, new TypeReference<Map<String, List<Map<String, Object>>>>() {}, new Feature[0])).orElse(new HashMap<>());
                            dataMap = ImportUtils.rebuildDatas(dataMap);
                            dataMaps.add(dataMap);
                        }
                    }
                }
            }
        } finally {
            try {
                FileUtils.forceDelete(tempDir);
            } catch (Exception e) {
                logger.error("InstallerFileUtil#getServiceDataMap delete template file fail", e);
            }
        }
        return dataMaps;
    }

    /**
     * 判断是否为byte文件
     * @param unzipFile
     * @return
     */
    private boolean existZipByteFile(List<File> unzipFile) {
        // Stops at the first .zip_byte name; an empty list gives false, which puts the callers in
        // plain .zip mode.
        boolean flag = false;
        for (File file : unzipFile) {
            if (file.getName().endsWith(".zip_byte")){
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 下载并解压文件，获取指定服务的数据
     * @deprecated
     * @param fileId 文件ID
     * @param serviceName 服务名
     * @return 各个服务的数据
     */
    @Deprecated
    public List<Map<String, List<Map<String, Object>>>> getServiceDataMaps(Long fileId,String serviceName) {
        // The package is downloaded and unpacked inside one scratch directory, which the finally
        // block removes.
        File tempDir = getTempDir();
        try {
            // getZipFile throws instead of returning null, so a failed download never reaches the
            // unzip step.
            File zipFile = getZipFile(tempDir.getAbsolutePath(), fileId);
            List<File> files = unzipFile(tempDir.getAbsolutePath(), zipFile);
            if (Objects.isNull(files)) {
                return null;
            }
            // Only the outer .zip members are passed on, and getServiceDataMap unzips each of them
            // again into its own scratch directory to read the data files inside.
            files = files.stream().filter(file -> file.getName().endsWith(".zip")).collect(Collectors.toList());
            return getServiceDataMap(serviceName, files);
        } finally {
            try {
                FileUtils.forceDelete(tempDir);
            } catch (Exception e) {
                logger.error("InstallerFileUtil#getServiceDataMaps delete template file fail", e);
            }
        }
    }

    /**
     * 返回临时目录
     * @return File
     */
    public File getTempDir() {
        String dir = EbuilderInstallerConst.SYS_TMP_DIR;
        // The subdirectory name is a newly generated id; if a directory with that name already
        // exists it is reused rather than treated as an error.
        File tempDirPath = newFile(dir, Long.toString(IdGenerator.generate()));
        if (tempDirPath.exists()) {
            return tempDirPath;
        }
        // mkdirs also creates SYS_TMP_DIR if it is missing; a false result with no directory
        // present ends in the SERVICE_ERROR exception.
        if (tempDirPath.mkdirs()) {
            return tempDirPath;
        }
        throw new EbInstallerException(EbInstallerErrorEnum.SERVICE_ERROR, ", create template file fail: " + tempDirPath.getPath());
    }

    /**
     * 获取服务EIMAP
     *
     * @param servicename 服务名
     * @param dataFileList zip文件
     */
    public Map<String, List<Map<String, Object>>> getServiceDataMapByDataFiles(String servicename, List<File> dataFileList) {
        // Returned unchanged, and so empty, when no file matches.
        Map<String, List<Map<String, Object>>> dataMap = new HashMap<>();
        boolean zipByteFlag = existZipByteFile(dataFileList);//判断是否为byte文件
        for (File file : dataFileList) {
            String fileName = file.getName();
            // Only the first matching file is read, because every non-matching file hits continue
            // and the break after a match ends the loop; two matching 'form' zips therefore yield
            // only the first one's data.
            if (zipByteFlag) {
                if (fileName.contains(servicename) && fileName.endsWith(".zip_byte") && !StringUtils.isNumeric(fileName.substring(0,1))) {
                    dataMap = EiMapUtils.toMergeByteFile(file);
                } else {
                    continue;
                }
            } else {
                if (fileName.contains(servicename) && fileName.endsWith(".zip") && !StringUtils.isNumeric(fileName.substring(0,1))) {
                    File dir = newFile(EbuilderInstallerConst.SYS_TMP_DIR, StringUtils.substringBefore(fileName, "."));
                    // This path uses toMergeJsonFileV2, whose result is assigned as a map, so no
                    // JSON parsing or rebuildDatas step follows.
                    dataMap = ImportUtils.toMergeJsonFileV2(file, dir,true);
                } else {
                    continue;
                }
            }
            break;
        }
        return dataMap;
    }

    // 上传应用市场文件
    public Long uploadAppFile(byte[] fileData, String fileName, Long employeeId){
        // Stays null when the upload service returns no FileObj, so callers have to treat null as
        // a failed upload.
        Long fileId = null;
        // The current time in milliseconds is passed as the second RemoteUploadParam argument.
        long now = System.currentTimeMillis();
        RemoteUploadParam remoteUploadParam = new RemoteUploadParam(fileName,
                String.valueOf(now), EntityType.systemei.name());
        remoteUploadParam.setCreateDoc(false);
        // The content type comes from the file name through getContentType, which falls back to
        // image/png when the lookup throws.
        FileObj fileObj = fileUploadService.uploadLocalFile(fileData, employeeId, getContentType(fileName), remoteUploadParam);
        if (Objects.isNull(fileObj)) {
            logger.info("systemei upload file failed !");
            return fileId;
        }
        logger.info(" systemei uplaod file success");
        fileId = fileObj.getId();
        return fileId;
    }

    /**
     * get file content type
     * @param name name
     * @return String contentType
     */
    public static String getContentType(String name){
        // Used only when the lookup throws; anything the lookup returns, including null, is passed
        // back unchanged.
        String contentType = "image/png";
        try {
            contentType = com.zalmevel.common.batch.utils.FileUtils.getContentType(name);
        }catch (Exception e){
            logger.error("error",e);
        }
        return contentType;
    }

    /**
     * 获取文件扩展名
     * @param file
     * @return
     */
    public static String getFileExtension(File file) {
        String fileName = file.getName();
        int lastDotIndex = fileName.lastIndexOf('.');

        // Needs a dot that is neither the first nor the last character: 'a.zip' gives 'zip' and
        // 'a.tar.gz' gives 'gz', while '.gitignore', 'name.' and 'name' all give an empty string.
        if (lastDotIndex > 0 && lastDotIndex < fileName.length() - 1) {
            return fileName.substring(lastDotIndex + 1);

        } else {
            return "";
        }
    }

    /**
     * Unpacks zipFile into a folder under dir named after the archive minus its last extension,
     * then lists every extracted file. With cycle set, each extracted .zip is unpacked the same
     * way inside that folder and its files are appended, so nesting is followed to any depth. The
     * folder is made with mkdir, so dir must already exist, and a folder that already has that
     * name makes the method throw. Charsets are tried in the same order as in unzipFile.
     */
    public List<File> unAllzipFile(String dir, File zipFile, boolean cycle) {
        String fileName = zipFile.getName();
        String fileNameWithoutExtension = fileName.contains(".")
                ? fileName.substring(0, fileName.lastIndexOf("."))
                : fileName;
        String subDir = fileNameWithoutExtension;
        File unZipFile = newFile(dir, subDir);
        if (!unZipFile.mkdir()) {
            throw new RuntimeException("合并服务下所有表单数据 - 生成临时目录文件失败");
        }
        try {
            // The first attempt unpacks directly from the File; the fallbacks reopen the archive
            // as a stream.
            ZipUtil.unzip(zipFile, unZipFile, Charset.defaultCharset());
        } catch (Exception e) {
            logger.error("{}默认编码解压文件异常，", Charset.defaultCharset().name(), e);
            try (BufferedInputStream zis2 = FileUtil.getInputStream(zipFile)) {
                logger.error("{}UTF-8编码解压文件异常，", Charset.defaultCharset().name(), e);
                ZipUtil.unzip(zis2, unZipFile, StandardCharsets.UTF_8);
            } catch (Exception e2) {
                try (BufferedInputStream zis3 = FileUtil.getInputStream(zipFile)) {
                    ZipUtil.unzip(zis3, unZipFile, Charset.forName("GBK"));
                } catch (Exception e3) {
                    //放最后
                    logger.error("{}GBK编码解压文件异常，", Charset.defaultCharset().name(), e);
                    throw new RuntimeException("all-encode-charset-unzipFile-error");
                }
            }
        }

        // Lists files only, recursively, so nested archives themselves appear in the list and,
        // when cycle is set, their contents are appended after them.
        List<File> tableJsonFiles = FileUtil.loopFiles(unZipFile);
        if (cycle) {
            List<File> childZipFileList = tableJsonFiles.stream()
                    .filter(childZipFile -> childZipFile.getName().endsWith(".zip"))
                    .distinct().collect(Collectors.toList());
            for (File file : childZipFileList) {
                // Child archives are unpacked under this archive's folder; a.zip containing b.zip
                // puts b's files in dir/a/b.
                tableJsonFiles.addAll(unAllzipFile(dir + "/" + subDir, file, cycle));
            }
        }
        return tableJsonFiles;
    }

    public static String downloadBigStringData(String bigStringObj){
        // A non-blank all-digit string is taken as a file id and replaced by the downloaded
        // content, decoded with the default charset; any other value, such as "abc" or "", comes
        // back unchanged. There is a single attempt with no retry, and a digit string too long for
        // a long makes parseLong throw NumberFormatException.
        if(!StringUtils.isBlank(bigStringObj)&&NumberUtils.isDigits(bigStringObj)){
            // The method is static, so it reaches the download service through the bean bridge
            // instead of the injected field.
            EiSpringBeanBridge bridge = EiSpringBeanBridge.getBridge();
            Long fileId = Long.parseLong(bigStringObj);
            FileData bigStringDataObj = bridge.getFileDownloadService().downloadFile(fileId);
            return new String(bigStringDataObj.getData());
        }
        return bigStringObj;
    }

    /**
     * 异步处理文件内容
     * @param fileId 文件ID
     * @param clazz 实体类
     * @return T 实体内容
     */
    public <T> T processAsyncFile(Long fileId, Class<T> clazz) {
        // 下载fileData
        String fileData = fetchFileData(fileId);
        // Rejected here so that an empty payload reports FIELD_DATA_EMPTY_ERROR rather than going
        // to the parser.
        if (StringUtils.isEmpty(fileData)) {
            logger.error("EbuilderInstallerCenterServiceQueue文件下载失败字符串为空，fileid is ：{}", fileId);
            throw new EbInstallerException(EbInstallerErrorEnum.FIELD_DATA_EMPTY_ERROR);
        }
        // 将fileData转为实体
        try {
            // fastjson maps the JSON text onto clazz; any parsing or binding error is rethrown as
            // FIELD_TRANS_BEAN_ERROR.
            return JSONObject.parseObject(fileData, clazz);
        } catch (Exception e) {
            logger.error(EbInstallerErrorEnum.FIELD_TRANS_BEAN_ERROR.getMsg() + "，fileid is ：{}", fileId, e);
            throw new EbInstallerException(EbInstallerErrorEnum.FIELD_TRANS_BEAN_ERROR);
        }

    }

    public static void checkFileType(String absoluteFilePath) {
        //需要校验的文件类型
        List<String> checkFileTypeSuffix = EbuilderInstallerConst.checkFileTypeSuffix;
        // The full path is handed to SecurityUtil.fileCheck together with the suffix list from
        // EbuilderInstallerConst.
        SecurityUtil.fileCheck(absoluteFilePath, checkFileTypeSuffix);
    }

    public static void checkFileType(String path, String fileName) {
        // StringUtils.split treats each dot as a separator and drops empty pieces, so the last
        // piece is the suffix: 'data.tar.json' gives '.json'. A name without a dot, such as
        // 'README', gives a single piece and is not checked.
        String[] split = StringUtils.split(fileName, ".");
        if (Objects.nonNull(split) && split.length>1) {
            String suffix = "." + split[split.length - 1];

            // The full check runs only for suffixes in the list and ignores case; if the list
            // holds '.xml', then 'a.XML' is checked.
            if(EbuilderInstallerConst.checkFileTypeSuffix.stream().anyMatch(typeSuffix -> typeSuffix.equalsIgnoreCase(suffix))){
                checkFileType(path + File.separator+ fileName);
            }
        }
    }

    /**
     * Builds a File without any suffix check.
     */
    public static File newFile(String path) {
        return new File(path);
    }

    public static File newFile(String path, String fileName) {
        // An empty path or name gives null instead of a File; otherwise the name's suffix is
        // checked first, and that check can throw before any File is created.
        if(StringUtils.isEmpty(path)||StringUtils.isEmpty(fileName)){
            return null;
        }
        checkFileType(path, fileName);
        return new File(path, fileName);
    }

    public static File newFile(File file, String fileName) {
        if(Objects.isNull(file) || StringUtils.isEmpty(fileName)){
            return null;
        }
        // Unlike the String overload, the joined path goes straight to the path-based check
        // without first matching the suffix against the list.
        checkFileType(file.getAbsolutePath() + File.separator+ fileName);
        return new File(file.getPath(), fileName);
    }

}
