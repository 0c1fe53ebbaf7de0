/*
 * Maps a system field code to a form field id within one form and tenant, as a Serializable record
 * whose null properties Jackson leaves out of its output. The annotated getters write the id and
 * objId Longs to JSON as strings.
 */
package com.zalmevel.ebuilder.form.base.entity.field;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

/**
 * 系统字段和表单字段映射表
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FieldMap implements Serializable {

    /**
     * Fixed serial version keeps serialized instances readable after the class changes; altering
     * it makes previously serialized data fail to load.
     */
    private static final long serialVersionUID = 3564747117023463549L;

    /**
     * 主键ID
     */
    private Long id;

    /**
     * 企业号
     */
    private String tenantKey;

    /**
     * 表单id
     */
    private Long objId;

    /**
     * 系统字段code
     */
    private String systemFieldId;

    /**
     * 表单字段id
     */
    private Long formFieldId;

    /**
     * Lets Jackson and similar tools create an empty instance before filling it through the
     * setters.
     */
    public FieldMap() {

    }

    /**
     * Arguments follow field order, id, tenantKey, objId, systemFieldId, formFieldId; the three
     * Long parameters are easy to swap by mistake.
     */
    public FieldMap(Long id, String tenantKey, Long objId, String systemFieldId, Long formFieldId) {
        this.id = id;
        this.tenantKey = tenantKey;
        this.objId = objId;
        this.systemFieldId = systemFieldId;
        this.formFieldId = formFieldId;
    }

    /**
     * Written as a JSON string because JavaScript numbers lose precision above 2^53, which large
     * Long ids can exceed.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    @JsonSerialize(using = ToStringSerializer.class)
    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getSystemFieldId() {
        return systemFieldId;
    }

    public void setSystemFieldId(String systemFieldId) {
        this.systemFieldId = systemFieldId;
    }

    public Long getFormFieldId() {
        return formFieldId;
    }

    @JsonSerialize(using = ToStringSerializer.class)
    public void setFormFieldId(Long formFieldId) {
        this.formFieldId = formFieldId;
    }

}
