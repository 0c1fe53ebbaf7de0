/*
 * Serializable Lombok @Data holder for the files gathered in a list export: SimpleFile lists by
 * string key, per-row attachment maps, every file id, the archive name and batch file records.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import com.zalmevel.common.batch.entity.BatchFileEntity;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleFile;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Data
public class ListExportDataFileEntity implements Serializable {


    private HashMap<String, List<SimpleFile>> detailFileMap;

    private List<Map<SimpleFieldDetail, List<SimpleFile>>> attachmentsMap;

    private Set<Long> allFileIds;

    private String zipName;

    private List<BatchFileEntity> batchFileEntities;


    /**
     * Lombok equals and hashCode cover fieldId and dataIndex, so two instances with the same pair
     * act as one map key.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class SimpleFieldDetail{

        private Long fieldId;

        private long dataIndex;

    }


}
