/*
 * Holds the same five fields as IdMappingRecordDTO (source, export and import values, version and
 * processing mode) as a mutable bean with plain accessors and no validation. Unlike that class it
 * is not Serializable, and @Deprecated makes the compiler warn wherever it is used.
 */
package com.zalmevel.ebuilder.common.installer.dto;

@Deprecated
public class IeUpdateInfoDTO {

    /**
     * 源ID
     */
    private Object sourceId;

    /**
     * 导出时对应ID
     */
    private Object exportId;

    /**
     * 导入时对应ID
     */
    private Object importId;

    /**
     * 版本信息
     */
    private Integer versionInfo;

    /**
     * 处理模式
     */
    private Integer processMode;

    /**
     * Returns the stored reference unchanged and typed as Object, so callers must cast it to the
     * type they set.
     */
    public Object getSourceId() {
        return sourceId;
    }

    public void setSourceId(Object sourceId) {
        this.sourceId = sourceId;
    }

    public Object getExportId() {
        return exportId;
    }

    public void setExportId(Object exportId) {
        this.exportId = exportId;
    }

    public Object getImportId() {
        return importId;
    }

    public void setImportId(Object importId) {
        this.importId = importId;
    }

    public Integer getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(Integer versionInfo) {
        this.versionInfo = versionInfo;
    }

    public Integer getProcessMode() {
        return processMode;
    }

    public void setProcessMode(Integer processMode) {
        this.processMode = processMode;
    }
}
