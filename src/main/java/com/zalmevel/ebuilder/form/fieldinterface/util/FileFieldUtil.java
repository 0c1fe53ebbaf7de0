/*
 * Builds file and image URLs for form file fields, plus the URL-encoded customParam JSON that
 * carries permission context. That parameter comes in three forms: a plain dataId, field and appId
 * object, a PermissionCustomParam that also holds objId, or a secret-key token generated for one
 * file, user and FileRight. buildFileFieldSpan combines a FileFieldParam with one of these strings
 * into a FileFieldSpan. It fills only the properties named by the FileFileResultEnum arguments, or
 * all of them when none are given. Most builders replace an empty or "-1" appId with
 * "defaultAppId".
 */
package com.zalmevel.ebuilder.form.fieldinterface.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.utils.domain.SysConfigUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.FileFieldParam;
import com.zalmevel.ebuilder.form.fieldinterface.bean.FileFieldSpan;
import com.zalmevel.ebuilder.form.fileright.FunctionTypeEnum;
import com.zalmevel.ebuilder.form.fileright.PermissionCustomParam;
import com.zalmevel.ebuilder.form.fileright.util.FileRightSecretKeyUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FileFieldUtil {
    private static final Logger log = LoggerFactory.getLogger(FileFieldUtil.class);

    @Autowired
    private SysConfigUtil sysConfigUtil;

    @Autowired
    private FileRightSecretKeyUtil fileRightSecretKeyUtil;

    @Deprecated
    public String buildFilePermissionCustomParam(String dataId) {
        // Uses "-1" as the field id and a null appId, which getAppId turns into "defaultAppId".
        return buildFilePermissionCustomParam(dataId, "-1", null);
    }

    @Deprecated
    public String buildFilePermissionCustomParam(String dataId, String fieldId) {
        return buildFilePermissionCustomParam(dataId, fieldId, null);
    }

    public String buildFilePermissionCustomParam(String dataId, String fieldId, String appId) {
        JSONObject customParam = new JSONObject();
        customParam.put("dataId", dataId);
        customParam.put("field", fieldId);
        customParam.put("appId", getAppId(appId));
        String customParamStr = JSONObject.toJSONString(customParam);
        // customStr stays null only if encoding fails; the Java platform always supports UTF-8, so
        // the catch is not expected to run.
        String customStr = null;
        try {
            //URL编码
            customStr = URLEncoder.encode(customParamStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("url编码异常：", e);
        }
        return customStr;
    }

    private static String getAppId(String appId) {
        // Empty or "-1" becomes "defaultAppId" and any other value passes through; e.g. "-1" gives
        // "defaultAppId" and "12" gives "12".
        if (Util.isEmpty(appId) ||  Util.equals("-1", appId)) {
            appId = "defaultAppId";
        }
        return appId;
    }

    /**
     * Unlike the three-argument overload, this one adds objId through PermissionCustomParam and
     * returns an empty string rather than null if encoding fails.
     */
    public String buildFilePermissionCustomParam(FileFieldParam param) {
        String dataId = param.getDataId();
        String appId = Util.null2String(param.getAppId());
        appId = getAppId(appId);
        String fieldId = param.getFieldId();
        String objId = Util.null2String(param.getObjId());
        PermissionCustomParam customParam = new PermissionCustomParam();
        customParam.setDataId(dataId);
        customParam.setFieldId(fieldId);
        customParam.setAppId(appId);
        customParam.setObjId(objId);
        String customParamStr = JSONObject.toJSONString(customParam);
        String customStr = "";
        try {
            customStr = URLEncoder.encode(customParamStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("url编码异常：", e);
        }
        return customStr;
    }

    public String buildTokenCustomParam(FileFieldParam param, SimpleEmployee user, FileRight fileRight) {
        String fileId = param.getFileId();
        PermissionCustomParam customParam = new PermissionCustomParam();
        // The token is derived from the file id, the employee id and the FileRight. The appId
        // below is not passed through getAppId, so "-1" stays "-1" here.
        customParam.setSecretKey(fileRightSecretKeyUtil.generateToken(fileId, user.getEmployeeId(), fileRight,null));
        customParam.setFunction(FunctionTypeEnum.secretKey);
        customParam.setAppId(Util.null2String(param.getAppId()));
        String customParamStr = JSONObject.toJSONString(customParam);
        String customStr = "";
        try {
            //URL编码
            customStr = URLEncoder.encode(customParamStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("url编码异常：", e);
        }
        return customStr;
    }

    public String buildSystemFilePermissionParam(String appId) {
        String result = "";
        // Yields module=ebuilderform&authModule=ebuilderform&appId=<normalised
        // appId>&customParam=<encoded {"function":"system"}>; if encoding fails the result stays
        // empty.
        String formatStr = "%s=%s&%s=%s&%s=%s&%s=%s";
        JSONObject customParam = new JSONObject();
        String module = "ebuilderform";
        String authModule = "ebuilderform";
        customParam.put("function", "system");
        String customParamStr = JSONObject.toJSONString(customParam);
        //URL编码
        try {
            customParamStr = URLEncoder.encode(customParamStr, "UTF-8");
            result = String.format(formatStr, "module", module, "authModule", authModule, "appId", getAppId(appId), "customParam", customParamStr);
        } catch (UnsupportedEncodingException e) {
            log.error("url编码异常：", e);
        }
        return result;
    }


    public String addSystemFilePermissionParam(String url, String appId) {
        if (Util.isNotEmpty(url)) {
            String params = buildSystemFilePermissionParam(appId);
            // Uses "?" when the url has no query yet and "&" otherwise; e.g. "/a" becomes
            // "/a?module=..." and "/a?x=1" becomes "/a?x=1&module=...". An empty url is returned
            // unchanged.
            if (!url.contains("?")) {
                return url + "?" + params;
            }
            return url + "&" + params;
        }
        return url;
    }

    public String getPreviewImgSrc(Long fileId, Long appId) {
        // Unlike the static builders below, this URL is prefixed with the host URL from
        // SysConfigUtil and uses the /papi path.
        final String uri = "/papi/file/preview?type=imgs&fileId=%s&appId=%s";
        return sysConfigUtil.getHostUrl() + String.format(uri,fileId, getAppId(Util.null2String(appId)));

    }

    public JSONObject buildFileFieldSpanJSON(final FileFieldParam param, final FileFileResultEnum... fileFieldSpans) {
        // The customParam is always the objId-bearing PermissionCustomParam form, never the token
        // form.
        String customParam = buildFilePermissionCustomParam(param);
        FileFieldSpan fileFieldSpan = buildFileFieldSpan(param, customParam, fileFieldSpans);
        return fileFieldSpan.toJSONObject();
    }

    /**
     * 构建带token的fileFieldSpan
     *
     * @param user
     * @param fieldRight
     * @param param
     * @param fileFieldSpans
     * @return
     */
    public FileFieldSpan buildTokenFileFieldSpan(final SimpleEmployee user, FileRight fieldRight, final FileFieldParam param, final FileFileResultEnum... fileFieldSpans) {
        // Same span as the other builders, but every URL carries the secret-key token as its
        // customParam.
        return buildFileFieldSpan(param, buildTokenCustomParam(param, user, fieldRight), fileFieldSpans);
    }

    /**
     * 构建
     *
     * @param param
     * @param needCustomParam 是否需要构建customParam
     * @param fileFieldSpans
     * @return
     */
    public JSONObject buildFileFieldSpanJSON(final FileFieldParam param, boolean needCustomParam, final FileFileResultEnum... fileFieldSpans) {
        String filePermissionCustomParam = "";
        if (needCustomParam) {
            // When needCustomParam is false, the empty string makes the URL builders leave out the
            // customParam query part.
            filePermissionCustomParam = this.buildFilePermissionCustomParam(param);
        }
        return buildFileFieldSpan(param, filePermissionCustomParam, fileFieldSpans).toJSONObject();
    }


    public FileFieldSpan buildFileFieldSpan(final FileFieldParam param, String filePermissionCustomParam, final FileFileResultEnum... fileFieldSpans) {
        // No selection means every property is filled; each block below repeats this same "empty
        // or contains" check.
        Set<FileFileResultEnum> enumSet = Util.isEmpty(fileFieldSpans) ? new HashSet<>() : Arrays.stream(fileFieldSpans).collect(Collectors.toSet());
        String componentKey = param.getComponentKey();
        String fileId = param.getFileId();
        // Replaces the literal "$|$，$|$" (full-width comma inside) with an ordinary comma before
        // the name is used for picture detection, the extension and the name. getFileName must not
        // return null.
        String fileName = param.getFileName().replaceAll("\\$\\|\\$，\\$\\|\\$", ",");
        String fieldId = param.getFieldId();
        String appId = Util.null2String(param.getAppId());
        FileFieldSpan fileFieldSpan = new FileFieldSpan();
        if (Util.isEmpty(enumSet)
                || enumSet.contains(FileFileResultEnum.src)) {
            // A picture component, or a file name with a known image extension, gets the image
            // preview URL; anything else gets the generic preview URL.
            if (ComponentKeyAndDesc.isPicField(componentKey) || PictureValidator.isPicture(fileName)) {
                fileFieldSpan.setSrc(buildImgSrc(fileId, fieldId, filePermissionCustomParam, appId));
            } else {
                fileFieldSpan.setSrc(buildFileSrc(fileId, fieldId, filePermissionCustomParam, appId));
            }
        }


        if (Util.isEmpty(enumSet)
                || enumSet.contains(FileFileResultEnum.fileExtendName)) {
            // Audio record and signature components get the fixed extensions mp3 and png, whatever
            // the file name says.
            if (ComponentKeyAndDesc.AudioRecord.getComponentKey().equals(param.getComponentKey())) {
                fileFieldSpan.setFileExtendName("mp3");
            } else if (ComponentKeyAndDesc.SignatureComponent.getComponentKey().equals(param.getComponentKey())) {
                fileFieldSpan.setFileExtendName("png");
            } else {
                try {
                    // With no dot, lastIndexOf returns -1, so the whole name becomes the
                    // extension; e.g. "report.PDF" gives "PDF" and "README" gives "README". Case
                    // is kept.
                    final String fileExtendName = fileName.substring(fileName.lastIndexOf(".") + 1);
                    fileFieldSpan.setFileExtendName(fileExtendName);
                } catch (Exception e) {
                    log.error("文件拓展名获取失败", e);
                }
            }
        }
        if (Util.isEmpty(enumSet)
                || enumSet.contains(FileFileResultEnum.downloadSrc)) {
            fileFieldSpan.setDownloadSrc(buildDownloadSrc(fileId, fieldId, filePermissionCustomParam, appId));
        }
        if (Util.isEmpty(enumSet)
                || enumSet.contains(FileFileResultEnum.id)) {
            fileFieldSpan.setId(fileId);
        }
        if (Util.isEmpty(enumSet)
                || enumSet.contains(FileFileResultEnum.type)) {
            fileFieldSpan.setType(componentKey);
        }
        if (Util.isEmpty(enumSet)
                || enumSet.contains(FileFileResultEnum.name)) {
            fileFieldSpan.setName(fileName);
        }
        return fileFieldSpan;
    }


    /**
     * 构建文件下载地址
     *
     * @param fileId
     * @return
     */
    public static String buildDownloadSrc(String fileId, String fieldId, String filePermissionCustomParam, String appId) {
        final String downloadProjectFields = "/api/file/remotedownload/%s/download/true?module=ebuilderform&authModule=ebuilderform&source=form%s%s&appId=%s";
        // The fieldId and customParam parts are left out when empty; e.g. fileId "5", fieldId "9",
        // no customParam and appId "-1" give
        // ".../remotedownload/5/download/true?module=ebuilderform&authModule=ebuilderform&source=form&fieldId=9&appId=defaultAppId".
        final String fileIdStr = Util.isEmpty(fieldId) ? "" : "&fieldId=" + fieldId;
        appId = getAppId(appId);
        return String.format(downloadProjectFields, fileId, fileIdStr, Util.isEmpty(filePermissionCustomParam) ? "" : "&customParam=" + filePermissionCustomParam, appId);
    }

    /**
     * 构建文件预览地址
     *
     * @param fileId
     * @return
     */
    public static String buildFileSrc(String fileId, String fieldId, String filePermissionCustomParam, String appId) {
        appId = getAppId(appId);
        // Same query layout as the download URL, but fileId is passed as a query parameter instead
        // of a path segment.
        final String previewProject = "/api/file/preview?fileId=%s&module=ebuilderform&authModule=ebuilderform&source=form%s%s&appId=%s";
        final String fileIdStr = Util.isEmpty(fieldId) ? "" : "&fieldId=" + fieldId;
        return String.format(previewProject, fileId, fileIdStr, Util.isEmpty(filePermissionCustomParam) ? "" : "&customParam=" + filePermissionCustomParam, appId);
    }

    /**
     * 构建图片预览地址
     *
     * @param fileId
     * @return
     */
    public static String buildImgSrc(String fileId, String fieldId, String filePermissionCustomParam, String appId) {
        appId = getAppId(appId);
        // Differs from buildFileSrc only by the added type=imgs parameter.
        final String previewProject = "/api/file/preview?fileId=%s&module=ebuilderform&authModule=ebuilderform&type=imgs&source=form%s%s&appId=%s";
        final String fileIdStr = Util.isEmpty(fieldId) ? "" : "&fieldId=" + fieldId;
        return String.format(previewProject, fileId, fileIdStr, Util.isEmpty(filePermissionCustomParam) ? "" : "&customParam=" + filePermissionCustomParam, appId);
    }



    /**
     * Each constant names one FileFieldSpan property that buildFileFieldSpan may fill.
     */
    public static enum FileFileResultEnum {
        id, name, type, fileExtendName, src, downloadSrc;
    }
    /**
     * 判断是否是图片文件
     *
     * @param pInput
     * @return
     */
    @Deprecated
    public static boolean isPicture(String pInput) {
        try {
            if (StringUtils.isEmpty(pInput)) {
                return false;
            }
            // 文件类型
            String tmpName = pInput.substring(pInput.lastIndexOf(".") + 1, pInput.length());
            String[][] imgeArray = {{"bmp", "0"}, {"dib", "1"}, {"gif", "2"},
                    {"jfif", "3"}, {"jpe", "4"}, {"jpeg", "5"}, {"jpg", "6"},
                    {"png", "7"}, {"tif", "8"}, {"tiff", "9"}, {"ico", "10"}};
            for (int i = 0; i < imgeArray.length; i++) {
                if (imgeArray[i][0].equals(tmpName.toLowerCase())) {
                    return true;
                }
            }
            return false;
        } catch (Exception err) {
            // Any exception during the check counts as "not a picture".
            return false;
        }
    }


}
