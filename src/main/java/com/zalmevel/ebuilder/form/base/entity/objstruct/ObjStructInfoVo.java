package com.zalmevel.ebuilder.form.base.entity.objstruct;

import java.io.Serializable;
import java.util.List;

/**
 * Structure of one table in a form and its field list.
 */
public class ObjStructInfoVo implements Serializable {

    private String id;

    private String name;

    private String tag;

    private String tableName;

    private String tableType;

    private String subFormIndex;

    private List<FieldStructInfoVo> fields;

    public ObjStructInfoVo() {

    }

    /**
     * subFormIndex is set to null explicitly, matching the default; tag, tableName, tableType and
     * fields stay null.
     */
    public ObjStructInfoVo(String id, String name) {
        this.id = id;
        this.name = name;
        this.subFormIndex = null;
    }

    /**
     * Leaves tableType null, unlike the four-argument form.
     */
    public ObjStructInfoVo(String id, String name, String subFormIndex) {
        this.id = id;
        this.name = name;
        this.subFormIndex = subFormIndex;
    }

    /**
     * Argument order is id, name, tableType, subFormIndex; all are Strings, so a swap compiles
     * silently.
     */
    public ObjStructInfoVo(String id, String name, String tableType, String subFormIndex) {
        this.id = id;
        this.name = name;
        this.tableType = tableType;
        this.subFormIndex = subFormIndex;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * @param tag the tag to set
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * @return the tableName
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * @param tableName the tableName to set
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * @return the subFormIndex
     */
    public String getSubFormIndex() {
        return subFormIndex;
    }

    /**
     * @param subFormIndex the subFormIndex to set
     */
    public void setSubFormIndex(String subFormIndex) {
        this.subFormIndex = subFormIndex;
    }

    /**
     * @return the fields
     */
    public List<FieldStructInfoVo> getFields() {
        // Null until setFields is called; no constructor fills it.
        return fields;
    }

    /**
     * @param fields the fields to set
     */
    public void setFields(List<FieldStructInfoVo> fields) {
        this.fields = fields;
    }

    /**
     * @return the tableType
     */
    public String getTableType() {
        return tableType;
    }

    /**
     * @param tableType the tableType to set
     */
    public void setTableType(String tableType) {
        this.tableType = tableType;
    }
}
