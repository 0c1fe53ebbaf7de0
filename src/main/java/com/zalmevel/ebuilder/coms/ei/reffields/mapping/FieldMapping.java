package com.zalmevel.ebuilder.coms.ei.reffields.mapping;

/**
 * 字段映射
 *
 */
public class FieldMapping extends BaseMapping {

    /**
     * 字段名称
     */
    private String fieldName;

    /**
     * 字段显示名称
     */
    private String fieldShowName;

    /**
     * 字段所属对象
     */
    private String objId;

    /**
     * 数据集名称
     */
    private String datasetName;

    /**
     * Builder
     *
     * @return
     */
    public static FieldMappingBuilder builder() {
        // Each builder wraps its own new FieldMapping, so separate builder calls never share
        // state.
        return new FieldMappingBuilder();
    }

    /**
     * Getter method for property <tt>fieldName</tt>.
     *
     * @return property value of fieldName
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Getter method for property <tt>fieldShowName</tt>.
     *
     * @return property value of fieldShowName
     */
    public String getFieldShowName() {
        return fieldShowName;
    }

    /**
     * Getter method for property <tt>objId</tt>.
     *
     * @return property value of objId
     */
    public String getObjId() {
        return objId;
    }

    /**
     * Getter method for property <tt>datasetName</tt>.
     *
     * @return property value of datasetName
     */
    public String getDatasetName() {
        return datasetName;
    }

    /**
     * Setter method for property <tt>fieldName</tt>.
     *
     * @param fieldName value to be assigned to property fieldName
     */
    public void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Setter method for property <tt>fieldShowName</tt>.
     *
     * @param fieldShowName value to be assigned to property fieldShowName
     */
    public void setFieldShowName(final String fieldShowName) {
        this.fieldShowName = fieldShowName;
    }

    /**
     * Setter method for property <tt>objId</tt>.
     *
     * @param objId value to be assigned to property objId
     */
    public void setObjId(final String objId) {
        this.objId = objId;
    }

    /**
     * Setter method for property <tt>datasetName</tt>.
     *
     * @param datasetName value to be assigned to property datasetName
     */
    public void setDatasetName(final String datasetName) {
        // Only fromRichText in FieldMappingUtil fills this; mappings from fields or filter trees
        // leave it null.
        this.datasetName = datasetName;
    }

    /**
     * 构建者
     */
    public static final class FieldMappingBuilder {

        private final FieldMapping fieldMapping;

        private FieldMappingBuilder() {
            fieldMapping = new FieldMapping();
        }

        /**
         * Index and indexDesc come from BaseMapping and are set through its inherited setters.
         */
        public FieldMappingBuilder index(String index) {
            fieldMapping.setIndex(index);
            return this;
        }

        public FieldMappingBuilder indexDesc(String indexDesc) {
            fieldMapping.setIndexDesc(indexDesc);
            return this;
        }

        public FieldMappingBuilder fieldName(String fieldName) {
            fieldMapping.setFieldName(fieldName);
            return this;
        }

        public FieldMappingBuilder fieldShowName(String fieldShowName) {
            fieldMapping.setFieldShowName(fieldShowName);
            return this;
        }

        public FieldMappingBuilder objId(String objId) {
            fieldMapping.setObjId(objId);
            return this;
        }

        public FieldMappingBuilder datasetName(String datasetName) {
            fieldMapping.setDatasetName(datasetName);
            return this;
        }

        /**
         * Hands out the wrapped instance itself, not a copy; reusing the builder afterwards alters
         * it.
         */
        public FieldMapping build() {
            return fieldMapping;
        }
    }
}
