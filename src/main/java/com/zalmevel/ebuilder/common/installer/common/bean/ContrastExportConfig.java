/*
 * Holds one configuration entry as a flat mutable bean: every field is private, and each getter
 * and setter reads or writes its field with no validation, conversion or defaulting. There is no
 * explicit constructor, so the implicit no-arg one leaves every reference field null and the
 * primitive deleteType at 0 until a setter runs. The class implements Serializable but declares no
 * serialVersionUID, so the JVM derives the stream version from the class shape, and adding,
 * removing or retyping a field makes earlier serialized instances fail to deserialize. No equals,
 * hashCode or toString is overridden, so two instances compare by identity.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import java.io.Serializable;

/**
 * 前后端交互类
 */
public class ContrastExportConfig implements Serializable {
    /**
     * Boxed Long, so null is a legal value and means no id has been set; a caller that unboxes
     * getId() into a long on a fresh instance gets a NullPointerException.
     */
    private Long id;

    private String eId;

    private String selectContent;

    private String fromContent;

    /**
     * One of three separate condition strings, with cacheWhereCondition and subWhereCondition;
     * none is derived from another, so each one has to be set on its own.
     */
    private String whereCondition;

    private String orderBy;

    private String columnCache;

    private String desc;

    private String iOrder;

    private String primaryKey;

    private String foreginKey;

    private String imgField;

    private String specFiled;

    /**
     * One of five boxed Integer fields, with createTimeOld, batchNum, updateIgnore and trends, so
     * it can be null; unboxing it without a null check throws NullPointerException.
     */
    private Integer optType;

    private String services;

    private String schemaStorage;

    private String tableNames;

    /**
     * A separate property from module further down; each has its own accessors, so setting one
     * leaves the other unchanged.
     */
    private String moduleName;

    /**
     * Independent of subIetype; the two are stored and read separately, and nothing here keeps
     * them consistent.
     */
    private String ieType;

    private String excludeColumn;

    private String deleteTypeColumn;

    private String tenantKeyColumn;

    /**
     * Boxed like optType; a null here is distinct from 0 and passes through a get/set round trip
     * unchanged.
     */
    private Integer createTimeOld;

    private String baseTable;

    /**
     * Stored as free text rather than a boolean; nothing here parses or checks it, so any value,
     * including null or empty, is accepted and returned as given.
     */
    private String isBaseData;

    private String primaryKeyRule;

    private String displayField;

    /**
     * Independent of updateNotPriGenColumn; each has its own accessors, so a change to one is not
     * reflected in the other.
     */
    private String notPriGenColumn;

    private String jsonPriColumn;

    private String cacheWhereCondition;

    private String rootColumn;

    /**
     * A separate property from compareColumn and updateCompareColumn; all three are set and read
     * independently, so a caller wanting them to match must set each one.
     */
    private String compareColumns;

    private String sqlTablePrefix;

    private String subIetype;

    /**
     * Independent of excludeColumn; setting one does not fill or clear the other.
     */
    private String updateExcludeColumn;

    private String associateExistData;

    private String cacheColumnConvertRule;

    private String hisFieldMap;

    private String errorIgnore;

    private String existUpdate;

    private String triggerIntercept;

    /**
     * The only primitive field: a new instance reads 0 and there is no unset state. Passing a null
     * Integer to setDeleteType fails with NullPointerException during unboxing, before the setter
     * body runs.
     */
    private int deleteType;

    private String enableIdDbMap;

    /**
     * Null when never set; code that uses it as a size or loop bound has to supply its own
     * default, since the getter returns the field unchanged.
     */
    private Integer batchNum;

    /**
     * The four fields from here through updaterColumn are plain Strings with no default, so each
     * stays null unless it is set explicitly.
     */
    private String createTimeColumn;

    private String creatorColumn;

    private String updateTimeColumn;

    private String updaterColumn;

    private String columnContentReplace;


    private String enableUpdate;

    private String businessModuleGroup;

    private String isMustHandle;

    private String compareColumn;

    private String businessDataType;

    @Deprecated
    private String reverseForeignKey;

    private String businessType;

    private String updateCacheClearRule;

    private String ebAppId;

    private String whereServicename;

    /**
     * Independent of foreginKey and crossServerForeignMark; each is a separate String property
     * with its own accessors.
     */
    private String multiForeignKey;

    /**
     * Boxed, so it has three kinds of state: null, 0 and any other value; the accessor pair keeps
     * null as null.
     */
    private Integer updateIgnore;

    private String updateCompareColumn;

    private String subWhereCondition;

    private String ecodeId;

    private String updateNotPriGenColumn;

    private String orgConfig;

    private String module;

    /**
     * Boxed Integer like the others listed at optType; null until setTrends is called with a
     * value.
     */
    private Integer trends;

    private String configDetail;

    private String extraChainRelations;

    private String crossServerForeignMark;

    private String multiLevelData;

    /**
     * Every getter and setter passes values straight through. Because each field is a String, a
     * boxed number or a primitive, all of them immutable, a caller holding a returned value cannot
     * change this object's state except through the setters.
     */
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The accessors are spelled geteId/seteId, and java.beans.Introspector derives the property
     * name eId from them. A getEId spelling would yield EId instead, because decapitalize leaves
     * names that start with two capitals as they are, so renaming these accessors changes the name
     * that property-based binders see.
     */
    public String geteId() {
        return this.eId;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }

    public String getSelectContent() {
        return this.selectContent;
    }

    public void setSelectContent(String selectContent) {
        this.selectContent = selectContent;
    }

    public String getFromContent() {
        return this.fromContent;
    }

    public void setFromContent(String fromContent) {
        this.fromContent = fromContent;
    }

    public String getWhereCondition() {
        return this.whereCondition;
    }

    public void setWhereCondition(String whereCondition) {
        this.whereCondition = whereCondition;
    }

    public String getOrderBy() {
        return this.orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getColumnCache() {
        return this.columnCache;
    }

    public void setColumnCache(String columnCache) {
        this.columnCache = columnCache;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Same naming pattern as geteId: the property resolves to iOrder, whereas a getIOrder spelling
     * would resolve to IOrder under Introspector.decapitalize.
     */
    public String getiOrder() {
        return this.iOrder;
    }

    public void setiOrder(String iOrder) {
        this.iOrder = iOrder;
    }

    public String getPrimaryKey() {
        return this.primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getForeginKey() {
        return this.foreginKey;
    }

    public void setForeginKey(String foreginKey) {
        this.foreginKey = foreginKey;
    }

    public String getImgField() {
        return this.imgField;
    }

    public void setImgField(String imgField) {
        this.imgField = imgField;
    }

    public String getSpecFiled() {
        return this.specFiled;
    }

    public void setSpecFiled(String specFiled) {
        this.specFiled = specFiled;
    }

    public Integer getOptType() {
        return this.optType;
    }

    public void setOptType(Integer optType) {
        this.optType = optType;
    }

    public String getServices() {
        return this.services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public String getSchemaStorage() {
        return this.schemaStorage;
    }

    public void setSchemaStorage(String schemaStorage) {
        this.schemaStorage = schemaStorage;
    }

    public String getTableNames() {
        return this.tableNames;
    }

    public void setTableNames(String tableNames) {
        this.tableNames = tableNames;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getIeType() {
        return this.ieType;
    }

    public void setIeType(String ieType) {
        this.ieType = ieType;
    }

    public String getExcludeColumn() {
        return this.excludeColumn;
    }

    public void setExcludeColumn(String excludeColumn) {
        this.excludeColumn = excludeColumn;
    }

    public String getDeleteTypeColumn() {
        return this.deleteTypeColumn;
    }

    public void setDeleteTypeColumn(String deleteTypeColumn) {
        this.deleteTypeColumn = deleteTypeColumn;
    }

    public String getTenantKeyColumn() {
        return this.tenantKeyColumn;
    }

    public void setTenantKeyColumn(String tenantKeyColumn) {
        this.tenantKeyColumn = tenantKeyColumn;
    }

    public Integer getCreateTimeOld() {
        return this.createTimeOld;
    }

    public void setCreateTimeOld(Integer createTimeOld) {
        this.createTimeOld = createTimeOld;
    }

    public String getBaseTable() {
        return this.baseTable;
    }

    public void setBaseTable(String baseTable) {
        this.baseTable = baseTable;
    }

    public String getIsBaseData() {
        return this.isBaseData;
    }

    public void setIsBaseData(String isBaseData) {
        this.isBaseData = isBaseData;
    }

    public String getPrimaryKeyRule() {
        return this.primaryKeyRule;
    }

    public void setPrimaryKeyRule(String primaryKeyRule) {
        this.primaryKeyRule = primaryKeyRule;
    }

    public String getDisplayField() {
        return this.displayField;
    }

    public void setDisplayField(String displayField) {
        this.displayField = displayField;
    }

    public String getNotPriGenColumn() {
        return this.notPriGenColumn;
    }

    public void setNotPriGenColumn(String notPriGenColumn) {
        this.notPriGenColumn = notPriGenColumn;
    }

    public String getJsonPriColumn() {
        return this.jsonPriColumn;
    }

    public void setJsonPriColumn(String jsonPriColumn) {
        this.jsonPriColumn = jsonPriColumn;
    }

    public String getCacheWhereCondition() {
        return this.cacheWhereCondition;
    }

    public void setCacheWhereCondition(String cacheWhereCondition) {
        this.cacheWhereCondition = cacheWhereCondition;
    }

    public String getRootColumn() {
        return this.rootColumn;
    }

    public void setRootColumn(String rootColumn) {
        this.rootColumn = rootColumn;
    }

    public String getCompareColumns() {
        return this.compareColumns;
    }

    public void setCompareColumns(String compareColumns) {
        this.compareColumns = compareColumns;
    }

    public String getSqlTablePrefix() {
        return this.sqlTablePrefix;
    }

    public void setSqlTablePrefix(String sqlTablePrefix) {
        this.sqlTablePrefix = sqlTablePrefix;
    }

    public String getSubIetype() {
        return this.subIetype;
    }

    public void setSubIetype(String subIetype) {
        this.subIetype = subIetype;
    }

    public String getUpdateExcludeColumn() {
        return this.updateExcludeColumn;
    }

    public void setUpdateExcludeColumn(String updateExcludeColumn) {
        this.updateExcludeColumn = updateExcludeColumn;
    }

    public String getAssociateExistData() {
        return this.associateExistData;
    }

    public void setAssociateExistData(String associateExistData) {
        this.associateExistData = associateExistData;
    }

    public String getCacheColumnConvertRule() {
        return this.cacheColumnConvertRule;
    }

    public void setCacheColumnConvertRule(String cacheColumnConvertRule) {
        this.cacheColumnConvertRule = cacheColumnConvertRule;
    }

    public String getHisFieldMap() {
        return this.hisFieldMap;
    }

    public void setHisFieldMap(String hisFieldMap) {
        this.hisFieldMap = hisFieldMap;
    }

    public String getErrorIgnore() {
        return this.errorIgnore;
    }

    public void setErrorIgnore(String errorIgnore) {
        this.errorIgnore = errorIgnore;
    }

    public String getExistUpdate() {
        return this.existUpdate;
    }

    public void setExistUpdate(String existUpdate) {
        this.existUpdate = existUpdate;
    }

    public String getTriggerIntercept() {
        return this.triggerIntercept;
    }

    public void setTriggerIntercept(String triggerIntercept) {
        this.triggerIntercept = triggerIntercept;
    }

    /**
     * Returns the primitive directly, so callers never see null here, even when no setter has run;
     * a default 0 cannot be told apart from an explicit setDeleteType(0).
     */
    public int getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }

    public String getEnableIdDbMap() {
        return enableIdDbMap;
    }

    public void setEnableIdDbMap(String enableIdDbMap) {
        this.enableIdDbMap = enableIdDbMap;
    }

    public Integer getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(Integer batchNum) {
        this.batchNum = batchNum;
    }

    public String getCreateTimeColumn() {
        return createTimeColumn;
    }

    public void setCreateTimeColumn(String createTimeColumn) {
        this.createTimeColumn = createTimeColumn;
    }

    public String getCreatorColumn() {
        return creatorColumn;
    }

    public void setCreatorColumn(String creatorColumn) {
        this.creatorColumn = creatorColumn;
    }

    public String getUpdateTimeColumn() {
        return updateTimeColumn;
    }

    public void setUpdateTimeColumn(String updateTimeColumn) {
        this.updateTimeColumn = updateTimeColumn;
    }

    public String getUpdaterColumn() {
        return updaterColumn;
    }

    public void setUpdaterColumn(String updaterColumn) {
        this.updaterColumn = updaterColumn;
    }

    public String getColumnContentReplace() {
        return columnContentReplace;
    }

    public void setColumnContentReplace(String columnContentReplace) {
        this.columnContentReplace = columnContentReplace;
    }

    public String getEnableUpdate() {
        return enableUpdate;
    }

    public void setEnableUpdate(String enableUpdate) {
        this.enableUpdate = enableUpdate;
    }

    public String getBusinessModuleGroup() {
        return businessModuleGroup;
    }

    public void setBusinessModuleGroup(String businessModuleGroup) {
        this.businessModuleGroup = businessModuleGroup;
    }

    public String getIsMustHandle() {
        return isMustHandle;
    }

    public void setIsMustHandle(String isMustHandle) {
        this.isMustHandle = isMustHandle;
    }

    public String getCompareColumn() {
        return compareColumn;
    }

    public void setCompareColumn(String compareColumn) {
        this.compareColumn = compareColumn;
    }

    public String getBusinessDataType() {
        return businessDataType;
    }

    public void setBusinessDataType(String businessDataType) {
        this.businessDataType = businessDataType;
    }

    public String getReverseForeignKey() {
        return reverseForeignKey;
    }

    public void setReverseForeignKey(String reverseForeignKey) {
        this.reverseForeignKey = reverseForeignKey;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getUpdateCacheClearRule() {
        return updateCacheClearRule;
    }

    public void setUpdateCacheClearRule(String updateCacheClearRule) {
        this.updateCacheClearRule = updateCacheClearRule;
    }

    public String getEbAppId() {
        return ebAppId;
    }

    public void setEbAppId(String ebAppId) {
        this.ebAppId = ebAppId;
    }

    public String getWhereServicename() {
        return whereServicename;
    }

    public void setWhereServicename(String whereServicename) {
        this.whereServicename = whereServicename;
    }

    public String getMultiForeignKey() {
        return multiForeignKey;
    }

    public void setMultiForeignKey(String multiForeignKey) {
        this.multiForeignKey = multiForeignKey;
    }

    public Integer getUpdateIgnore() {
        return updateIgnore;
    }

    public void setUpdateIgnore(Integer updateIgnore) {
        this.updateIgnore = updateIgnore;
    }

    public String getUpdateCompareColumn() {
        return updateCompareColumn;
    }

    public void setUpdateCompareColumn(String updateCompareColumn) {
        this.updateCompareColumn = updateCompareColumn;
    }

    public String getSubWhereCondition() {
        return subWhereCondition;
    }

    public void setSubWhereCondition(String subWhereCondition) {
        this.subWhereCondition = subWhereCondition;
    }

    public String getEcodeId() {
        return ecodeId;
    }

    public void setEcodeId(String ecodeId) {
        this.ecodeId = ecodeId;
    }

    public String getUpdateNotPriGenColumn() {
        return updateNotPriGenColumn;
    }

    public void setUpdateNotPriGenColumn(String updateNotPriGenColumn) {
        this.updateNotPriGenColumn = updateNotPriGenColumn;
    }

    public String getOrgConfig() {
        return orgConfig;
    }

    public void setOrgConfig(String orgConfig) {
        this.orgConfig = orgConfig;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public Integer getTrends() {
        return trends;
    }

    public void setTrends(Integer trends) {
        this.trends = trends;
    }

    public String getConfigDetail() {
        return configDetail;
    }

    public void setConfigDetail(String configDetail) {
        this.configDetail = configDetail;
    }

    public String getExtraChainRelations() {
        return extraChainRelations;
    }

    public void setExtraChainRelations(String extraChainRelations) {
        this.extraChainRelations = extraChainRelations;
    }

    public String getCrossServerForeignMark() {
        return crossServerForeignMark;
    }

    public void setCrossServerForeignMark(String crossServerForeignMark) {
        this.crossServerForeignMark = crossServerForeignMark;
    }

    public String getMultiLevelData() {
        return multiLevelData;
    }

    public void setMultiLevelData(String multiLevelData) {
        this.multiLevelData = multiLevelData;
    }
}
