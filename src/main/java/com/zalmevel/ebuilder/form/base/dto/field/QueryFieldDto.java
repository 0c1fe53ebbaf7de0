/*
 * Serializable request bean for querying a form's published fields: the object, the format type,
 * whether to include subtable fields, the caller's employee, tenant and language, public brand
 * variables, extra component types and a module. Two getters do more than return their field: the
 * employee id falls back to -1, and publicFieldDto is created on first read.
 */
package com.zalmevel.ebuilder.form.base.dto.field;

import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;

import java.io.Serializable;
import java.util.Set;

/**
 * 查询发布字段dto
 */
public class QueryFieldDto implements Serializable {

    /**
     * 表单id
     */
    private Long objId;

    /**
     * 格式化类型：解析/设计
     */
    private String formatType;

    /**
     * 是否需要查询子表字段
     * 返回所有下级字段
     */
    private Boolean needChild;

    /**
     * 当前用户
     */
    private Long employeeId;

    /**
     * 租户key
     */
    private String tenantKey;
    /**
     * The accessors keep the lowercase id, so the bean property is languageid. It stays null when
     * unset.
     */
    private Integer languageid;

    /**
     * 品牌公共变量
     */
    private PublicFieldDto publicFieldDto;

    /**
     * 需要填充的其他额外的组件类型
     */
    private Set<String> extraComponentKeys;

    private String module;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public Boolean getNeedChild() {
        return needChild;
    }

    public void setNeedChild(Boolean needChild) {
        this.needChild = needChild;
    }

    public Long getEmployeeId() {
        // Returns -1 rather than null, so callers that unbox never hit a null; for example, an
        // unset employee reads as -1L. The ternary is typed long and then boxed, and the field
        // itself stays null.
        return employeeId == null ? -1 : employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Integer getLanguageid() {
        return languageid;
    }

    public void setLanguageid(Integer languageid) {
        this.languageid = languageid;
    }

    public PublicFieldDto getPublicFieldDto() {
        // Stores a new empty PublicFieldDto on first read, so this getter never returns null and
        // changes made to the returned object stay attached to this DTO. A null passed to the
        // setter is replaced on the next read.
        if (publicFieldDto == null) {
            this.setPublicFieldDto(new PublicFieldDto());
        }

        return publicFieldDto;
    }

    public void setPublicFieldDto(PublicFieldDto publicFieldDto) {
        this.publicFieldDto = publicFieldDto;
    }

    /**
     * Unlike publicFieldDto, this set gets no default and may be null.
     */
    public Set<String> getExtraComponentKeys() {
        return extraComponentKeys;
    }

    public void setExtraComponentKeys(Set<String> extraComponentKeys) {
        this.extraComponentKeys = extraComponentKeys;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
