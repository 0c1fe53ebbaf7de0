/*
 * Maps rows of table ebuilder_conflict_config through MyBatis-Plus. Each @TableField names the
 * column for its field, and extending Model lets an instance run ActiveRecord-style calls such as
 * insert or updateById on itself. The getters and setters are plain pass-throughs.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.activerecord.Model;

import java.io.Serializable;

@TableName("ebuilder_conflict_config")
public class EbuilderConflictConfig extends Model<EbuilderConflictConfig> implements Serializable {
    @TableField("id")
    private Long id;

    @TableField("ietype")
    private String ietype;

    @TableField("subcategory")
    private String subcategory;

    @TableField("table_check")
    private String tableCheck;

    @TableField("column_check")
    private String columnCheck;

    /**
     * exist = false tells MyBatis-Plus that this member has no column, so it is left out of the
     * SQL the framework generates.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIetype() {
        return ietype;
    }

    public void setIetype(String ietype) {
        this.ietype = ietype;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getTableCheck() {
        return tableCheck;
    }

    public void setTableCheck(String tableCheck) {
        this.tableCheck = tableCheck;
    }

    public String getColumnCheck() {
        return columnCheck;
    }

    public void setColumnCheck(String columnCheck) {
        this.columnCheck = columnCheck;
    }
}
