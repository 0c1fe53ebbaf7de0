/*
 * Describes one list column and, through subColumns, its nested child columns, each a further
 * instance of the same type. Display order, visibility, freeze and preposition settings are plain
 * ints that default to 0, and the three Long ids are written by Jackson as JSON strings.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.List;

/**
 * 列表字段信息
 */
public class ListPersonalListColumnEntity implements Serializable {

    /**
     * As strings, the 64-bit ids keep their exact value in JavaScript clients, whose numbers lose
     * precision above 2^53.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listColumnId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    private String listColumnName;
    /**
     * These are ints, so an unset order or flag reads as 0, not null; no range is checked here.
     */
    private int dspOrder;
    private int isShow;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long subFormId;
    private int freezeChecked;
    private int freezeOrder;
    private int preposition;
    private String subFormName;
    private String fixed;
    /**
     * A String, unlike the three Long ids above.
     */
    private String fieldId;
    /**
     * Null until set, so code walking the tree must stop on null as well as on an empty list;
     * under Java serialization the stored list must itself be Serializable.
     */
    private List<ListPersonalListColumnEntity> subColumns;

    public int getFreezeChecked() {
        return freezeChecked;
    }

    public void setFreezeChecked(int freezeChecked) {
        this.freezeChecked = freezeChecked;
    }

    public int getFreezeOrder() {
        return freezeOrder;
    }

    public void setFreezeOrder(int freezeOrder) {
        this.freezeOrder = freezeOrder;
    }

    public int getPreposition() {
        return preposition;
    }

    public void setPreposition(int preposition) {
        this.preposition = preposition;
    }

    public Long getListColumnId() {
        return listColumnId;
    }

    public void setListColumnId(Long listColumnId) {
        this.listColumnId = listColumnId;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public String getListColumnName() {
        return listColumnName;
    }

    public void setListColumnName(String listColumnName) {
        this.listColumnName = listColumnName;
    }

    public int getDspOrder() {
        return dspOrder;
    }

    public void setDspOrder(int dspOrder) {
        this.dspOrder = dspOrder;
    }

    /**
     * Jackson derives the property name isShow from this getter.
     */
    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public Long getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId;
    }

    public String getSubFormName() {
        return subFormName;
    }

    public void setSubFormName(String subFormName) {
        this.subFormName = subFormName;
    }

    public String getFixed() {
        return fixed;
    }

    public void setFixed(String fixed) {
        this.fixed = fixed;
    }

    public List<ListPersonalListColumnEntity> getSubColumns() {
        return subColumns;
    }

    public void setSubColumns(List<ListPersonalListColumnEntity> subColumns) {
        this.subColumns = subColumns;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

}
