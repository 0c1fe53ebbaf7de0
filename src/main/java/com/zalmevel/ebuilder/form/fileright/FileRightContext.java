/*
 * Holds the state of one file permission check: the request inputs, the custom parameter decoded
 * from otherParam, the current employee looked up at construction, and the growing map of allowed
 * operations. Each process in FileRightHandler's chain merges its findings through putResut, where
 * a grant that is already true can't be withdrawn by a later process. Exceptions thrown by
 * processes are appended to errorContext. In test mode, each caller's partial result is kept in
 * resultDetail so that saveRequestInfo can log it.
 */
package com.zalmevel.ebuilder.form.fileright;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.utils.Base64Util;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.eteams.file.client.constant.FileOpType;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileRightContext {
    private static final Logger logger = LoggerFactory.getLogger(FileRightContext.class);

    private final Long fileId;

    private final Long refId;

    private final Long currentEmployeeId;

    private final String tenantKey;

    private final Map<String, Object> otherParam;

    private final PermissionCustomParam customParam;

    private final Integer fileRightLevel;

    private final Boolean enableSecretKey;

    /**
     * Merged answer, where true means allowed. Through putResut, a key only ever moves from false
     * or absent to true, never back.
     */
    private final Map<FileOpType, Boolean> result;

    /**
     * Per-process partial results keyed by the caller's class name, filled only when the custom
     * parameter's test value is "test".
     */
    private final Map<String, Map<FileOpType, Boolean>> resultDetail;

    /**
     * Collects the stack traces of processes that threw. Non-empty text makes saveRequestInfo
     * store this text instead of the result.
     */
    private final StringBuilder errorContext;

    private final SimpleEmployee curUser;

    /**
     * Set lazily by AbsFileRightProcess.getFileObjWithContent; volatile, so a value written by one
     * thread is seen by others.
     */
    private volatile FileObj fileObj;

    public FileRightContext(Long fileId,
                            Long refId,
                            Long currentEmployeeId,
                            String tenantKey,
                            Map<String, Object> otherParam,
                            Integer fileRightLevel,
                            Boolean enableSecretKey) {
        this.fileId = fileId;
        this.refId = refId;
        this.currentEmployeeId = currentEmployeeId;
        this.tenantKey = tenantKey;
        this.otherParam = otherParam;
        // Must come after the otherParam assignment, because buildCustomParam reads that field;
        // otherParam therefore must not be null.
        this.customParam = buildCustomParam();
        this.result = new HashMap<>();
        // Baseline denials for six operations, so getResult reports them even if no process
        // answers.
        result.put(FileOpType.download, Boolean.FALSE);
        result.put(FileOpType.edit, Boolean.FALSE);
        result.put(FileOpType.preview, Boolean.FALSE);
        result.put(FileOpType.delete, Boolean.FALSE);
        result.put(FileOpType.rename, Boolean.FALSE);
        result.put(FileOpType.reupload, Boolean.FALSE);
        this.fileRightLevel = fileRightLevel;
        this.enableSecretKey = enableSecretKey;
        this.resultDetail = new HashMap<>();
        this.errorContext = new StringBuilder();
        // Resolves the employee once here, so every process in the chain shares the same lookup.
        this.curUser= UserUtils.getEmployee(currentEmployeeId, tenantKey);
    }

    /**
     * Reads otherParam's customParam entry as JSON, and an empty value gives a default
     * PermissionCustomParam. A value starting with base64: has that 7-character prefix removed and
     * the remainder decoded before parsing.
     */
    private PermissionCustomParam buildCustomParam() {
        String customParamRaw = Util.null2String(otherParam.get("customParam"));
        PermissionCustomParam customParam = new PermissionCustomParam();
        if (Util.isEmpty(customParamRaw)) {
            return customParam;
        }
        if (customParamRaw.startsWith("base64:")) {
            customParamRaw = customParamRaw.substring(7, customParamRaw.length());
            customParamRaw = Base64Util.decode(customParamRaw);
        }

        customParam = JSONObject.parseObject(customParamRaw, PermissionCustomParam.class);
        return customParam;
    }

    /**
     * Returns a copy, so callers can't change the merged result.
     */
    public Map<FileOpType, Boolean> getResult() {
        return new HashMap<>(result);
    }

    /**
     * Merges one process's answer. Null values are skipped, and a key that is already true stays
     * true; otherwise the new value replaces the old one. For example, preview false merged with
     * true becomes true, and a later false keeps it true.
     */
    public void putResut(Map<FileOpType, Boolean> customResult) {
        String test = customParam.getTest();
        if (Util.equals(test, "test")) {
            // Index 2 is the frame that called putResut, above getStackTrace and putResut itself,
            // so resultDetail is keyed by the calling process class.
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            StackTraceElement stackTraceElement = stackTrace[2];
            String className = stackTraceElement.getClassName();
            resultDetail.put(className, customResult);
        }
        for (Map.Entry<FileOpType, Boolean> entry : customResult.entrySet()) {
            FileOpType key = entry.getKey();
            Boolean curResult = entry.getValue();
            if (Util.isEmpty(curResult)) {
                continue;
            }
            if (!Util.isEmpty(result.get(key)) && result.get(key)) {
                continue;
            }
            result.put(key, curResult);
        }
    }

    public Long getFileId() {
        return fileId;
    }

    public Long getRefId() {
        return refId;
    }

    public Long getCurrentEmployeeId() {
        return currentEmployeeId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public Map<String, Object> getOtherParam() {
        return otherParam;
    }

    public PermissionCustomParam getCustomParam() {
        return customParam;
    }

    public Integer getFileRightLevel() {
        return fileRightLevel;
    }

    public Boolean getEnableSecretKey() {
        return enableSecretKey;
    }

    public Map<String, Map<FileOpType, Boolean>> getResultDetail() {
        return resultDetail;
    }

    public StringBuilder getErrorContext() {
        return errorContext;
    }

    public SimpleEmployee getCurUser() {
        return curUser;
    }

    void setFileObj(final FileObj fileObj) {
        this.fileObj = fileObj;
    }

    FileObj getFileObj() {
        return fileObj;
    }
}
