/*
 * Mutable holder that bundles a filter tree with its source type, datasource group id, option map
 * and parent node. It is filled either through setters or through the fluent Builder. Fields that
 * are never set stay null. The setters store the references they are given, so later changes to
 * the passed map show through getOptionMap.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.dto;

import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import java.util.Map;

public class ConfigFilterMakeUpDto {

    private FilterTree filter;

    private SourceType sourceType;

    private String datasourceGroupId;

    private Map<String, Object> optionMap;

    private String parentNode;

    /**
     * Each call creates a fresh instance and wraps it in a new Builder.
     */
    public static Builder builder(){
        return new Builder(new ConfigFilterMakeUpDto());
    }


    public FilterTree getFilter() {
        return filter;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public String getDatasourceGroupId() {
        return datasourceGroupId;
    }

    public Map<String, Object> getOptionMap() {
        return optionMap;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setFilter(final FilterTree filter) {
        this.filter = filter;
    }

    public void setSourceType(final SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setDatasourceGroupId(final String datasourceGroupId) {
        this.datasourceGroupId = datasourceGroupId;
    }

    public void setOptionMap(final Map<String, Object> optionMap) {
        this.optionMap = optionMap;
    }

    public void setParentNode(final String parentNode) {
        this.parentNode = parentNode;
    }

    /**
     * Each method writes through the matching setter and returns the same builder, so calls can be
     * chained in any order.
     */
    public static class Builder {

        /**
         * The one instance every builder call mutates and build hands out.
         */
        private final ConfigFilterMakeUpDto configFilterMakeUpDto;


        private Builder(ConfigFilterMakeUpDto configFilterMakeUpDto) {
            this.configFilterMakeUpDto = configFilterMakeUpDto;
        }

        public Builder filter(FilterTree filterTree){
            configFilterMakeUpDto.setFilter(filterTree);
            return this;
        }

        public Builder sourceType(SourceType sourceType){
            configFilterMakeUpDto.setSourceType(sourceType);
            return this;
        }

        public Builder datasourceGroupId(String datasourceGroupId){
            configFilterMakeUpDto.setDatasourceGroupId(datasourceGroupId);
            return this;
        }

        public Builder parentNode(String parentNode){
            configFilterMakeUpDto.setParentNode(parentNode);
            return this;
        }

        public Builder optionMap(Map<String, Object> optionMap){
            configFilterMakeUpDto.setOptionMap(optionMap);
            return this;
        }

        /**
         * Returns the wrapped instance itself, not a copy. Calling build twice gives the same
         * object, and builder calls made after build still change the object already returned.
         */
        public ConfigFilterMakeUpDto build(){
            return configFilterMakeUpDto;
        }
    }
}
