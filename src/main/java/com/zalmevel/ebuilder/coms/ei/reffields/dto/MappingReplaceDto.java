/*
 * Bundles a list of per-dataset MappingInfoDto entries with the main dataset map, so the
 * replacement data for every dataset and the main record travel as one serializable object. It is
 * filled through setters or a builder whose build() hands back the single instance it has been
 * writing to.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MappingReplaceDto implements Serializable {

    /**
     * One entry per dataset, each holding original data, replacement data and field mappings;
     * stored by reference and null until set.
     */
    private List<MappingInfoDto> mappingInfo;

    /**
     * Main record data as a key-to-value map, kept apart from the per-dataset entries.
     */
    private Map<String, Object> mainDataset;


    public static final class MappingReplaceDtoBuilder {
        private final MappingReplaceDto mappingReplaceDto;

        private MappingReplaceDtoBuilder() {
            this.mappingReplaceDto = new MappingReplaceDto();
        }

        public MappingReplaceDtoBuilder mappingInfo(List<MappingInfoDto> mappingInfo) {
            this.mappingReplaceDto.setMappingInfo(mappingInfo);
            return this;
        }

        public MappingReplaceDtoBuilder mainDataset(Map<String, Object> mainDataset) {
            this.mappingReplaceDto.setMainDataset(mainDataset);
            return this;
        }

        public MappingReplaceDto build() {
            return this.mappingReplaceDto;
        }
    }

    public static MappingReplaceDtoBuilder builder() {
        return new MappingReplaceDtoBuilder();
    }

    public List<MappingInfoDto> getMappingInfo() {
        return mappingInfo;
    }

    public Map<String, Object> getMainDataset() {
        return mainDataset;
    }

    public void setMappingInfo(final List<MappingInfoDto> mappingInfo) {
        this.mappingInfo = mappingInfo;
    }

    public void setMainDataset(final Map<String, Object> mainDataset) {
        this.mainDataset = mainDataset;
    }
}
