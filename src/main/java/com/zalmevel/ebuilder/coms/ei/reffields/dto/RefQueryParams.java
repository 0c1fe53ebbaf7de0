/*
 * Carries the inputs of a reference query: a list of datasets, each a generic key-value map, and a
 * list of layout components. It is filled through setters or through a nested builder whose
 * build() returns the one instance it has been writing to.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.dto;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RefQueryParams implements Serializable {

    /**
     * Each element is one dataset held as a map; the list and its maps are stored as given, not
     * copied.
     */
    private List<Map<String, Object>> datasets;
    /**
     * Layout components passed along with the datasets; null until set.
     */
    private List<LayoutComponentEntity> comps;


    public static final class RefQueryParamsBuilder {
        private final RefQueryParams refQueryParams;

        private RefQueryParamsBuilder() {
            this.refQueryParams = new RefQueryParams();
        }

        public RefQueryParamsBuilder datasets(List<Map<String, Object>> datasets) {
            this.refQueryParams.setDatasets(datasets);
            return this;
        }

        public RefQueryParamsBuilder comps(List<LayoutComponentEntity> comps) {
            this.refQueryParams.setComps(comps);
            return this;
        }

        /**
         * Returns the same object each time, so further builder calls after build() change it.
         */
        public RefQueryParams build() {
            return this.refQueryParams;
        }
    }

    public static RefQueryParamsBuilder builder() {
        return new RefQueryParamsBuilder();
    }

    public List<Map<String, Object>> getDatasets() {
        return datasets;
    }

    public List<LayoutComponentEntity> getComps() {
        return comps;
    }

    public void setDatasets(final List<Map<String, Object>> datasets) {
        this.datasets = datasets;
    }

    public void setComps(final List<LayoutComponentEntity> comps) {
        this.comps = comps;
    }
}
