/*
 * Extends SimpleItem with option metadata: fieldId, dataId, objId and parentId, optionType,
 * archive text, fileId and a style config. Null properties are dropped from JSON, and the three
 * Long ids are written as strings, so a parentId of 42 serializes as "42".
 */
package com.zalmevel.ebuilder.form.client.entity.list;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SimpleOption extends SimpleItem {
    private static final long serialVersionUID = -7994315691037487764L;

    /**
     * Already a String, unlike the Long ids, so it needs no string serializer.
     */
    private String fieldId;
    private Long dataId;
    private Long objId;
    private Long parentId;
    private String optionType;
    private String archive;
    /**
     * Uses the fully qualified type because OptionStyleConfig belongs to a different class also
     * named SimpleOption, which this class's own name would otherwise shadow.
     */
    private com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig styleConfig;
    private String fileId;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * The serializer sits on the getter, so the string form applies when Jackson writes the
     * property.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    @JsonSerialize(using = ToStringSerializer.class)
    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    @JsonSerialize(using = ToStringSerializer.class)
    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getOptionType() {
        return this.optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig getStyleConfig() {
        return this.styleConfig;
    }

    public void setStyleConfig(com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig styleConfig) {
        this.styleConfig = styleConfig;
    }

    public String getArchive() {
        return this.archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
