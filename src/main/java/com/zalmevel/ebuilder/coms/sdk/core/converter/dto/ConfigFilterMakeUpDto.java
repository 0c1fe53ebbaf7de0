/*
 * Carries the inputs for assembling a filter configuration: a filter tree, a source type, a
 * datasource group id, an option map and a parent node id. Instances come either from the no-arg
 * constructor plus setters or from builder(). The Builder writes through those same setters onto a
 * single instance and hands that instance back from build(). Fields that are never set stay null.
 */
package com.zalmevel.ebuilder.coms.sdk.core.converter.dto;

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
     * Each call creates a fresh, empty instance for the new Builder to fill, so two builders never
     * share state.
     */
    public static Builder builder() {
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

    /**
     * Only the reference is stored, so later changes the caller makes to that map are visible
     * through this object.
     */
    public void setOptionMap(final Map<String, Object> optionMap) {
        this.optionMap = optionMap;
    }

    public void setParentNode(final String parentNode) {
        this.parentNode = parentNode;
    }

    /**
     * The Builder keeps no copy: each method writes straight into the wrapped instance and returns
     * this for chaining.
     */
    public static class Builder {
        private final ConfigFilterMakeUpDto configFilterMakeUpDto;

        private Builder(ConfigFilterMakeUpDto configFilterMakeUpDto) {
            this.configFilterMakeUpDto = configFilterMakeUpDto;
        }

        public Builder filter(FilterTree filterTree) {
            configFilterMakeUpDto.setFilter(filterTree);
            return this;
        }
        public Builder sourceType(SourceType sourceType) {
            configFilterMakeUpDto.setSourceType(sourceType);
            return this;
        }
        public Builder datasourceGroupId(String datasourceGroupId) {
            configFilterMakeUpDto.setDatasourceGroupId(datasourceGroupId);
            return this;
        }
        public Builder parentNode(String parentNode) {
            configFilterMakeUpDto.setParentNode(parentNode);
            return this;
        }
        public Builder optionMap(Map<String, Object> optionMap) {
            configFilterMakeUpDto.setOptionMap(optionMap);
            return this;
        }

        /**
         * Returns the wrapped instance itself, so calling build() twice yields the same object,
         * and a builder call made after build() still changes an object already handed out.
         */
        public ConfigFilterMakeUpDto build() {
            return configFilterMakeUpDto;
        }

    }
}
