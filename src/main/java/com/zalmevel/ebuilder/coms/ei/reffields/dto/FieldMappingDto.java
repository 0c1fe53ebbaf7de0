/*
 * Describes one field's mapping: the name it is shown under, an index description, the field name
 * and a map of replacement content. Instances are filled either through the setters or through the
 * nested builder, which calls those same setters on one object. Nothing is validated, so any field
 * left unset stays null.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.dto;

import java.io.Serializable;
import java.util.Map;

public class FieldMappingDto implements Serializable {

    /**
     * 字段显示名称
     */
    private String fieldShowName;
    /**
     * 字段索引描述
     */
    private String indexDesc;
    /**
     * 字段名称
     */
    private String fieldName;
    /**
     * 字段内容替换
     */
    private Map<String, Object> replaceField;

    /**
     * Fluent builder around one FieldMappingDto created in its constructor. Each method calls the
     * matching setter and returns the builder, so calls chain in any order and a repeated call
     * overwrites the earlier value.
     */
    public static final class FieldMappingDtoBuilder {
        private final FieldMappingDto fieldMappingDto;

        private FieldMappingDtoBuilder() {
            this.fieldMappingDto = new FieldMappingDto();
        }

        public FieldMappingDtoBuilder fieldShowName(String fieldShowName) {
            this.fieldMappingDto.setFieldShowName(fieldShowName);
            return this;
        }

        public FieldMappingDtoBuilder indexDesc(String indexDesc) {
            this.fieldMappingDto.setIndexDesc(indexDesc);
            return this;
        }

        public FieldMappingDtoBuilder fieldName(String fieldName) {
            this.fieldMappingDto.setFieldName(fieldName);
            return this;
        }

        public FieldMappingDtoBuilder replaceField(Map<String, Object> replaceField) {
            this.fieldMappingDto.setReplaceField(replaceField);
            return this;
        }

        /**
         * Returns the same instance on every call rather than a copy, so setter calls made through
         * the builder after build() still change the object already handed out.
         */
        public FieldMappingDto build() {
            return this.fieldMappingDto;
        }
    }

    public static FieldMappingDtoBuilder builder() {
        return new FieldMappingDtoBuilder();
    }

    public String getFieldShowName() {
        return fieldShowName;
    }

    public String getIndexDesc() {
        return indexDesc;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Map<String, Object> getReplaceField() {
        return replaceField;
    }

    public void setFieldShowName(final String fieldShowName) {
        this.fieldShowName = fieldShowName;
    }

    public void setIndexDesc(final String indexDesc) {
        this.indexDesc = indexDesc;
    }

    public void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Keeps the caller's map itself, so later edits to that map show through getReplaceField().
     */
    public void setReplaceField(final Map<String, Object> replaceField) {
        this.replaceField = replaceField;
    }
}
