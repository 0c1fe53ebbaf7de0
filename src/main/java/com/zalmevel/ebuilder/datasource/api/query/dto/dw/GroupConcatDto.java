/*
 * Describes one string aggregation: which field's values are joined, with what separator, order
 * and de-duplication, and under what result column name. The getters fill in the defaults, not the
 * setters. So the stored fields can stay null while reads return a comma separator, true for both
 * main-field flags, and an alias built from rowNumber and the joined field. Setting a non-empty
 * fieldAlias overrides the built name.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 自定义字符串转换参数
 **/
public class GroupConcatDto implements Serializable {
    /**
     * 用于拼接的字段
     */
    private String groupConcatField;
    /**
     * 排序的字段
     */
    private String orderField;
    /**
     * 是否主表字段
     */
    private Boolean orderMainField;
    /**
     * Read through getConcatMainField, which treats null as true in the same way as
     * orderMainField.
     */
    private Boolean concatMainField;
    /**
     * 分隔符
     */
    private String separatorSymbol;
    /**
     * 是否去重
     */
    private boolean distinctMark;
    /**
     * 是否升序
     */
    private boolean isAsc;
    /**
     * 字段别名
     */
    private String fieldAlias;
    /**
     * 排序类型 1-首个 -1 最后
     */
    private Integer rowNumber;

    public String getGroupConcatField() {
        return groupConcatField;
    }

    public void setGroupConcatField(String groupConcatField) {
        this.groupConcatField = groupConcatField;
    }

    public String getOrderField() {
        return orderField;
    }

    public void setOrderField(String orderField) {
        this.orderField = orderField;
    }

    public String getSeparatorSymbol() {
        // isNotEmpty rejects both null and "", so either one falls back to a comma; a blank value
        // such as " " is returned as given.
        if (StringUtils.isNotEmpty(this.separatorSymbol)) {
            return this.separatorSymbol;
        }
        return ",";
    }

    public void setSeparatorSymbol(String separatorSymbol) {
        this.separatorSymbol = separatorSymbol;
    }

    public boolean getDistinctMark() {
        return distinctMark;
    }

    public void setDistinctMark(boolean distinctMark) {
        this.distinctMark = distinctMark;
    }

    public boolean getAsc() {
        return this.isAsc;
    }

    public void setAsc(boolean asc) {
        this.isAsc = asc;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldAlias() {
        // 存在别名则直接返回别名, 否则按排序类型拼接前缀+字段id
        // 未设置排序类型 gc_ , 1 首个 gcfirst_ , -1 最后 gclast_
        if (StringUtils.isNotEmpty(fieldAlias)) {
            return this.fieldAlias;
        }
        // Example with groupConcatField "f1" and no alias: rowNumber null gives "gc_f1", 1 gives
        // "gcfirst_f1", -1 gives "gclast_f1", and any other number such as 2 gives the bare "f1".
        // A null groupConcatField is concatenated as the text "null", for example "gc_null".
        if (Objects.isNull(rowNumber)) {
            return "gc_" + groupConcatField;
        }
        if (rowNumber.equals(1)) {
            return "gcfirst_" + groupConcatField;
        }
        if (rowNumber.equals(-1)) {
            return "gclast_" + groupConcatField;
        }
        return groupConcatField;
    }

    public Integer getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(Integer rowNumber) {
        this.rowNumber = rowNumber;
    }

    public Boolean getOrderMainField() {
        // Null reads as true, so a caller must set false explicitly to turn this off.
        return this.orderMainField == null ? true : this.orderMainField;
    }

    public void setOrderMainField(Boolean orderMainField) {
        this.orderMainField = orderMainField;
    }

    public Boolean getConcatMainField() {
        return this.concatMainField == null ? true : this.concatMainField;
    }

    public void setConcatMainField(Boolean concatMainField) {
        this.concatMainField = concatMainField;
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the getters, so an unset separator or alias shows as null
        // here even though reads return the defaults.
        return "GroupConcatDto{" +
                "groupConcatField='" + groupConcatField + '\'' +
                ", orderField='" + orderField + '\'' +
                ", orderMainField=" + orderMainField +
                ", concatMainField=" + concatMainField +
                ", separatorSymbol='" + separatorSymbol + '\'' +
                ", distinctMark=" + distinctMark +
                ", isAsc=" + isAsc +
                ", fieldAlias='" + fieldAlias + '\'' +
                ", rowNumber=" + rowNumber +
                '}';
    }
}
