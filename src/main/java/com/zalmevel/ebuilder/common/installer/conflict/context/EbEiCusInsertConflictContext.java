/*
 * Holds the data an insert conflict check works on: the common context inherited from
 * EbEiCusConflictContext plus one record or a list of records to insert. It is made either by the
 * two-argument constructor or by the nested builder. The builder's build() copies the common
 * fields from the inherited builder, then adds the insert data.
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
 * Equality and hash code cover only insertRecord and insertRecordList, because callSuper is false;
 * inherited fields play no part.
 */
@EqualsAndHashCode(callSuper = false)
@Data
@NoArgsConstructor
public class EbEiCusInsertConflictContext extends EbEiCusConflictContext implements Serializable {
    /**
     * Must stay the same for previously serialized instances to deserialize. The maps and their
     * values must themselves be serializable for serialization to succeed.
     */
    private static final long serialVersionUID = 1066271615421573677L;

    /**
     * 当前插入数据
     */
    private Map<String, Object> insertRecord;

    /**
     * 当前插入数据
     */
    private List<Map<String, Object>> insertRecordList;

    /**
     * Fills the config through the parent constructor and the single record only; insertRecordList
     * is left null.
     */
    public EbEiCusInsertConflictContext(EbEiConflictConfig config,
                                        Map<String, Object> insertRecord) {
        super(config);
        this.insertRecord = insertRecord;
    }

    public static EbEiCusInsertConflictContextBuilder builder() {
        return new EbEiCusInsertConflictContextBuilder();
    }

    /**
     * No check ties the two insert fields together, so both, either or neither may be set when
     * build() runs.
     */
    public static class EbEiCusInsertConflictContextBuilder
            extends EbEiCusConflictContext.EbEiCusConflictContextBuilder<EbEiCusInsertConflictContextBuilder> {
        private Map<String, Object> insertRecord;
        private List<Map<String, Object>> insertRecordList;

        public EbEiCusInsertConflictContextBuilder insertRecord(Map<String, Object> insertRecord) {
            this.insertRecord = insertRecord;
            return this;
        }

        public EbEiCusInsertConflictContextBuilder insertRecordList(List<Map<String, Object>> insertRecordList) {
            this.insertRecordList = insertRecordList;
            return this;
        }

        /**
         * 复制父构建器中的公共字段，再设置插入数据
         */
        @Override
        public EbEiCusInsertConflictContext build() {
            // Fields the code below does not set keep their defaults from the no-argument
            // constructor, so every common field of the parent builder has to be listed here to
            // reach the context.
            EbEiCusInsertConflictContext insertConflictContext = new EbEiCusInsertConflictContext();
            insertConflictContext.setConfig(super.getConfig());
            insertConflictContext.setTargetImportId(super.getTargetImportId());
            insertConflictContext.setExportTargetId(super.getExportTargetId());
            insertConflictContext.setParentRecordId(super.getParentRecordId());
            insertConflictContext.setPkList(super.getPkList());
            insertConflictContext.setRealTenantKey(super.getRealTenantKey());
            insertConflictContext.setRealEmployeeId(super.getRealEmployeeId());
            insertConflictContext.setTaskId(super.getTaskId());
            insertConflictContext.setExportConfig(super.getExportConfig());
            insertConflictContext.setModuleName(super.getModuleName());
            insertConflictContext.setExportConfigList(super.getExportConfigList());
            insertConflictContext.setPublishkitGroupKey(super.getPublishkitGroupKey());
            insertConflictContext.setDataMap(super.getDataMap());
            insertConflictContext.setCurrUpdateDataMap(super.getCurrUpdateDataMap());
            insertConflictContext.setCurrDeleteDataMap(super.getCurrDeleteDataMap());
            insertConflictContext.setPreCusData(super.getPreCusData());
            insertConflictContext.setTaskType(super.getTaskType());
            insertConflictContext.setParentsCurrTableData(super.getParentsCurrTableData());
            insertConflictContext.setServiceName(super.getServiceName());
            // The same map and list objects held by the builder go into the context; nothing
            // copies them, so changes made by the caller afterwards are visible through the
            // context.
            insertConflictContext.setInsertRecord(insertRecord);
            insertConflictContext.setInsertRecordList(insertRecordList);
            return insertConflictContext;
        }
    }
}
