/*
 * Base of the import hook contexts: it holds the task, tenant, user, service, app and export
 * identifiers, plus maps that the import steps pass between them. The constructor copies these
 * values from an EbuilderInstallerContext and keeps the whole context as well. When a context is
 * read from JSON, Jackson reads subClassFlag, an existing property, to pick the subclass; a
 * missing or unknown flag gives a plain EbInstallerBaseContext. A subclass sets its flag in its
 * constructors, and that value must equal its name in the list below.
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import java.util.List;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Map;

/**
 * What every import hook context carries: the task and the service it runs for. Contexts travel to the other
 * services of a task as JSON; subClassFlag names the concrete context.
 */
@Data
@NoArgsConstructor
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "subClassFlag", visible = true,
        defaultImpl = EbInstallerBaseContext.class)
@JsonSubTypes({
        // With EXISTING_PROPERTY, Jackson writes no extra type field, so the type name in the
        // output comes only from getSubClassFlag, and each name here must match the flag its class
        // sets.
        @JsonSubTypes.Type(value = EbFailCallbackInstallerServiceContext.class, name = "fail_callback_handle"),
        @JsonSubTypes.Type(value = EbForeignKeyInstallerServiceContext.class, name = "foreign_key_handle"),
        @JsonSubTypes.Type(value = EbLogRowInstallerServiceContext.class, name = "log_row_handle"),
        @JsonSubTypes.Type(value = EbPostInstallerServiceContext.class, name = "post_service_handle"),
        @JsonSubTypes.Type(value = EbPostRowInstallerServiceContext.class, name = "post_row_handle"),
        @JsonSubTypes.Type(value = EbPostTableInstallerServiceContext.class, name = "post_table_service_handle"),
        @JsonSubTypes.Type(value = EbPreInstallerServiceContext.class, name = "pre_service_handle"),
        @JsonSubTypes.Type(value = EbPreMainInstallerServiceContext.class, name = "pre_main_service_handle"),
        @JsonSubTypes.Type(value = EbPrePrimaryKeyInstallerServiceContext.class, name = "pre_primary_key_handle"),
        @JsonSubTypes.Type(value = EbPreRowInstallerServiceContext.class, name = "pre_row_handle"),
        @JsonSubTypes.Type(value = EbPreTableInstallerServiceContext.class, name = "pre_table_service_handle"),
        @JsonSubTypes.Type(value = EbRecordUpdateIdMapServiceContext.class, name = "record_update_id_map_handle"),
        @JsonSubTypes.Type(value = EbUpdateBeforeKfInstallerServiceContext.class, name = "update_before_fk_handle")
})
public class EbInstallerBaseContext implements Serializable {

    // Null on a context built by the base constructors, which Jackson then reads back as the base
    // type.
    private String subClassFlag;

    private Long taskId;

    // Not set by the constructor; like sourceServiceName and responseMap, it is filled through its
    // setter.
    private Long mainTaskId;

    private String tenantKey;

    private Long employeeId;

    private String userName;

    private String eteamsId;

    private String serviceName;

    private String sourceServiceName;

    private String ietype;

    private String importType;

    private String newExportId;

    private String oldExportId;

    private String publishkitGroupKey;

    private Map<Object, Object> transferMap;

    private Map<String, Map<String, Boolean>> otherCheck;

    private Map<String, String> responseMap;

    // A null context returns early and leaves an object like a no-arg one: every field is null
    // except notHandleRecord, which its initializer filled before this body ran.
    public EbInstallerBaseContext(EbuilderInstallerContext installerContext) {
        if (installerContext == null) {
            return;
        }
        this.taskId = installerContext.getTaskId();
        this.tenantKey = installerContext.getTenantKey();
        this.employeeId = installerContext.getEmployeeId();
        this.userName = installerContext.getUserName();
        this.eteamsId = installerContext.getEteamsId();
        this.serviceName = installerContext.getServiceName();
        this.ietype = installerContext.getIetype();
        this.importType = installerContext.getImportType();
        this.newExportId = installerContext.getNewExportId();
        this.oldExportId = installerContext.getOldExportId();
        this.publishkitGroupKey = installerContext.getPublishkitGroupKey();
        this.transferMap = installerContext.getTransferMap();
        this.otherCheck = installerContext.getOtherCheck();
        this.newAppId = installerContext.getNewAppId();
        this.oldAppId = installerContext.getOldAppId();
        this.spInfo = installerContext.getSpInfo();
        // The whole context is kept too, so the getter from @Data makes it a nested
        // installerContext property when the context is written as JSON.
        this.installerContext = installerContext;
    }

    /** App the package is imported into, and the app it was exported from. */
    private Long newAppId;
    private Long oldAppId;

    /** Special packages: old app id -> its special mark. */
    private Map<Long, String> spInfo;

    /** The whole import context the hook context was made from. */
    private EbuilderInstallerContext installerContext;

    // Read and written by the import steps on any context of a task (InstallerDynamicQueueServiceImpl works on the base type).
    private Map<String, Object> customParams;
    // Starts as an empty HashMap on every constructor path; a setter or a JSON null can still
    // replace it with null.
    private Map<String, List<String>> notHandleRecord = new java.util.HashMap<>();
    private String config;
    // dataMap, insertMap, updateMap and deleteMap share one shape: a string key to a list of rows,
    // each row a string-to-value map.
    private Map<String, List<Map<String, Object>>> dataMap;
    private Map<String, List<Map<String, Object>>> insertMap;
    private Map<String, List<Map<String, Object>>> updateMap;
    private Map<String, List<Map<String, Object>>> deleteMap;
    private List<ExportConfig> exportConfigs;
}
