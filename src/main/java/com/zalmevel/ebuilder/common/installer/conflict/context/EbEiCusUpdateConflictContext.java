/*
 * Holds the data an update conflict check compares. It combines the common context inherited from
 * EbEiCusConflictContext with the incoming record (pkgRecord) and the record as currently stored
 * (currRecord). Batch updates instead use pkgRecordList together with two keyed maps. Contexts
 * come from the three-argument constructor or from the nested builder. The builder's build()
 * copies the common fields from the inherited builder and then the five update fields.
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
 * Since callSuper is false, equals and hashCode compare only the five update fields declared here.
 */
@EqualsAndHashCode(callSuper = false)
@Data
@NoArgsConstructor
public class EbEiCusUpdateConflictContext extends EbEiCusConflictContext implements Serializable {
    /**
     * Changing this value makes instances serialized before the change fail to deserialize; every
     * map value must be serializable for serialization to work.
     */
    private static final long serialVersionUID = -847586044857617324L;

    /**
     * 当前任务的更新数据
     */
    private Map<String, Object> pkgRecord;

    /**
     * 当前数据库
     */
    private Map<String, Object> currRecord;

    /**
     * 用于批量更新，当前任务的更新数据
     */
    private List<Map<String, Object>> pkgRecordList;

    /**
     * 最新的更新列表
     */
    private Map<String, Map<String, Object>> trueTargetUpdateList;

    /**
     * 记录主键-UpdateRecord 的对应关系
     */
    private Map<String, Map<String, String>> updateRecordPkMap;

    /**
     * Sets the config through the parent constructor and the incoming and current single records;
     * the list and both maps stay null.
     */
    public EbEiCusUpdateConflictContext(EbEiConflictConfig config,
                                   Map<String, Object> pkgRecord, Map<String, Object> currRecord) {
        super(config);
        this.pkgRecord = pkgRecord;
        this.currRecord = currRecord;
    }

    public static EbEiCusUpdateConflictContextBuilder builder() {
        return new EbEiCusUpdateConflictContextBuilder();
    }

    /**
     * Collects the five update fields on top of the common fields of the parent builder; none is
     * required, so any may be null after build().
     */
    public static class EbEiCusUpdateConflictContextBuilder
            extends EbEiCusConflictContext.EbEiCusConflictContextBuilder<EbEiCusUpdateConflictContextBuilder> {
        private Map<String, Object> pkgRecord;
        private Map<String, Object> currRecord;
        private List<Map<String, Object>> pkgRecordList;
        private Map<String, Map<String, Object>> trueTargetUpdateList;
        private Map<String, Map<String, String>> updateRecordPkMap;

        public EbEiCusUpdateConflictContextBuilder pkgRecord(Map<String, Object> pkgRecord) {
            this.pkgRecord = pkgRecord;
            return this;
        }

        public EbEiCusUpdateConflictContextBuilder currRecord(Map<String, Object> currRecord) {
            this.currRecord = currRecord;
            return this;
        }

        public EbEiCusUpdateConflictContextBuilder pkgRecordList(List<Map<String, Object>> pkgRecordList) {
            this.pkgRecordList = pkgRecordList;
            return this;
        }

        public EbEiCusUpdateConflictContextBuilder trueTargetUpdateList(Map<String, Map<String, Object>> trueTargetUpdateList) {
            this.trueTargetUpdateList = trueTargetUpdateList;
            return this;
        }

        public EbEiCusUpdateConflictContextBuilder updateRecordPkMap(Map<String, Map<String, String>> updateRecordPkMap) {
            this.updateRecordPkMap = updateRecordPkMap;
            return this;
        }

        /**
         * 复制父构建器中的公共字段，再设置更新数据
         */
        @Override
        public EbEiCusUpdateConflictContext build() {
            // Every common field is set one by one from the parent builder's getters, the same
            // list as in the insert and delete builders; a field missing here keeps its default in
            // the built context.
            EbEiCusUpdateConflictContext updateConflictContext = new EbEiCusUpdateConflictContext();
            updateConflictContext.setConfig(super.getConfig());
            updateConflictContext.setTargetImportId(super.getTargetImportId());
            updateConflictContext.setExportTargetId(super.getExportTargetId());
            updateConflictContext.setParentRecordId(super.getParentRecordId());
            updateConflictContext.setPkList(super.getPkList());
            updateConflictContext.setRealTenantKey(super.getRealTenantKey());
            updateConflictContext.setRealEmployeeId(super.getRealEmployeeId());
            updateConflictContext.setTaskId(super.getTaskId());
            updateConflictContext.setExportConfig(super.getExportConfig());
            updateConflictContext.setModuleName(super.getModuleName());
            updateConflictContext.setServiceName(super.getServiceName());
            updateConflictContext.setExportConfigList(super.getExportConfigList());
            updateConflictContext.setPublishkitGroupKey(super.getPublishkitGroupKey());
            updateConflictContext.setDataMap(super.getDataMap());
            updateConflictContext.setCurrUpdateDataMap(super.getCurrUpdateDataMap());
            updateConflictContext.setCurrDeleteDataMap(super.getCurrDeleteDataMap());
            updateConflictContext.setPreCusData(super.getPreCusData());
            updateConflictContext.setTaskType(super.getTaskType());
            // References are handed over unchanged, so the context shares the records, list and
            // maps with the builder and its caller; calling build() again yields another context
            // over the same objects.
            updateConflictContext.setPkgRecord(pkgRecord);
            updateConflictContext.setCurrRecord(currRecord);
            updateConflictContext.setPkgRecordList(pkgRecordList);
            updateConflictContext.setTrueTargetUpdateList(trueTargetUpdateList);
            updateConflictContext.setUpdateRecordPkMap(updateRecordPkMap);
            updateConflictContext.setParentsCurrTableData(super.getParentsCurrTableData());
            return updateConflictContext;
        }
    }

}
