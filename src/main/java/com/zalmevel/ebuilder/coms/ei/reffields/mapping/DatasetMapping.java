package com.zalmevel.ebuilder.coms.ei.reffields.mapping;

import java.util.Map;

/**
 * 数据集映射
 *
 */
public class DatasetMapping extends BaseMapping {

    /**
     * 原始数据集
     */
    private Map<String, Object> dataset;

    /**
     * Builder
     *
     * @return
     */
    public static DatasetMappingBuilder builder() {
        // Returns a new builder around a fresh DatasetMapping whose fields all start as null.
        return new DatasetMappingBuilder();
    }

    /**
     * Getter method for property <tt>dataset</tt>.
     *
     * @return property value of dataset
     */
    public Map<String, Object> getDataset() {
        return dataset;
    }

    /**
     * Setter method for property <tt>dataset</tt>.
     *
     * @param dataset value to be assigned to property dataset
     */
    public void setDataset(final Map<String, Object> dataset) {
        // Keeps the caller's map by reference rather than copying it.
        this.dataset = dataset;
    }


    /**
     * 构建
     */
    public static final class DatasetMappingBuilder {

        private final DatasetMapping datasetMapping;

        private DatasetMappingBuilder() {
            datasetMapping = new DatasetMapping();
        }

        public DatasetMappingBuilder index(String index) {
            datasetMapping.setIndex(index);
            return this;
        }

        public DatasetMappingBuilder indexDesc(String indexDesc) {
            datasetMapping.setIndexDesc(indexDesc);
            return this;
        }

        public DatasetMappingBuilder dataset(Map<String, Object> dataset) {
            datasetMapping.setDataset(dataset);
            return this;
        }

        /**
         * No validation: index, indexDesc and dataset may all still be null on the returned
         * object.
         */
        public DatasetMapping build() {
            return datasetMapping;
        }
    }
}
