/*
 * A serializable bean that holds one prefix column's personal settings for a list. Its subColumns
 * list holds more instances of the same class, so the columns can form a tree of any depth.
 * Jackson writes the Long ids with ToStringSerializer, so they appear in JSON as strings, not
 * numbers. The preposition setter is the only accessor with logic: it turns a null argument into
 * 1.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.List;

/**
 * 前置列个性化设置实体
 */
public class ListPersonalListPreColumnEntity  implements Serializable {
    /**
     * 列ID
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long listColumnId;
    /**
     * 列表ID
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long listId;
    /**
     * 列名
     */
    private String listColumnName;
    /**
     * 显示顺序
     */
    private int dspOrder;
    /**
     * 子表ID
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long subFormId;

    /**
     * Boxed and without an initializer, so it stays null until setPreposition is called. An
     * instance built without that call, for example by a deserializer that finds no such property,
     * returns null from the getter.
     */
    private Integer preposition;
    private String subFormName;

    public Integer getPreposition() {
        return preposition;
    }

    /**
     * A null argument is stored as 1, and any other value is kept as given. For example,
     * setPreposition(null) makes getPreposition() return 1, while setPreposition(0) keeps 0.
     */
    public void setPreposition(Integer preposition) {
        if (preposition == null) {
            this.preposition = 1;
        } else {
            this.preposition = preposition;
        }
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

    /**
     * dspOrder is a primitive int, so an unset order reads as 0, not null.
     */
    public int getDspOrder() {
        return dspOrder;
    }

    public void setDspOrder(int dspOrder) {
        this.dspOrder = dspOrder;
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
      /**
     * 子列
     */
    private List<ListPersonalListPreColumnEntity> subColumns;

  /**
   * 字段id
   */
  private String fieldId;


    /**
     * The list is returned and stored by reference, not copied. A leaf column may hold null or an
     * empty list here, and code that walks the tree has to handle both.
     */
    public List<ListPersonalListPreColumnEntity> getSubColumns() {
        return subColumns;
    }

    public void setSubColumns(List<ListPersonalListPreColumnEntity> subColumns) {
        this.subColumns = subColumns;
    }

  public String getFieldId() {
    return fieldId;
  }

  public void setFieldId(String fieldId) {
    this.fieldId = fieldId;
  }
}
