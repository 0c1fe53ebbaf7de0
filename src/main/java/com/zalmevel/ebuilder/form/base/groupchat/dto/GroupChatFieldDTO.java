/*
 * Describes one form field offered as a source of group chat members: a display flag, a
 * preselection flag, the field id and name, a main-or-detail marker and a total. Instances come
 * from the all-arguments constructor, the plain setters, or the fluent Builder from build(), which
 * writes straight into one new object and returns that same object from get().
 */
package com.zalmevel.ebuilder.form.base.groupchat.dto;

import java.io.Serializable;

public class GroupChatFieldDTO implements Serializable {

    /**
     * 0: 静默(默认)| 1:显示
     */
    private int isDisplay;

    /**
     * 0: 按钮（默认）| 1:默认
     */
    private int defaultSelected;

    // 字段id
    private String fieldId;

    // 字段名称
    private String fieldName;

    // 0: 明细； 1: 主表
    private String subFormId;

    /**
     * Boxed, so it stays null when never set, while isDisplay and defaultSelected default to 0.
     */
    private Integer total;

    /**
     * Each call wraps a freshly created object, so separate builders never share state.
     */
    public static Builder build() {
        return new Builder(new GroupChatFieldDTO());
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

    public GroupChatFieldDTO() {
    }

    public GroupChatFieldDTO(final int isDisplay, final int defaultSelected, final String fieldId, final String fieldName, final String subFormId, final Integer total) {
        this.isDisplay = isDisplay;
        this.defaultSelected = defaultSelected;
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.subFormId = subFormId;
        this.total = total;
    }

    public static class Builder {

        private GroupChatFieldDTO groupChatFieldDTO;

        /**
         * Private, so a Builder can only be obtained through build().
         */
        private Builder(GroupChatFieldDTO groupChatFieldDTO) {
            this.groupChatFieldDTO = groupChatFieldDTO;
        }

        public Builder isDisplay(int value) {
            groupChatFieldDTO.isDisplay = value;
            return this;
        }

        public Builder defaultSelected(int value) {
            groupChatFieldDTO.defaultSelected = value;
            return this;
        }

        public Builder fieldId(String value) {
            groupChatFieldDTO.fieldId = value;
            return this;
        }

        public Builder fieldName(String value) {
            groupChatFieldDTO.fieldName = value;
            return this;
        }

        public Builder subFormId(String value) {
            groupChatFieldDTO.subFormId = value;
            return this;
        }

        /**
         * Takes a primitive int, so the builder can never set total back to null; only
         * setTotal(null) can.
         */
        public Builder total(int value) {
            groupChatFieldDTO.total = value;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so further builder calls after get()
         * still change it. For example build().total(3).get() gives total 3 with the int flags at
         * 0 and the strings null.
         */
        public GroupChatFieldDTO get() {
            return groupChatFieldDTO;
        }
    }
}
