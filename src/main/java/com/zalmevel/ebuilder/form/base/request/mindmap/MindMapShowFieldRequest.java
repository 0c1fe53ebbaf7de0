/*
 * Describes how one field is shown on a mind-map node: its id, label, type, font colour, bold
 * style, alignment, wrapping and display position. It is a mutable bean with a no-argument
 * constructor and an all-arguments constructor, plus a toString that prints every field.
 */
package com.zalmevel.ebuilder.form.base.request.mindmap;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModelProperty;

/**
 * 脑图显示字段请求体
 *
 */
public class MindMapShowFieldRequest {

    /**
     * This is serialized as a JSON string, and the same serializer is also declared on the getter,
     * so the output stays a string whichever one Jackson uses.
     */
    @ApiModelProperty("字段id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;
    @ApiModelProperty("字段显示名")
    private String fieldName;
    @ApiModelProperty("字段类型")
    private String fieldType;
    @ApiModelProperty("字体颜色")
    private String fontColor;
    /**
     * Primitive booleans default to false when omitted, and isBold and isAutoWrap map to the
     * properties bold and autoWrap.
     */
    @ApiModelProperty("是否加粗")

    private boolean bold;
    @ApiModelProperty("水平位置")

    private String alignment;
    //     是否自动换行
    @ApiModelProperty("自动换行")
    private boolean autoWrap;
    /**
     * This is a primitive int, so an omitted order becomes 0 and ties with any field explicitly
     * set to 0.
     */
    @ApiModelProperty("显示顺序")

    private int showOrder;


    @JsonSerialize(using = ToStringSerializer.class)
    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public boolean isAutoWrap() {
        return autoWrap;
    }

    public void setAutoWrap(boolean autoWrap) {
        this.autoWrap = autoWrap;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    /**
     * This is needed because declaring the all-arguments constructor removes Java's implicit
     * default one, which Jackson uses to create the object before calling setters.
     */
    public MindMapShowFieldRequest() {
    }

    public MindMapShowFieldRequest(Long fieldId, String fieldName, String fieldType, String fontColor, boolean bold, String alignment, boolean autoWrap, int showOrder) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fontColor = fontColor;
        this.bold = bold;
        this.alignment = alignment;
        this.autoWrap = autoWrap;
        this.showOrder = showOrder;
    }

    /**
     * Null fields print as the text null, so a null fieldName shows as fieldName='null', the same
     * as the literal string "null".
     */
    @Override
    public String toString() {
        return "MindMapShowFieldRequest{" +
                "fieldId=" + fieldId +
                ", fieldName='" + fieldName + '\'' +
                ", fieldType='" + fieldType + '\'' +
                ", fontColor='" + fontColor + '\'' +
                ", bold=" + bold +
                ", alignment='" + alignment + '\'' +
                ", autoWrap=" + autoWrap +
                ", showOrder=" + showOrder +
                '}';
    }

}
