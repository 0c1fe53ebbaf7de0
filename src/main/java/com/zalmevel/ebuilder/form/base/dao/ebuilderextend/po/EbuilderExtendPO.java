/*
 * Maps a row of the ebdf_obj_action table through MyBatis-Plus @TableName and adds to the
 * EBBaseEntity base a module id, a form id, a class path and an integer category, each with a
 * plain getter and setter. Jackson writes both Long ids as JSON strings through
 * ToStringSerializer.
 */
package com.zalmevel.ebuilder.form.base.dao.ebuilderextend.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

import java.io.Serializable;

/**
 * 自定义操作
 */
@TableName("ebdf_obj_action")
public class EbuilderExtendPO  extends EBBaseEntity implements Serializable{
    /**
     * 模块ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 表单id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long formId;

    /**
     * 类路径
     */
    private String classPath;

    /**
     * 扩展分类
     */
    private Integer methodType;

    /**
     * Returns the raw Long; the string form appears only when Jackson serializes the property,
     * which keeps values above 2^53 exact for JavaScript clients.
     */
    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public Integer getMethodType() {
        return methodType;
    }

    public void setMethodType(Integer methodType) {
        this.methodType = methodType;
    }
}
