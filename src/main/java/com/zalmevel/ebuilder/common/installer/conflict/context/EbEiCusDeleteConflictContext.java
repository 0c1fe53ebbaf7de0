/*
 * Holds the data a delete conflict check works on: the common context inherited from
 * EbEiCusConflictContext plus one record or a list of records to delete. It is filled either by
 * the two-argument constructor or by the nested builder. The builder's build() copies the common
 * fields gathered by the inherited builder, then attaches the delete data.
 */
package com.zalmevel.ebuilder.common.installer.conflict.context;

import com.zalmevel.ebuilder.common.installer.conflict.bean.EbEiConflictConfig;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * With callSuper false, the Lombok-made equals and hashCode use only deleteRecord and
 * deleteRecordList, so two contexts differing only in inherited fields compare equal.
 */
@EqualsAndHashCode(callSuper = false)
@Data
@NoArgsConstructor
public class EbEiCusDeleteConflictContext extends EbEiCusConflictContext implements Serializable {
    /**
     * Keeps older serialized instances readable; changing it makes them fail to load. Serializing
     * also needs the map and list implementations and their values to be serializable.
     */
    private static final long serialVersionUID = 5465056721203126490L;

    /**
     * 当前任务的数据
     */
    private Map<String, Object> deleteRecord;

    /**
     * 当前任务的数据
     */
    private List<Map<String, Object>> deleteRecordList;

    /**
     * Sets only the config, through the parent constructor, and the single record;
     * deleteRecordList stays null, so readers of the batch must allow for that.
     */
    public EbEiCusDeleteConflictContext(EbEiConflictConfig config,
                                   Map<String, Object> deleteRecord) {
        super(config);
        this.deleteRecord = deleteRecord;
    }

    public static EbEiCusDeleteConflictContextBuilder builder() {
        return new EbEiCusDeleteConflictContextBuilder();
    }

    /**
     * Nothing checks that either delete field is set, so a built context may have neither, one or
     * both.
     */
    public static class EbEiCusDeleteConflictContextBuilder
            extends EbEiCusConflictContext.EbEiCusConflictContextBuilder<EbEiCusDeleteConflictContextBuilder> {
        private Map<String, Object> deleteRecord;
        private List<Map<String, Object>> deleteRecordList;

        public EbEiCusDeleteConflictContextBuilder deleteRecord(Map<String, Object> deleteRecord) {
            this.deleteRecord = deleteRecord;
            return this;
        }

        public EbEiCusDeleteConflictContextBuilder deleteRecordList(List<Map<String, Object>> deleteRecordList) {
            this.deleteRecordList = deleteRecordList;
            return this;
        }

        /**
         * 复制父构建器中的公共字段，再设置删除数据
         */
        @Override
        public EbEiCusDeleteConflictContext build() {
            // Starts from the no-argument constructor, so any field not set below keeps its
            // default; a field added to the parent builder must also be copied here or it is
            // dropped.
            EbEiCusDeleteConflictContext deleteConflictContext = new EbEiCusDeleteConflictContext();
            deleteConflictContext.setConfig(super.getConfig());
            deleteConflictContext.setTargetImportId(super.getTargetImportId());
            deleteConflictContext.setExportTargetId(super.getExportTargetId());
            deleteConflictContext.setParentRecordId(super.getParentRecordId());
            deleteConflictContext.setPkList(super.getPkList());
            deleteConflictContext.setRealTenantKey(super.getRealTenantKey());
            deleteConflictContext.setRealEmployeeId(super.getRealEmployeeId());
            deleteConflictContext.setTaskId(super.getTaskId());
            deleteConflictContext.setExportConfig(super.getExportConfig());
            deleteConflictContext.setModuleName(super.getModuleName());
            deleteConflictContext.setExportConfigList(super.getExportConfigList());
            deleteConflictContext.setPublishkitGroupKey(super.getPublishkitGroupKey());
            deleteConflictContext.setDataMap(super.getDataMap());
            deleteConflictContext.setCurrUpdateDataMap(super.getCurrUpdateDataMap());
            deleteConflictContext.setCurrDeleteDataMap(super.getCurrDeleteDataMap());
            deleteConflictContext.setPreCusData(super.getPreCusData());
            deleteConflictContext.setTaskType(super.getTaskType());
            deleteConflictContext.setParentsCurrTableData(super.getParentsCurrTableData());
            deleteConflictContext.setServiceName(super.getServiceName());
            // The builder's own references are passed on, so building twice gives two contexts
            // sharing the same map and list.
            deleteConflictContext.setDeleteRecord(deleteRecord);
            deleteConflictContext.setDeleteRecordList(deleteRecordList);
            return deleteConflictContext;
        }
    }

}
