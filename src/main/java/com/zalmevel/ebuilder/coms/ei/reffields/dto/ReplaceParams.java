/*
 * Bundles the input of a replacement run: a MappingReplaceDto with the per-dataset mappings and
 * main data, plus the layout components and dataset maps that RefQueryParams also carries. It is
 * filled through setters or a nested builder whose build() returns the one instance it wrote to.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.dto;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ReplaceParams implements Serializable {

    /**
     * Carries the MappingInfoDto list and the main dataset together. It is null until set, so
     * getMappingReplace() needs a check before getMappingInfo() or getMainDataset() is called on
     * it.
     */
    private MappingReplaceDto mappingReplace;
    /**
     * Layout components for the run, stored by reference.
     */
    private List<LayoutComponentEntity> comps;
    /**
     * Dataset maps for the run, one map per dataset, stored by reference and not copied.
     */
    private List<Map<String, Object>> datasets;


    public static final class ReplaceParamsBuilder {
        private final ReplaceParams replaceParams;

        private ReplaceParamsBuilder() {
            this.replaceParams = new ReplaceParams();
        }

        public ReplaceParamsBuilder mappingReplace(MappingReplaceDto mappingReplace) {
            this.replaceParams.setMappingReplace(mappingReplace);
            return this;
        }

        public ReplaceParamsBuilder comps(List<LayoutComponentEntity> comps) {
            this.replaceParams.setComps(comps);
            return this;
        }

        public ReplaceParamsBuilder datasets(List<Map<String, Object>> datasets) {
            this.replaceParams.setDatasets(datasets);
            return this;
        }

        /**
         * Hands back the same ReplaceParams each time; builder calls made afterwards still modify
         * it.
         */
        public ReplaceParams build() {
            return this.replaceParams;
        }
    }

    public static ReplaceParamsBuilder builder() {
        return new ReplaceParamsBuilder();
    }

    public MappingReplaceDto getMappingReplace() {
        return mappingReplace;
    }

    public List<LayoutComponentEntity> getComps() {
        return comps;
    }

    public List<Map<String, Object>> getDatasets() {
        return datasets;
    }

    public void setMappingReplace(final MappingReplaceDto mappingReplace) {
        this.mappingReplace = mappingReplace;
    }

    public void setComps(final List<LayoutComponentEntity> comps) {
        this.comps = comps;
    }

    public void setDatasets(final List<Map<String, Object>> datasets) {
        this.datasets = datasets;
    }
}
