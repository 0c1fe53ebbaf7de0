/*
 * Pairs one original dataset with the dataset meant to replace it and the list of field mappings
 * that relate them. A nested builder fills a single instance through the setters. Maps and the
 * list are kept by reference rather than copied, and any left unset stay null.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MappingInfoDto implements Serializable {

    /**
     * 原数据集
     */
    private Map<String, Object> dataset;
    /**
     * 新数据集
     */
    private Map<String, Object> replaceDataset;
    /**
     * 字段配置信息
     */
    private List<FieldMappingDto> fieldMappings;


    /**
     * Every call writes straight into the one MappingInfoDto made in the constructor. Using the
     * builder again after build() therefore alters the object already returned instead of starting
     * a new one.
     */
    public static final class MappingInfoDtoBuilder {
        private final MappingInfoDto mappingInfoDto;

        private MappingInfoDtoBuilder() {
            this.mappingInfoDto = new MappingInfoDto();
        }

        public MappingInfoDtoBuilder dataset(Map<String, Object> dataset) {
            this.mappingInfoDto.setDataset(dataset);
            return this;
        }

        public MappingInfoDtoBuilder replaceDataset(Map<String, Object> replaceDataset) {
            this.mappingInfoDto.setReplaceDataset(replaceDataset);
            return this;
        }

        public MappingInfoDtoBuilder fieldMappings(List<FieldMappingDto> fieldMappings) {
            this.mappingInfoDto.setFieldMappings(fieldMappings);
            return this;
        }

        public MappingInfoDto build() {
            return this.mappingInfoDto;
        }
    }

    public static MappingInfoDtoBuilder builder() {
        return new MappingInfoDtoBuilder();
    }

    public Map<String, Object> getDataset() {
        return dataset;
    }

    public Map<String, Object> getReplaceDataset() {
        return replaceDataset;
    }

    /**
     * Returns the stored list itself, which is null when none was set, so a caller iterating it
     * has to handle that case.
     */
    public List<FieldMappingDto> getFieldMappings() {
        return fieldMappings;
    }

    public void setDataset(final Map<String, Object> dataset) {
        this.dataset = dataset;
    }

    public void setReplaceDataset(final Map<String, Object> replaceDataset) {
        this.replaceDataset = replaceDataset;
    }

    public void setFieldMappings(final List<FieldMappingDto> fieldMappings) {
        this.fieldMappings = fieldMappings;
    }
}
