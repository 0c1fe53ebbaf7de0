/*
 * Maps one row of the ebuilder_installer_update_record_dt table for MyBatis-Plus, pairing a column
 * key with its original and target values, a class type, a conflict type and a conflict-resolution
 * record. The accessors only copy values in and out, with no checks or defaults.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * Deprecated, so each use outside this class compiles with a deprecation warning. MyBatis-Plus
 * builds its SQL from this table name and the column names in the field annotations, so they must
 * match the schema exactly.
 */
@Deprecated
@TableName("ebuilder_installer_update_record_dt")
public class EbuilderInstallerUpdateRecordDt implements Serializable {

    /**
     * IdType.AUTO leaves the key to the database's auto-increment, so id is left null before an
     * insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    @TableField("rid")
    private Long rid;

    @TableField("column_key")
    private String columnKey;

    @TableField("column_original_value")
    private String columnOriginalValue;

    @TableField("column_target_value")
    private String columnTargetValue;

    /**
     * No fill strategy is declared, so this time is stored only if a caller sets it.
     */
    @TableField("create_time")
    private LocalDateTime createTime;

    @TableField("class_type")
    private String classType;

    /**
     * 冲突类型
     */
    @TableField("conflict_type")
    private String conflictType;

    /**
     * 冲突解决记录
     */
    @TableField("record")
    private String record;

    /**
     * exist = false keeps this constant out of the column mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public String getColumnKey() {
        return columnKey;
    }

    public void setColumnKey(String columnKey) {
        this.columnKey = columnKey;
    }

    public String getColumnOriginalValue() {
        return columnOriginalValue;
    }

    public void setColumnOriginalValue(String columnOriginalValue) {
        this.columnOriginalValue = columnOriginalValue;
    }

    public String getColumnTargetValue() {
        return columnTargetValue;
    }

    public void setColumnTargetValue(String columnTargetValue) {
        this.columnTargetValue = columnTargetValue;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getConflictType() {
        return conflictType;
    }

    public void setConflictType(String conflictType) {
        this.conflictType = conflictType;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }
}
