/*
 * Carries a compact permission record as a Serializable bean for both JSON and Java serialization:
 * its id, the owning package name and id, the organization type and id, the object type and code,
 * and a child-right string. Every field is a nullable reference, so any field that was never set
 * is left out of JSON.
 */
package com.zalmevel.ebuilder.form.common.entity.permission;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

import java.io.Serializable;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class SimplePermission extends BaseEntity implements Serializable {

    /**
     * Fixed version id, so serialized instances stay readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 3355465112035463559L;

    /**
     * id
     */
    private Long id;

    /**
     * 包名
     */
    private String belong;

    /**
     * 包id
     */
    private Long belongId;

    /**
     * 组织类型
     * @see OrgType
     */
    private OrgType orgType;

    /**
     * 组织id
     */
    private Long orgId;

    /**
     * 对象类型
     */
    private CodeType codeType;

    /**
     * 对象枚举
     */
    private Code code;

    /**
     * 子访问权限
     */
    private String childRight;

    /**
     * Overrides the inherited accessor, so id is read from this class's own field and written to
     * JSON as a string, keeping 64-bit ids exact for JavaScript clients; a null id is omitted by
     * NON_NULL instead.
     */
    @Override
    @JsonSerialize(using= ToStringSerializer.class)
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getBelong() {
        return belong;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    /**
     * Same string form as getId; because the annotation sits on the getter, it shapes output only.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    public Long getBelongId() {
        return belongId;
    }

    public void setBelongId(Long belongId) {
        this.belongId = belongId;
    }

    public OrgType getOrgType() {
        return orgType;
    }

    public void setOrgType(OrgType orgType) {
        this.orgType = orgType;
    }

    /**
     * The orgId output works the same way as belongId: a string when set, omitted when null.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public CodeType getCodeType() {
        return codeType;
    }

    public void setCodeType(CodeType codeType) {
        this.codeType = codeType;
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public String getChildRight() {
        return childRight;
    }

    public void setChildRight(String childRight) {
        this.childRight = childRight;
    }
}
