/*
 * Holds data-source settings bound from properties under weaver.datasource.pre. Several getters
 * supply defaults when a property is absent: createConnByDs and switchExternalDsMode read as true,
 * privateMark as false, and transactionTimeOut as 60000. Others, such as
 * disableExternalDataSource, disableEteamsSql, disableAllEteams, groupIdMark and requestType,
 * return the bound value unchanged, so they may be null.
 */
package com.zalmevel.ebuilder.datasource.api.configration;

import java.util.Objects;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration("preConfiguration")
@ConfigurationProperties(prefix = "weaver.datasource.pre")
@EnableConfigurationProperties(PreConfiguration.class)
public class PreConfiguration {
    private String groupIdMark;
    private String requestType;
    /**
     * Left null when unset; getCreateConnByDs turns null into true.
     */
    private Boolean createConnByDs;
    /**
     * Null when unset; getTransactionTimeOut turns null into 60000.
     */
    private Long transactionTimeOut;
    /**
     * Field default of true applies only until a setter runs; setting null makes the getter return
     * null.
     */
    private Boolean switchNewEteamsIml = true;
    /**
     * Null when unset; getPrivateMark turns null into false.
     */
    private Boolean privateMark;
    private Boolean switchExternalDsMode;
    /**
     * No default: all three disable flags below return null when unset, so callers unboxing them
     * must handle null.
     */
    private Boolean disableExternalDataSource;
    private Boolean disableEteamsSql;
    private Boolean disableAllEteams;
    /**
     * Default of 300 holds unless configured; a null passed to the setter is returned as null.
     */
    private Integer defaultTimeOut = 300;
    /**
     * These four flags start false, but because the setters take Boolean, binding null leaves the
     * getter returning null.
     */
    private Boolean deleteFunction = false;
    private Boolean monitorLinkMark = false;
    private Boolean customEbuilderParse = false;
    private Boolean cacheLinkInfoMark = false;


    public String getGroupIdMark() {
        return groupIdMark;
    }

    public void setGroupIdMark(String groupIdMark) {
        this.groupIdMark = groupIdMark;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public Boolean getCreateConnByDs() {
        // Only an explicit false yields false; null and true both give true.
        return createConnByDs == null || createConnByDs;
    }

    public void setCreateConnByDs(Boolean createConnByDs) {
        this.createConnByDs = createConnByDs;
    }

    public void setPrivateMark(Boolean privateMark) {
        this.privateMark = privateMark;
    }

    public Boolean getPrivateMark() {
        // Only an explicit true yields true.
        return privateMark != null && privateMark;
    }

    public void setSwitchExternalDsMode(Boolean switchExternalDsMode) {
        this.switchExternalDsMode = switchExternalDsMode;
    }

    public Boolean getSwitchExternalDsMode() {
        // Same rule as getCreateConnByDs: absent means true.
        return Objects.isNull(switchExternalDsMode) || switchExternalDsMode;
    }

    public Boolean getDisableExternalDataSource() {
        return disableExternalDataSource;
    }

    public void setDisableExternalDataSource(Boolean disableExternalDataSource) {
        this.disableExternalDataSource = disableExternalDataSource;
    }

    public Boolean getDisableEteamsSql() {
        return disableEteamsSql;
    }

    public void setDisableEteamsSql(Boolean disableEteamsSql) {
        this.disableEteamsSql = disableEteamsSql;
    }

    public Boolean getDisableAllEteams() {
        return disableAllEteams;
    }

    public void setDisableAllEteams(Boolean disableAllEteams) {
        this.disableAllEteams = disableAllEteams;
    }

    public Long getTransactionTimeOut() {
        // Returns 60000 when unset; a configured value is returned as is, including 0.
        return transactionTimeOut == null ? 60000 : transactionTimeOut;
    }

    public void setTransactionTimeOut(Long transactionTimeOut) {
        this.transactionTimeOut = transactionTimeOut;
    }

    public void setSwitchNewEteamsIml(Boolean switchNewEteamsIml) {
        this.switchNewEteamsIml = switchNewEteamsIml;
    }

    public Boolean getSwitchNewEteamsIml() {
        return switchNewEteamsIml;
    }

    public Integer getDefaultTimeOut() {
        return defaultTimeOut;
    }

    public void setDefaultTimeOut(Integer defaultTimeOut) {
        this.defaultTimeOut = defaultTimeOut;
    }

    public Boolean getDeleteFunction() {
        return deleteFunction;
    }

    public void setDeleteFunction(Boolean deleteFunction) {
        this.deleteFunction = deleteFunction;
    }

    public Boolean getMonitorLinkMark() {
        return monitorLinkMark;
    }

    public void setMonitorLinkMark(Boolean monitorLinkMark) {
        this.monitorLinkMark = monitorLinkMark;
    }

    public Boolean getCustomEbuilderParse() {
        return customEbuilderParse;
    }

    public void setCustomEbuilderParse(Boolean customEbuilderParse) {
        this.customEbuilderParse = customEbuilderParse;
    }

    public Boolean getCacheLinkInfoMark() {
        return cacheLinkInfoMark;
    }

    public void setCacheLinkInfoMark(Boolean cacheLinkInfoMark) {
        this.cacheLinkInfoMark = cacheLinkInfoMark;
    }
}
