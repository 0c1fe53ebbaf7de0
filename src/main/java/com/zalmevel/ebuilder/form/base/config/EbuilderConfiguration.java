/*
 * Gathers the form module's settings into one bean refreshed at runtime: nine property groups come
 * in through the constructor, and single properties are read with @Value. Every single property is
 * kept as a raw String, including booleans and numbers, so each caller parses it. Setters change
 * only the current instance.
 */
package com.zalmevel.ebuilder.form.base.config;

import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderAiConfig;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderConditionConfig;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderDataConfig;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderFileRightConfig;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderListConfig;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderOpenApiConfig;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderRemoteConfig;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderServiceConfig;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderSlowLogConfig;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

@RefreshScope
@Configuration
@EnableConfigurationProperties({EbuilderRemoteConfig.class,EbuilderOpenApiConfig.class, EbuilderConditionConfig.class, EbuilderServiceConfig.class,
        EbuilderListConfig.class,EbuilderSlowLogConfig.class, EbuilderDataConfig.class, EbuilderAiConfig.class})
public class EbuilderConfiguration {

    // These nine property groups arrive through the constructor: eight from the classes enabled in
    // the annotation above, fileRightConfig as a @Configuration bean of its own.
    private EbuilderRemoteConfig remote;
    private EbuilderOpenApiConfig openapi;
    private EbuilderConditionConfig condition;
    private EbuilderServiceConfig service;
    private EbuilderListConfig listConfig;
    private EbuilderSlowLogConfig slowLogConfig;
    private EbuilderDataConfig dataConfig;
    private EbuilderAiConfig aiConfig;
    private EbuilderFileRightConfig fileRightConfig;

    // An empty default means the getter returns "" rather than null when the property is unset.
    @Value("${ebuilderform.showformtype.tenantkey:}")
    private String tenantkeys;

    // Defaults to "" when unset, the same as the other tenant key properties.
    @Value("${ebuilderform.tableindex.tenantkey:}")
    private String tableIndexTenantkeys;

    // Defaults to "" when unset.
    @Value("${ebuilderform.tableindex.tag:}")
    private String tableIndexTag;

    // Defaults to "", so with no property set the getter yields an empty string.
    @Value("${ebuilderform.tableindex.excludeFields:}")
    private String tableIndexExcludeFields;

    // Stored as the text "false" by default. Callers must parse it, for example with
    // Boolean.parseBoolean.
    @Value("${ebuilderform.skipEncryptError:false}")
    private String skipEncryptError;

    // The default is the text "1000", not a number. A caller doing Integer.parseInt gets 1000, and
    // a non-numeric property value would throw at that point rather than at startup.
    @Value("${ebuilderform.appExportDatalimit:1000}")
    private String appExportDatalimit;

    // Default text "true". Any other spelling is not checked here.
    @Value("${ebuilderform.esbTriggerTypeIsMQ:true}")
    private String esbTriggerTypeIsMQ;

    // Default text "true", kept as a String like the other flags.
    @Value("${ebuilderform.checkButtonfilter:true}")
    private String checkButtonfilter;

    // Defaults to "" when the property is absent.
    @Value("${ebuilderform.wordSegmentationSearch.fields:}")
    private String wordSegmentationFields;
    // Default text "100". It is parsed wherever it is used, not here.
    @Value("${ebuilderform.datalog.shareCount:100}")
    private String datalogShareCount;

    // Default text "0", held as a String.
    @Value("${ebuilderform.datalog.recordBigContent:0}")
    private String recordBigContent;

    // Defaults to "" when the property is not set.
    @Value("${ebuilderform.modleRelation.open.tenantkey:}")
    private String modleRelationOpenTenantKey;

    // Defaults to "" when the property is not set.
    @Value("${ebuilderform.personalColumn.open.tenantkey:}")
    private String personalColumnTenantKey;

    // Defaults to "" when the property is not set.
    @Value("${ebuilderform.sqlRight.open.appId:}")
    private String sqlRightAppId;

    // Default text "false".
    @Value("${ebuilderform.ebform.costtime:false}")
    private String ebformcosttime;

    // Defaults to "". Any splitting into separate ids happens in the callers.
    @Value("${ebuilderform.form.number.auto.increment.disabledObjIds:}")
    private String disabledObjIds;

    // The only constructor, so Spring resolves all nine arguments by type, and startup fails if
    // any of those beans is missing.
    public EbuilderConfiguration(EbuilderRemoteConfig remote, EbuilderOpenApiConfig openapi, EbuilderConditionConfig condition,EbuilderServiceConfig service,
                                 EbuilderListConfig listConfig,EbuilderSlowLogConfig slowLogConfig,EbuilderDataConfig dataConfig ,EbuilderAiConfig aiConfig,EbuilderFileRightConfig fileRightConfig){
        this.remote = remote;
        this.openapi = openapi;
        this.condition = condition;
        this.service = service;
        this.listConfig = listConfig;
        this.slowLogConfig = slowLogConfig;
        this.dataConfig = dataConfig;
        this.aiConfig = aiConfig;
        this.fileRightConfig = fileRightConfig;
    }

    // Returns the raw property text, "" by default.
    public String getTenantkeys() {
        return tenantkeys;
    }

    // Overrides the value for this instance only. The next refresh rebuilds the bean from
    // properties.
    public void setTenantkeys(String tenantkeys) {
        this.tenantkeys = tenantkeys;
    }

    // Returns "false" by default, as text.
    public String getSkipEncryptError() {
        return skipEncryptError;
    }

    public void setSkipEncryptError(String skipEncryptError) {
        this.skipEncryptError = skipEncryptError;
    }

    // Returns "1000" by default, as text, not a parsed number.
    public String getAppExportDatalimit() {
        return appExportDatalimit;
    }

    public void setAppExportDatalimit(String appExportDatalimit) {
        this.appExportDatalimit = appExportDatalimit;
    }

    // Returns "true" by default, as text.
    public String getEsbTriggerTypeIsMQ() {
        return esbTriggerTypeIsMQ;
    }

    public void setEsbTriggerTypeIsMQ(String esbTriggerTypeIsMQ) {
        this.esbTriggerTypeIsMQ = esbTriggerTypeIsMQ;
    }

    public String getCheckButtonfilter() {
        return checkButtonfilter;
    }

    public void setCheckButtonfilter(String checkButtonfilter) {
        this.checkButtonfilter = checkButtonfilter;
    }

    // Returns the injected property group, which is shared with any other bean that injects it.
    public EbuilderRemoteConfig getRemote() {
        return remote;
    }

    // Replaces the reference held here only. The bean registered in the context is unchanged.
    public void setRemote(EbuilderRemoteConfig remote) {
        this.remote = remote;
    }

    public EbuilderOpenApiConfig getOpenapi() {
        return openapi;
    }

    public void setOpenapi(EbuilderOpenApiConfig openapi) {
        this.openapi = openapi;
    }

    public EbuilderConditionConfig getCondition() {
        return condition;
    }

    public void setCondition(EbuilderConditionConfig condition) {
        this.condition = condition;
    }

    public EbuilderServiceConfig getService() {
        return service;
    }

    public void setService(EbuilderServiceConfig service) {
        this.service = service;
    }

    public EbuilderListConfig getListConfig() {
        return listConfig;
    }

    public void setListConfig(EbuilderListConfig listConfig) {
        this.listConfig = listConfig;
    }

    public EbuilderSlowLogConfig getSlowLogConfig() {
        return slowLogConfig;
    }

    public void setSlowLogConfig(EbuilderSlowLogConfig slowLogConfig) {
        this.slowLogConfig = slowLogConfig;
    }

    // Returns "" when the property is unset.
    public String getTableIndexTenantkeys() {
        return tableIndexTenantkeys;
    }

    public void setTableIndexTenantkeys(String tableIndexTenantkeys) {
        this.tableIndexTenantkeys = tableIndexTenantkeys;
    }

    public EbuilderDataConfig getDataConfig() {
        return dataConfig;
    }

    public void setDataConfig(EbuilderDataConfig dataConfig) {
        this.dataConfig = dataConfig;
    }

    public EbuilderAiConfig getAiConfig() {
        return aiConfig;
    }

    public void setAiConfig(EbuilderAiConfig aiConfig) {
        this.aiConfig = aiConfig;
    }

    // Returns "" when the property is unset.
    public String getTableIndexExcludeFields() {
        return tableIndexExcludeFields;
    }

    public void setTableIndexExcludeFields(String tableIndexExcludeFields) {
        this.tableIndexExcludeFields = tableIndexExcludeFields;
    }

    public EbuilderFileRightConfig getFileRightConfig() {
        return fileRightConfig;
    }

    public void setFileRightConfig(EbuilderFileRightConfig fileRightConfig) {
        this.fileRightConfig = fileRightConfig;
    }

    // Returns "" when the property is unset.
    public String getWordSegmentationFields() {
        return wordSegmentationFields;
    }

    public void setWordSegmentationFields(String wordSegmentationFields) {
        this.wordSegmentationFields = wordSegmentationFields;
    }

    public String getTableIndexTag() {
        return tableIndexTag;
    }

    public void setTableIndexTag(String tableIndexTag) {
        this.tableIndexTag = tableIndexTag;
    }

    // Returns "100" by default, as text.
    public String getDatalogShareCount() {
        return datalogShareCount;
    }

    public void setDatalogShareCount(String datalogShareCount) {
        this.datalogShareCount = datalogShareCount;
    }

    // Returns "0" by default, as text.
    public String getRecordBigContent() {
        return recordBigContent;
    }

    public void setRecordBigContent(String recordBigContent) {
        this.recordBigContent = recordBigContent;
    }

    public String getModleRelationOpenTenantKey() {
        return modleRelationOpenTenantKey;
    }

    public void setModleRelationOpenTenantKey(String modleRelationOpenTenantKey) {
        this.modleRelationOpenTenantKey = modleRelationOpenTenantKey;
    }

    public String getPersonalColumnTenantKey() {
        return personalColumnTenantKey;
    }

    public void setPersonalColumnTenantKey(String personalColumnTenantKey) {
        this.personalColumnTenantKey = personalColumnTenantKey;
    }

    public String getSqlRightAppId() {
        return sqlRightAppId;
    }

    public void setSqlRightAppId(String sqlRightAppId) {
        this.sqlRightAppId = sqlRightAppId;
    }

    // Returns "false" by default, as text.
    public String getEbformcosttime() {
        return ebformcosttime;
    }

    public void setEbformcosttime(String ebformcosttime) {
        this.ebformcosttime = ebformcosttime;
    }

    // Returns "" when the property is unset.
    public String getDisabledObjIds() {
        return disabledObjIds;
    }

    public void setDisabledObjIds(String disabledObjIds) {
        this.disabledObjIds = disabledObjIds;
    }
}
