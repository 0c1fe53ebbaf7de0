/*
 * Maps one row of table ebdf_template_field to an object that ties an object, a list layout and a
 * field together, with an enable flag, a display order, a data source type, a data operation type
 * and a required flag. The fields marked exist = false are not table columns: MyBatis-Plus leaves
 * them out of its generated SQL, so they only carry values set by other code, for example to be
 * sent out as JSON. The Long ids are written to JSON as strings, so that JavaScript clients do not
 * lose precision on values above 2^53.
 */
package com.zalmevel.ebuilder.form.base.dao.obj.po;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.component.util.IntegerBooleanTypeHandler;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataType;

import java.io.Serializable;

import org.apache.ibatis.type.JdbcType;

/**
 * When this object is written to JSON, null properties are left out. When it is read from JSON,
 * properties that have no matching field are ignored rather than causing an error. The table name
 * maps the class to ebdf_template_field for MyBatis-Plus.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@TableName(value = "ebdf_template_field")
public class TemplateFieldPO extends EBBaseEntity implements Serializable {

    /**
     *  对象ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    /**
     * 列表布局ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    /**
     * 字段ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;
    /**
     * 是否开启：1开启0不开启
     */
    private Integer fieldEnable;
    /**
     * 顺序
     */
    private Integer fieldOrder;
    /**
     * 数据源类型
     */
    private DataType dataType;

    /**
     * 数据操作类型
     */
    private DataOperateType dataOperateType;

    /**
     * 第三方标识
     */
    @TableField(exist = false)
    private Integer thirdPartyFlag;
    /**
     * 字段名称
     */
    @TableField(exist = false)
    private String fieldName;
    /**
     * 子表名称
     */
    @TableField(exist = false)
    private String subFormName;
    /**
     * 字段所在的子表对象的ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @TableField(exist = false)
    private Long subFormId;

    /**
     * The column is declared as INTEGER, and IntegerBooleanTypeHandler converts between that
     * integer and this Boolean on both reads and writes.
     */
    @TableField(jdbcType = JdbcType.INTEGER,typeHandler = IntegerBooleanTypeHandler.class)
    private Boolean required;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public Integer getFieldEnable() {
        return fieldEnable;
    }

    public void setFieldEnable(Integer fieldEnable) {
        this.fieldEnable = fieldEnable;
    }

    public Integer getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(Integer fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public DataOperateType getDataOperateType() {
        return dataOperateType;
    }

    public void setDataOperateType(DataOperateType dataOperateType) {
        this.dataOperateType = dataOperateType;
    }

    /**
     * This value and the three properties after it have no column of their own, so insert and
     * update calls through MyBatis-Plus do not persist them.
     */
    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getSubFormName() {
        return subFormName;
    }

    public void setSubFormName(String subFormName) {
        this.subFormName = subFormName;
    }

    /**
     * The value is written to JSON as a string, like the other Long ids, but it is not stored in
     * ebdf_template_field.
     */
    public Long getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId;
    }

    /**
     * The return type is the Boolean wrapper, so it is null when neither the column nor the setter
     * supplied a value, and unboxing it to boolean would then throw.
     */
    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }
}
