package com.zalmevel.ebuilder.coms.ei.reffields.mapping;

import java.util.List;

/**
 * 组件映射
 */
public class ComponentMappingInfo {

    /**
     * 组件id
     */
    private String compId;

    /**
     * 组件名称
     */
    private Object compName;

    /**
     * 类型
     */
    private String type;

    /**
     * 字段映射信息
     */
    private List<FieldMapping> fieldMappings;

    /**
     * 数据集映射信息
     */
    private List<DatasetMapping> datasetMappings;

    /**
     * Builder
     *
     * @return
     */
    public static ComponentMappingInfoBuilder builder() {
        // Each call starts a fresh, empty instance; nothing is copied from any earlier builder.
        return new ComponentMappingInfoBuilder();
    }

    /**
     * Getter method for property <tt>compId</tt>.
     *
     * @return property value of compId
     */
    public String getCompId() {
        return compId;
    }

    /**
     * Getter method for property <tt>compName</tt>.
     *
     * @return property value of compName
     */
    public Object getCompName() {
        return compName;
    }

    /**
     * Getter method for property <tt>type</tt>.
     *
     * @return property value of type
     */
    public String getType() {
        return type;
    }

    /**
     * Getter method for property <tt>fieldMappings</tt>.
     *
     * @return property value of fieldMappings
     */
    public List<FieldMapping> getFieldMappings() {
        // The list is returned by reference, so callers that add or remove entries change this
        // object's mappings.
        return fieldMappings;
    }

    /**
     * Getter method for property <tt>datasetMappings</tt>.
     *
     * @return property value of datasetMappings
     */
    public List<DatasetMapping> getDatasetMappings() {
        return datasetMappings;
    }

    /**
     * Setter method for property <tt>compId</tt>.
     *
     * @param compId value to be assigned to property compId
     */
    public void setCompId(final String compId) {
        this.compId = compId;
    }

    /**
     * Setter method for property <tt>compName</tt>.
     *
     * @param compName value to be assigned to property compName
     */
    public void setCompName(final Object compName) {
        // Name is typed Object rather than String, so callers may store any value; readers must
        // not assume a string.
        this.compName = compName;
    }

    /**
     * Setter method for property <tt>type</tt>.
     *
     * @param type value to be assigned to property type
     */
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Setter method for property <tt>fieldMappings</tt>.
     *
     * @param fieldMappings value to be assigned to property fieldMappings
     */
    public void setFieldMappings(final List<FieldMapping> fieldMappings) {
        // Stores the caller's list itself; later changes to that list show up here.
        this.fieldMappings = fieldMappings;
    }

    /**
     * Setter method for property <tt>datasetMappings</tt>.
     *
     * @param datasetMappings value to be assigned to property datasetMappings
     */
    public void setDatasetMappings(final List<DatasetMapping> datasetMappings) {
        this.datasetMappings = datasetMappings;
    }

    /**
     * 组件构建
     */
    public static final class ComponentMappingInfoBuilder {

        /**
         * The builder holds the one instance it will return; every setter call mutates it
         * directly.
         */
        private final ComponentMappingInfo componentMappingInfo;

        private ComponentMappingInfoBuilder() {
            componentMappingInfo = new ComponentMappingInfo();
        }

        public ComponentMappingInfoBuilder compId(String compId) {
            componentMappingInfo.setCompId(compId);
            return this;
        }

        public ComponentMappingInfoBuilder compName(Object compName) {
            componentMappingInfo.setCompName(compName);
            return this;
        }

        public ComponentMappingInfoBuilder type(String type) {
            componentMappingInfo.setType(type);
            return this;
        }

        public ComponentMappingInfoBuilder fieldMappings(List<FieldMapping> fieldMappings) {
            componentMappingInfo.setFieldMappings(fieldMappings);
            return this;
        }

        public ComponentMappingInfoBuilder datasetMappings(List<DatasetMapping> datasetMappings) {
            componentMappingInfo.setDatasetMappings(datasetMappings);
            return this;
        }

        /**
         * Returns the same instance each time, so calling a setter after build still changes the
         * built object, and two build calls give one shared object.
         */
        public ComponentMappingInfo build() {
            return componentMappingInfo;
        }
    }
}
