/*
 * Stores one ordering entry for a kanban board: a data record id and a component id, placed under
 * an order set id with a BigDecimal sort value. It can also hold a referenced field id and a
 * referenced data id. It extends BaseEntity, ignores unknown JSON properties on read and omits
 * null fields on write.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview.kanban;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 *
 * 看板排序表
 * @Title EbdfKanbanOrder
 * @ClassPath com.zalmevel.ebuilder.form.common.entity.advancedview.kanban#EbdfKanbanOrder
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbdfKanbanOrder extends BaseEntity implements Serializable {
    /**
     * Constant serial version; a change breaks deserialization of instances stored with the old
     * value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 排序id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long orderSetId;

    /**
     * 数据id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long dataId;

    /**
     * 控件id
     */
    private String compId;

    /**
     * 排序
     */
    private BigDecimal orderNum;

    /**
     * 引用字段
     */
    private String relatedFieldId;

    /**
     * 引用的数据id
     */
    private Long relatedDataId;

    public Long getOrderSetId() {
        return orderSetId;
    }

    public void setOrderSetId(Long orderSetId) {
        this.orderSetId = orderSetId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    /**
     * BigDecimal holds fractional sort values such as 1.5 exactly. Compare them with compareTo,
     * because equals treats 1.5 and 1.50 as different.
     */
    public BigDecimal getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(BigDecimal orderNum) {
        this.orderNum = orderNum;
    }

    public String getRelatedFieldId() {
        return relatedFieldId;
    }

    public void setRelatedFieldId(String relatedFieldId) {
        this.relatedFieldId = relatedFieldId;
    }

    /**
     * Unlike orderSetId and dataId, this id has no ToStringSerializer, so it is written to JSON as
     * a plain number.
     */
    public Long getRelatedDataId() {
        return relatedDataId;
    }

    public void setRelatedDataId(Long relatedDataId) {
        this.relatedDataId = relatedDataId;
    }
}
