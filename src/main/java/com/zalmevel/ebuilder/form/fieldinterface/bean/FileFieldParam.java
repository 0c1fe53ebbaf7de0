/*
 * Carries the ids that identify a stored file and the field, record, app and form it belongs to.
 * Only getters are exposed, so values are fixed once a constructor or buildVformParam has run.
 */
package com.zalmevel.ebuilder.form.fieldinterface.bean;

import com.zalmevel.ebuilder.form.common.utils.Util;

public class FileFieldParam {
    /**
     * 比如:附件类型,图片类型,签名字段等都有可能用到
     */
    private String componentKey;

    /**
     * 数据ID
     */
    private String dataId;

    private String fileId;
    private String fileName;
    /**
     * 字段ID
     */
    private String fieldId;
    /**
     * 应用ID
     */
    private Long appId;
    /**
     * 表单ID
     */
    private Long objId;

    /**
     * Private; reached only through buildVformParam, which fills the fields directly.
     */
    private FileFieldParam() {

    }

    /**
     * Leaves appId and objId null.
     */
    @Deprecated
    public FileFieldParam(String componentKey, String dataId, String fileId, String fileName, String fieldId) {
        this.componentKey = componentKey;
        this.dataId = dataId;
        this.fileId = fileId;
        this.fileName = fileName;
        this.fieldId = fieldId;
    }

    /**
     * Leaves objId null.
     */
    public FileFieldParam(String componentKey, String dataId, String fileId, String fileName, String fieldId,
            Long appId) {
        this.componentKey = componentKey;
        this.dataId = dataId;
        this.fileId = fileId;
        this.fileName = fileName;
        this.fieldId = fieldId;
        this.appId = appId;
    }

    public FileFieldParam(String componentKey, String dataId, String fileId, String fileName, String fieldId,
            Long appId, Long objId) {
        this.componentKey = componentKey;
        this.dataId = dataId;
        this.fileId = fileId;
        this.fileName = fileName;
        this.fieldId = fieldId;
        this.appId = appId;
        this.objId = objId;
    }

    /**
     * Sets only fileId, fileName and appId; componentKey, dataId, fieldId and objId stay null, so
     * code reading a vform param cannot rely on them.
     */
    public static FileFieldParam buildVformParam(Long fileId, String fileName, Long appId) {
        FileFieldParam fileFieldParam = new FileFieldParam();
        // Converts the numeric id to the String form that the constructors take.
        fileFieldParam.fileId = Util.null2String(fileId);
        fileFieldParam.appId = appId;
        fileFieldParam.fileName = fileName;
        return fileFieldParam;
    }

    public String getComponentKey() {
        return componentKey;
    }

    public String getDataId() {
        return dataId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFieldId() {
        return fieldId;
    }

    public Long getAppId() {
        return appId;
    }

    public Long getObjId() {
        return objId;
    }
}
