package com.zalmevel.ebuilder.form.view.list.entity;

import com.zalmevel.common.batch.entity.BatchFileEntity;
import com.zalmevel.common.batch.entity.BatchPDFMessage;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.eteams.file.client.file.FileObj;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Carries the per-export detail state between steps; every field starts null, so readers must
 * check before use.
 */
public class EbCommonListExportDataDetailEntity implements Serializable {
    /**
     * Declared as HashMap rather than Map, so callers must pass a HashMap or a subclass of it.
     */
    private HashMap<String, List<Long>> detailFileMap;
    private Set<Long> allFileIds;
    /**
     * Keyed by form data id as a String, while dataIdNameMap keys ids as Long, so a lookup across
     * the two maps needs a conversion.
     */
    private Map<String, FileObj> formDataId2File;
    private BatchPDFMessage batchPDFMessage;
    private List<BatchFileEntity> batchFileEntities;
    /**
     * Keys are Long data ids; a String id will not match any entry.
     */
    private Map<Long, String> dataIdNameMap;
    private List<FormData> formDatas;
    private List<PhysicalData> datas;

    public HashMap<String, List<Long>> getDetailFileMap() {
        return detailFileMap;
    }

    public void setDetailFileMap(HashMap<String, List<Long>> detailFileMap) {
        this.detailFileMap = detailFileMap;
    }

    public Set<Long> getAllFileIds() {
        return allFileIds;
    }

    public void setAllFileIds(Set<Long> allFileIds) {
        this.allFileIds = allFileIds;
    }

    public Map<String, FileObj> getFormDataId2File() {
        return formDataId2File;
    }

    public void setFormDataId2File(Map<String, FileObj> formDataId2File) {
        this.formDataId2File = formDataId2File;
    }

    public BatchPDFMessage getBatchPDFMessage() {
        return batchPDFMessage;
    }

    public void setBatchPDFMessage(BatchPDFMessage batchPDFMessage) {
        this.batchPDFMessage = batchPDFMessage;
    }

    public Map<Long, String> getDataIdNameMap() {
        return dataIdNameMap;
    }

    public void setDataIdNameMap(Map<Long, String> dataIdNameMap) {
        this.dataIdNameMap = dataIdNameMap;
    }

    public List<BatchFileEntity> getBatchFileEntities() {
        return batchFileEntities;
    }

    public void setBatchFileEntities(List<BatchFileEntity> batchFileEntities) {
        this.batchFileEntities = batchFileEntities;
    }

    public List<FormData> getFormDatas() {
        return formDatas;
    }

    public void setFormDatas(List<FormData> formDatas) {
        this.formDatas = formDatas;
    }

    public List<PhysicalData> getDatas() {
        return datas;
    }

    public void setDatas(List<PhysicalData> datas) {
        this.datas = datas;
    }
}
