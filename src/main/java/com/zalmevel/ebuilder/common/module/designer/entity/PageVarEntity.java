/*
 * Describes one variable declared for a page or an app: its key, type, description with an
 * optional label id, default value, and a link given by a reference type and id. Plain accessors
 * hold each field. The static build method fills all of them in one call and resets the inherited
 * delete type.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.enums.RefType;

import io.swagger.annotations.ApiModelProperty;

public class PageVarEntity extends BaseEntity {

    /**
     * 变量标识
     */
    @ApiModelProperty(name = "varName", dataType = "String", value = "变量标识")
    private String varKey;

    /**
     * 类型
     */
    @ApiModelProperty(name = "varType", dataType = "String", value = "变量类型")
    private String varType;

    /**
     * 描述
     */
    @ApiModelProperty(name = "varDesc", dataType = "String", value = "变量描述")
    private String varDesc;

    /**
     * 描述多语言id
     */
    @ApiModelProperty(name = "varDescLabelId", dataType = "Long", value = "变量描述多语言id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long varDescLabelId;

    /**
     * 默认值
     */
    @ApiModelProperty(name = "defVal", dataType = "String", value = "默认值")
    private String defVal;

    /**
     * 关联类型
     */
    @ApiModelProperty(name = "refType", dataType = "RefType", value = "关联类型")
    private RefType refType;

    /**
     * 关联id
     */
    @ApiModelProperty(name = "refId", dataType = "Long", value = "关联id")
    private Long refId;

    /**
     * Swagger documents this field as varName, but Jackson still names the JSON property varKey,
     * after the getter.
     */
    public String getVarKey() {
        return varKey;
    }

    public void setVarKey(String varKey) {
        this.varKey = varKey;
    }

    public String getVarType() {
        return varType;
    }

    public void setVarType(String varType) {
        this.varType = varType;
    }

    public String getVarDesc() {
        return varDesc;
    }

    public void setVarDesc(String varDesc) {
        this.varDesc = varDesc;
    }

    /**
     * Only this Long is written to JSON as a string; refId has no ToStringSerializer and is
     * written as a number.
     */
    public Long getVarDescLabelId() {
        return varDescLabelId;
    }

    public void setVarDescLabelId(Long varDescLabelId) {
        this.varDescLabelId = varDescLabelId;
    }

    public String getDefVal() {
        return defVal;
    }

    public void setDefVal(String defVal) {
        this.defVal = defVal;
    }

    public RefType getRefType() {
        return refType;
    }

    public void setRefType(RefType refType) {
        this.refType = refType;
    }

    public Long getRefId() {
        return refId;
    }

    public void setRefId(Long refId) {
        this.refId = refId;
    }

    /**
     * Sets id, key, type, description, default value, reference type and reference id exactly as
     * given, with the label id as the only filtered argument.
     */
    public static PageVarEntity build(Long id, String varKey, String varType, String varDesc,Long varDescLabelId, String defVal, RefType refType, Long refId) {
        PageVarEntity entity = new PageVarEntity();
        entity.setId(id);
        entity.setVarKey(varKey);
        entity.setVarType(varType);
        entity.setVarDesc(varDesc);
        // A null or -1 label id means no label and leaves varDescLabelId null; e.g. passing -1L
        // gives getVarDescLabelId() == null, while 42L is stored as 42.
        if (varDescLabelId!=null && varDescLabelId!=-1){
            entity.setVarDescLabelId(varDescLabelId);
        }
        entity.setDefVal(defVal);
        entity.setRefType(refType);
        entity.setRefId(refId);
        // Every built entity leaves with delete type 0, whatever the inherited default is.
        entity.setDeleteType(0);

        return entity;
    }
}
