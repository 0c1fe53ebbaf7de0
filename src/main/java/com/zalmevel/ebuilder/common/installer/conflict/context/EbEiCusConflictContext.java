/*
 * Holds the inputs of one custom-field conflict check as a mutable, serializable bag of values,
 * and Lombok generates getters, setters, equals, hashCode and toString for every field. Callers
 * either use the two constructors plus setters, or chain the nested builder and finish with
 * build(), which copies each builder field into a new context by reference. No field is checked or
 * defaulted, so anything not set stays null. The builder carries every field except
 * conflictConfigList, which must be set on the context after build().
 */
package com.zalmevel.ebuilder.common.installer.conflict.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.conflict.bean.EbEiConflictConfig;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 自定义字段冲突上下文
 *
 */
@Data
public class EbEiCusConflictContext implements Serializable {
    /**
     * Fixes the serialized form's version id, so keep it unchanged when adding fields and
     * instances serialized beforehand still deserialize, with the new fields left null.
     */
    private static final long serialVersionUID = 580671586091737922L;

    /**
     * A single config, set by the one-argument constructor or the builder; conflictConfigList
     * below is a separate field, and neither path fills one from the other.
     */
    private EbEiConflictConfig config;

    //冲突配置
    private List<EbEiConflictConfig> conflictConfigList;

    private String targetImportId;

    private String exportTargetId;

    /**
     * Boxed Long, so null means not set; unboxing it into a long without a check throws
     * NullPointerException, and the same holds for realEmployeeId and taskType.
     */
    private Long parentRecordId;

    /**
     * Stored as passed, not copied, so later changes to the caller's list show through this
     * context.
     */
    private List<String> pkList;

    private String realTenantKey;

    private Long realEmployeeId;

    private String taskId;

    private String moduleName;

    private String serviceName;

    /**
     * 任务类型
     */
    private Integer taskType;

    /**
     * Like config and conflictConfigList, the single exportConfig and exportConfigList are stored
     * independently, and nothing here keeps the single value inside the list.
     */
    private ExportConfig exportConfig;

    /**
     * Lombok's equals and hashCode walk every field, including these lists and the data maps, so
     * their cost grows with the data. Changing a held collection changes the hash, so a context
     * should not sit in a hash-based collection while it is still being filled.
     */
    private List<ExportConfig> exportConfigList;

    /**
     * 模版中心：发布套件的分组key
     */
    private String publishkitGroupKey;

    //导入的数据
    private Map<String, List<Map<String, Object>>> dataMap;


    //投产的数据
    private Map<String, List<Map<String, Object>>> targetDataMap;

    // 当前项目导入-当前新建的数据
    private Map<String, List<Map<String, Object>>> currUpdateDataMap;
    // 当前项目导入-当前删除的数据
    private Map<String, List<Map<String, Object>>> currDeleteDataMap;

    /**
     * 非业务关联字段的数据
     **/
    private Object preCusData;


    //父表当前目标环境中的字段以及值
    private Map<String, Map<String, Object>> parentsCurrTableData;

    /**
     * 外键对应表的主键映射
     **/
    private Map<String, Map<String, String>> fkTbIdMap;

    /**
     * Leaves every field null; because explicit constructors are declared, Lombok adds no further
     * constructor.
     */
    public EbEiCusConflictContext() {
    }

    /**
     * Sets only config, and all other fields remain null until set.
     */
    public EbEiCusConflictContext(EbEiConflictConfig config) {
        this.config = config;
    }

    /**
     * Returns the raw builder type, so each chained setter returns the erasure of T, which is
     * EbEiCusConflictContextBuilder, and chaining compiles without a type argument.
     */
    public static EbEiCusConflictContextBuilder builder() {
        return new EbEiCusConflictContextBuilder();
    }

    /**
     * Self-typed builder: a subclass declared as extending EbEiCusConflictContextBuilder<Sub> gets
     * Sub back from every inherited setter, so its own setters can follow inherited ones in one
     * chain.
     */
    public static class EbEiCusConflictContextBuilder<T extends EbEiCusConflictContextBuilder> {
        private EbEiConflictConfig config;

        private String exportTargetId;

        private Long parentRecordId;

        private List<String> pkList;

        private String realTenantKey;

        private Long realEmployeeId;

        private String taskId;

        private ExportConfig exportConfig;

        private String moduleName;

        private String serviceName;

        private List<ExportConfig> exportConfigList;

        private String targetImportId;

        /**
         * 模版中心：发布套件的分组key
         */
        private String publishkitGroupKey;

        /**
         * Boxed Integer, so null means the task type was never given.
         */
        private Integer taskType;

        /**
         * Each key maps to a list of rows, and each row maps String keys to values; dataMap,
         * currUpdateDataMap and currDeleteDataMap have the same shape.
         */
        private Map<String, List<Map<String, Object>>> targetDataMap;

        /**
         * One map per key rather than a list, so each key holds at most one row, unlike the
         * list-valued data maps.
         */
        private Map<String, Map<String, Object>> parentsCurrTableData;

        private Map<String, List<Map<String, Object>>> dataMap;


        // 当前项目导入-当前 新建的数据
        private Map<String, List<Map<String, Object>>> currUpdateDataMap;
        // 当前项目导入-当前删除的数据
        private Map<String, List<Map<String, Object>>> currDeleteDataMap;


        /**
         * 外键对应表的主键映射
         **/
        private Map<String, Map<String, String>> fkTbIdMap;

        private Object preCusData;

        /**
         * The unchecked cast always succeeds at run time because T is erased; if a subclass binds
         * T to a type this builder is not, the ClassCastException appears at the caller's
         * assignment instead. Each setter only stores its argument and returns the same builder,
         * so calling one twice keeps the last value.
         */
        public T config(EbEiConflictConfig config) {
            this.config = config;
            return (T) this;
        }

        public T targetImportId(String targetImportId) {
            this.targetImportId = targetImportId;
            return (T) this;
        }

        public T exportTargetId(String exportTargetId) {
            this.exportTargetId = exportTargetId;
            return (T) this;
        }

        public T parentRecordId(Long parentRecordId) {
            this.parentRecordId = parentRecordId;
            return (T) this;
        }

        public T pkList(List<String> pkList) {
            this.pkList = pkList;
            return (T) this;
        }

        public T realTenantKey(String realTenantKey) {
            this.realTenantKey = realTenantKey;
            return (T) this;
        }

        public T realEmployeeId(Long realEmployeeId) {
            this.realEmployeeId = realEmployeeId;
            return (T) this;
        }

        public T taskId(String taskId) {
            this.taskId = taskId;
            return (T) this;
        }

        public T exportConfig(ExportConfig exportConfig) {
            this.exportConfig = exportConfig;
            return (T) this;
        }

        public T moduleName(String moduleName) {
            this.moduleName = moduleName;
            return (T) this;
        }

        public T exportConfigList(List<ExportConfig> exportConfigList) {
            this.exportConfigList = exportConfigList;
            return (T) this;
        }

        public T publishkitGroupKey(String publishkitGroupKey) {
            this.publishkitGroupKey = publishkitGroupKey;
            return (T) this;
        }

        public T dataMap(Map<String, List<Map<String, Object>>> dataMap) {
            this.dataMap = dataMap;
            return (T) this;
        }

        public T currUpdateDataMap(Map<String, List<Map<String, Object>>> currUpdateDataMap) {
            this.currUpdateDataMap = currUpdateDataMap;
            return (T) this;
        }

        public T currDeleteDataMap(Map<String, List<Map<String, Object>>> currDeleteDataMap) {
            this.currDeleteDataMap = currDeleteDataMap;
            return (T) this;
        }


        public T fkTbIdMap(Map<String, Map<String, String>> fkTbIdMap) {
            this.fkTbIdMap = fkTbIdMap;
            return (T) this;
        }

        public T preCusData(Object preCusData) {
            this.preCusData = preCusData;
            return (T) this;
        }

        public T taskType(Integer taskType) {
            this.taskType = taskType;
            return (T) this;
        }

        public T targetDataMap(Map<String, List<Map<String, Object>>> targetDataMap) {
            this.targetDataMap = targetDataMap;
            return (T) this;
        }

        public T parentsCurrTableData(Map<String, Map<String, Object>> parentsCurrTableData) {
            this.parentsCurrTableData = parentsCurrTableData;
            return (T) this;
        }

        public T serviceName(String serviceName) {
            this.serviceName = serviceName;
            return (T) this;
        }

        /**
         * The first eight getters are package-private, so only code in this package can read them,
         * while the rest are public. build() reads the fields directly and uses none of these
         * getters.
         */
        EbEiConflictConfig getConfig() {
            return this.config;
        }

        String getTargetImportId() {
            return this.targetImportId;
        }

        String getExportTargetId() {
            return this.exportTargetId;
        }

        Long getParentRecordId() {
            return this.parentRecordId;
        }

        List<String> getPkList() {
            return this.pkList;
        }

        String getRealTenantKey() {
            return this.realTenantKey;
        }

        Long getRealEmployeeId() {
            return this.realEmployeeId;
        }

        String getTaskId() {
            return this.taskId;
        }

        public String getModuleName() {
            return this.moduleName;
        }

        public String getServiceName() {
            return this.serviceName;
        }

        public ExportConfig getExportConfig() {
            return this.exportConfig;
        }

        public List<ExportConfig> getExportConfigList() {
            return this.exportConfigList;
        }

        public String getPublishkitGroupKey() {
            return this.publishkitGroupKey;
        }

        public Map<String, List<Map<String, Object>>> getDataMap() {
            return this.dataMap;
        }

        public Map<String, List<Map<String, Object>>> getCurrUpdateDataMap() {
            return this.currUpdateDataMap;
        }

        public Map<String, List<Map<String, Object>>> getCurrDeleteDataMap() {
            return this.currDeleteDataMap;
        }

        public Map<String, Map<String, String>> getFkTbIdMap() {
            return this.fkTbIdMap;
        }

        public Object getPreCusData() {
            return this.preCusData;
        }

        public Integer getTaskType() {
            return this.taskType;
        }

        public Map<String, List<Map<String, Object>>> getTargetDataMap() {
            return this.targetDataMap;
        }

        public Map<String, Map<String, Object>> getParentsCurrTableData() {
            return this.parentsCurrTableData;
        }

        /**
         * Creates a fresh context on every call and copies all 21 builder fields through the
         * context's setters. Collections and preCusData are shared by reference, so the builder
         * and every context it built see the same maps and lists, and a change made through one
         * shows in all of them.
         */
        public EbEiCusConflictContext build() {
            EbEiCusConflictContext ebEiCusConflictContext = new EbEiCusConflictContext();
            ebEiCusConflictContext.setConfig(this.config);
            ebEiCusConflictContext.setTargetImportId(this.targetImportId);
            ebEiCusConflictContext.setExportTargetId(this.exportTargetId);
            ebEiCusConflictContext.setParentRecordId(this.parentRecordId);
            ebEiCusConflictContext.setPkList(this.pkList);
            ebEiCusConflictContext.setRealTenantKey(this.realTenantKey);
            ebEiCusConflictContext.setRealEmployeeId(this.realEmployeeId);
            ebEiCusConflictContext.setTaskId(this.taskId);
            ebEiCusConflictContext.setExportConfig(this.exportConfig);
            ebEiCusConflictContext.setModuleName(this.moduleName);
            ebEiCusConflictContext.setServiceName(this.serviceName);
            ebEiCusConflictContext.setExportConfigList(this.exportConfigList);
            ebEiCusConflictContext.setPublishkitGroupKey(this.publishkitGroupKey);
            ebEiCusConflictContext.setDataMap(this.dataMap);
            ebEiCusConflictContext.setCurrUpdateDataMap(this.currUpdateDataMap);
            ebEiCusConflictContext.setCurrDeleteDataMap(this.currDeleteDataMap);
            ebEiCusConflictContext.setFkTbIdMap(this.fkTbIdMap);
            ebEiCusConflictContext.setPreCusData(this.preCusData);
            ebEiCusConflictContext.setTaskType(this.taskType);
            ebEiCusConflictContext.setTargetDataMap(this.targetDataMap);
            ebEiCusConflictContext.setParentsCurrTableData(this.parentsCurrTableData);
            return ebEiCusConflictContext;
        }
    }
}
