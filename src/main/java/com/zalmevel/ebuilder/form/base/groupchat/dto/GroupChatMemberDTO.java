/*
 * Holds one member-source entry for a group chat: a display flag, a preselection flag, the field
 * id and name, a main-or-detail marker and an Integer total. It is filled by the constructor, the
 * setters or the fluent Builder from build(). It has the same six fields and builder shape as
 * GroupChatFieldDTO but is a separate type, so a change to one is not reflected in the other.
 */
package com.zalmevel.ebuilder.form.base.groupchat.dto;

import java.io.Serializable;

public class GroupChatMemberDTO implements Serializable {

    /**
     * 0: 静默(默认) | 1:显示
     */
    private int isDisplay;

    /**
     *  0: 按钮（默认）| 1:默认
     */
    private int defaultSelected;

    // 字段id
    private String fieldId;

    // 字段名称
    private String fieldName;

    // 0: 明细;1: 主表
    private String subFormId;

    // 0: 变量,1:系统台账默认字段,2:明细变量
    private Integer total;

    /**
     * Each call creates a new object for the builder to fill, so two builders never write into the
     * same instance.
     */
    public static Builder build(){
        return new Builder(new GroupChatMemberDTO());
    }

    public int getIsDisplay() {
        return this.isDisplay;
    }

    public int getDefaultSelected() {
        return this.defaultSelected;
    }

    public String getFieldId() {
        return this.fieldId;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public String getSubFormId() {
        return this.subFormId;
    }

    /**
     * Returns null when neither the constructor, setTotal nor the builder set it, and unboxing
     * that null into an int throws NullPointerException.
     */
    public Integer getTotal() {
        return this.total;
    }

    public void setIsDisplay(final int isDisplay) {
        this.isDisplay = isDisplay;
    }

    public void setDefaultSelected(final int defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public void setFieldId(final String fieldId) {
        this.fieldId = fieldId;
    }

    public void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }

    public void setSubFormId(final String subFormId) {
        this.subFormId = subFormId;
    }

    public void setTotal(final Integer total) {
        this.total = total;
    }

    public GroupChatMemberDTO() {
    }

    public GroupChatMemberDTO(final int isDisplay, final int defaultSelected, final String fieldId, final String fieldName, final String subFormId, final Integer total) {
        this.isDisplay = isDisplay;
        this.defaultSelected = defaultSelected;
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.subFormId = subFormId;
        this.total = total;
    }

    public static class Builder {

        private GroupChatMemberDTO groupChatMemberDTO;

        /**
         * Private, so the only way to get a Builder is build(), which guarantees it wraps a fresh
         * object.
         */
        private Builder(GroupChatMemberDTO groupChatMemberDTO) {
            this.groupChatMemberDTO = groupChatMemberDTO;
        }

        public Builder isDisplay(int value) {
            groupChatMemberDTO.isDisplay = value;
            return this;
        }

        public Builder defaultSelected(int value) {
            groupChatMemberDTO.defaultSelected = value;
            return this;
        }

        public Builder fieldId(String value) {
            groupChatMemberDTO.fieldId = value;
            return this;
        }

        public Builder fieldName(String value) {
            groupChatMemberDTO.fieldName = value;
            return this;
        }

        public Builder subFormId(String value) {
            groupChatMemberDTO.subFormId = value;
            return this;
        }
        /**
         * Takes a primitive int, which is boxed on assignment; a null total can only come from the
         * constructor or setTotal.
         */
        public Builder total(int value) {
            groupChatMemberDTO.total = value;
            return this;
        }

        /**
         * Hands back the wrapped instance itself, not a copy, so builder calls made after get()
         * still change it. For example build().isDisplay(1).get() gives isDisplay 1,
         * defaultSelected 0 and the other fields null.
         */
        public GroupChatMemberDTO get(){
            return groupChatMemberDTO;
        }
    }
}
