/*
 * Gathers what one component needs for field replacement: the component itself, mapping info keyed
 * by dataset id, a lookup from dataset name to id, the fields already configured per dataset and
 * field name, and the main table data. Unlike the other DTOs in this package it does not implement
 * Serializable. It is filled through setters or a nested builder that writes into one shared
 * instance.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.dto;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;

import java.util.Map;

/**
 * The maps are keyed so that a dataset name is first resolved to its id through
 * pageDatasetNameIdMap, and that id then indexes replaceInfo or, with a field name,
 * datasetIdFieldNameMap. For example, name "orders" mapped to id "d1" leads to
 * replaceInfo.get("d1") and datasetIdFieldNameMap.get("d1").get("amount").
 */
public class ReplaceMappingDto {

    /**
     * 组件
     */
    private LayoutComponentEntity component;
    /**
     * 页面配置的配置项
     * key:datasetId
     */
    private Map<String, MappingInfoDto> replaceInfo;
    /**
     * 页面数据集id与数据集名称配置
     * key:datasetName
     */
    private Map<String, String> pageDatasetNameIdMap;
    /**
     * 页面已配置的字段
     * key:datasetId,key2:fieldName
     */
    private Map<String, Map<String, FieldMappingDto>> datasetIdFieldNameMap;

    /**
     * 主表数据
     */
    private Map<String, Object> mainDataset;


    /**
     * Each method sets one field on the single ReplaceMappingDto made in the constructor and
     * returns the builder for chaining.
     */
    public static final class ReplaceMappingDtoBuilder {
        private final ReplaceMappingDto replaceMappingDto;

        private ReplaceMappingDtoBuilder() {
            this.replaceMappingDto = new ReplaceMappingDto();
        }

        public ReplaceMappingDtoBuilder component(LayoutComponentEntity component) {
            this.replaceMappingDto.setComponent(component);
            return this;
        }

        public ReplaceMappingDtoBuilder replaceInfo(Map<String, MappingInfoDto> replaceInfo) {
            this.replaceMappingDto.setReplaceInfo(replaceInfo);
            return this;
        }

        public ReplaceMappingDtoBuilder pageDatasetNameIdMap(Map<String, String> pageDatasetNameIdMap) {
            this.replaceMappingDto.setPageDatasetNameIdMap(pageDatasetNameIdMap);
            return this;
        }

        /**
         * Outer key is the dataset id and inner key the field name. An unknown dataset id gives
         * null from the outer get, so the inner lookup needs a null check first.
         */
        public ReplaceMappingDtoBuilder datasetIdFieldNameMap(Map<String, Map<String, FieldMappingDto>> datasetIdFieldNameMap) {
            this.replaceMappingDto.setDatasetIdFieldNameMap(datasetIdFieldNameMap);
            return this;
        }

        public ReplaceMappingDtoBuilder mainDataset(Map<String, Object> mainDataset) {
            this.replaceMappingDto.setMainDataset(mainDataset);
            return this;
        }

        /**
         * Returns the instance the builder has been filling, not a copy.
         */
        public ReplaceMappingDto build() {
            return this.replaceMappingDto;
        }
    }

    public static ReplaceMappingDtoBuilder builder() {
        return new ReplaceMappingDtoBuilder();
    }

    public LayoutComponentEntity getComponent() {
        return component;
    }

    public Map<String, MappingInfoDto> getReplaceInfo() {
        return replaceInfo;
    }

    public Map<String, String> getPageDatasetNameIdMap() {
        return pageDatasetNameIdMap;
    }

    /**
     * Returns the nested map itself, so a caller's changes alter this object's state.
     */
    public Map<String, Map<String, FieldMappingDto>> getDatasetIdFieldNameMap() {
        return datasetIdFieldNameMap;
    }

    public Map<String, Object> getMainDataset() {
        return mainDataset;
    }

    public void setComponent(final LayoutComponentEntity component) {
        this.component = component;
    }

    public void setReplaceInfo(final Map<String, MappingInfoDto> replaceInfo) {
        this.replaceInfo = replaceInfo;
    }

    public void setPageDatasetNameIdMap(final Map<String, String> pageDatasetNameIdMap) {
        this.pageDatasetNameIdMap = pageDatasetNameIdMap;
    }

    public void setDatasetIdFieldNameMap(final Map<String, Map<String, FieldMappingDto>> datasetIdFieldNameMap) {
        this.datasetIdFieldNameMap = datasetIdFieldNameMap;
    }

    public void setMainDataset(final Map<String, Object> mainDataset) {
        this.mainDataset = mainDataset;
    }
}
